package app.device;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.Charset;

/**
 * Sends or answers small UTF-8 multicast datagrams; one instance holds the reply text and the stop
 * flag for a single runServer loop.
 */
public class MulticastPeer {
	
	/**
	 * Read by the server loop and set by stopServer2 from another thread; it is volatile, so
	 * the loop sees the change promptly.
	 */
	private volatile boolean stopped = false;
	
	private String message = "broadcastInfo";
	
	/**
	 * 设置响应内容
	 * 
	 * @param b
	 */
	public void setMessage(String b) {
		this.message = b;
	}
	
	/**
	 * <pre>
	 * 发送且接收Java组播服务端传来的消息
	 * </pre>
	 * 
	 * @param ip
	 *            : 设置为你要发送组播的IP地址,224.0.0.0 到 239.255.255.255
	 * @param port
	 *            : 发送的端口号(该端口可以和监听端口,非同一个)
	 * @param mls
	 *            : 需要传入的回调接口,为null时不等待响应
	 */
	public void sendAndReceive(String ip, final int port,
			final MessageListener mls) {

		try {
			InetAddress group = InetAddress.getByName(ip);
			if (!group.isMulticastAddress()) {
				throw new RuntimeException(
						"please use multicast ip 224.0.0.0 to 239.255.255.255 ");
			}

			System.out.println("客户端A已启动");
			MulticastSocket multicastSocket = new MulticastSocket();
			try {
			multicastSocket.joinGroup(group);

			// The whole message goes out as one datagram; the reply buffer below holds only 1024
			// bytes, so longer replies are cut off.
			byte[] data = message.getBytes(Charset.forName("utf-8"));
			DatagramPacket datagramPacket = new DatagramPacket(data, data.length,
					group, port);
			multicastSocket.send(datagramPacket);
			System.out.println("客户端A packet 已发送");

			if (mls != null) {

				byte[] buff = new byte[1024];
				datagramPacket = new DatagramPacket(buff, buff.length);
				// Waits at most 5 s for an answer; with none, the timeout ends the call and the
				// socket is closed.
				multicastSocket.setSoTimeout(5000);
				multicastSocket.receive(datagramPacket);

				System.out.println("客户端A packet 以接收");


				String senderIp = datagramPacket.getAddress().getHostAddress();
				int senderPort = datagramPacket.getPort();
				byte[] receivedData = datagramPacket.getData();

				String re = new String(receivedData, 0, datagramPacket.getLength(),
						Charset.forName("utf-8"));
				re = re.replaceFirst("ip", senderIp);

				String msg = "get server : " + senderIp + "\t port: " + senderPort
						+ "\tmsg: " + re;

				System.out.println(msg);

				mls.onMessage(re);
				
			}

			} finally {
				// Runs on every path, so the socket is closed even when an exception is thrown above.
				multicastSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * 作为组播服务端,直到stopServer2被调用
	 * </pre>
	 * 
	 * @param ip
	 *            : 要加入的组播IP地址,224.0.0.0 到 239.255.255.255
	 * @param port
	 *            : 监听的端口号
	 * @param mls
	 *            : 需要传入的回调接口
	 * @throws IOException
	 */
	public void runServer(String ip, final int port, final MessageListener mls) throws IOException {
		// Reset on entry, so a later call can restart the loop after stopServer2 has run.
		stopped = false;
		InetAddress group = InetAddress.getByName(ip);
		if (!group.isMulticastAddress()) {
			throw new RuntimeException(
					"please use multicast ip 224.0.0.0 to 239.255.255.255 ");
		}

		System.out.println("组播服务端启动完成");
		MulticastSocket multicastSocket = new MulticastSocket(port);
		try {
		multicastSocket.joinGroup(group);


		while(!stopped) {
			System.out.println("组播服务端启动完成2");
			byte[] buff = new byte[1024];
			DatagramPacket datagramPacket = new DatagramPacket(buff, buff.length);
			// Stays blocked until a datagram arrives; stopServer2 sends one so this call returns
			// and the flag can be checked.
			multicastSocket.receive(datagramPacket);
			if (stopped) {
				break;
			}
			System.out.println("组播服务端启动完成3");

			String senderIp = datagramPacket.getAddress().getHostAddress();
			int senderPort = datagramPacket.getPort();
			byte[] receivedData = datagramPacket.getData();

			String re = new String(receivedData, 0, datagramPacket.getLength(),
					Charset.forName("utf-8"));

			String msg = "get client : " + senderIp + "\t port: " + senderPort
					+ "\tmsg: " + re;

			Log.d("jucf", "" + msg);

			mls.onMessage(re);

			byte[] sendData = message.getBytes(Charset.forName("utf-8"));
			DatagramPacket datagramSendPacket = new DatagramPacket(sendData,
					sendData.length, datagramPacket.getAddress(), senderPort);
			multicastSocket.send(datagramSendPacket);
		}

		} finally {
			multicastSocket.close();
		}
		System.out.println("---------- 组播服务端已结束 ----------");
	}
	
	// 置停止标志后发送一条组播消息,使服务端从阻塞的receive中返回
	public void stopServer2(String ip, int port) {
		Log.d("jucf", "stopServer() is called!");
		if (!stopped) {
			stopped = true;
			// With a null listener the stop datagram is sent and no reply is awaited.
			sendAndReceive(ip, port, null);
		}
	}
	
	public interface MessageListener {
		void onMessage(String msg);
	}
	
}
