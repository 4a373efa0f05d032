/*
 * Base for a client that dials port 9898 on a host from a background thread started in its
 * constructor. It keeps trying until a connect succeeds, stop is called or the retry limit is
 * reached. On success it stores the socket and calls onConnected on that same thread.
 */
package filetransfer.socket;

import java.net.InetSocketAddress;
import java.net.Socket;

import app.log.LogUtil;

/*
 * Class: SocketBase
 * 
 * Purpose : 作为两个Socket间持续连接应用程序的基类
 */
public abstract class SocketBase
{
	private static String TAG = "SocketBase";
	protected Socket socket;
	protected String host;
	protected int retryCount = 0; // 重试连接服务器次数
	private volatile boolean running = true;

	public SocketBase(String host)
	{
		super();
		setHost(host);
		// This runs from the constructor, so onConnected may fire before the subclass constructor
		// body or later setters have run.
		startConnecting();
	}

	protected void startConnecting()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (running)
				{
					try
					{
						Socket sock = new Socket();
						// Each attempt waits at most 500 ms to connect, and each failure then
						// sleeps 1 s.
						sock.connect(new InetSocketAddress(host, 9898), 500);
						setSocket(sock);
					} catch (Exception e)
					{
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
						LogUtil.debug(
								TAG,
								"-------------- 连接服务器失败，尝试重新连接("
										+ host
										+ ":9898)，reTryCount=" + retryCount);
						// retryCount counts consecutive failures; the 201st failure ends the loop,
						// so giving up takes over 200 s.
						if (retryCount >= 200)
						{
							LogUtil.debug(
									TAG,
									"-------------- 连接服务器失败，尝试重新连接 "
											+ retryCount
											+ " 次，放弃连接。");
							break;
						}
						retryCount++;
						LogUtil.debug(
								TAG,
								"-------------- 连接服务器失败，尝试重新连接("
										+ host
										+ ":9898)，reTryCount=" + retryCount);
						continue;
					}
					// Check if socket is connected
					if (socket.isConnected())
					{
						retryCount = 0;
						onConnected();
						break;
					} else
					{
						socket = null;
					}
				}
				// running is false after both success and giving up, so isRunning only reports
				// whether the loop is still trying.
				running = false;
				System.out.println("---------- 建立连接线程已退出---------");
				LogUtil.debug(TAG, "---------- 建立连接线程已退出---------");
			}
		}).start();

	}

	abstract protected void onConnected();

	public void stop()
	{
		running = false;
	}

	// ------------- 操作对象的方法 -------------

	public String getHost()
	{
		return host;
	}

	public Socket getSocket()
	{
		return socket;
	}

	public boolean isRunning()
	{
		return running;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public void setSocket(Socket socket)
	{
		this.socket = socket;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

}
