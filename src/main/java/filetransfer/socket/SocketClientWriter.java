/*
 * Writes client messages to the server as UTF strings, wrapping each text in a Message with the
 * local user, type and time. The constructor opens the socket's output stream and sends the login
 * message at once; on any failure it only logs and closes the stream. sendMessage builds the JSON
 * on the caller's thread and then writes it on a new thread.
 */
package filetransfer.socket;

import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.filemanager.R;

import java.io.DataOutputStream;
import java.io.IOException;

import app.device.JsonUtil;
import app.log.LogUtil;

/**
 * @description 文件传输 Socket 客户端发送器端消息传输线程。
 */
public class SocketClientWriter
{
    private static String TAG = "SocketClientWriter";
    private DataOutputStream outputStream = null;
    private SocketClient2 client;
    private int messageType;

    public SocketClientWriter(SocketClient2 client)
    {
        this.client = client;
        try  // 创建发送数据流
        {
            // 输出流,发送指令到服务器
            outputStream = new DataOutputStream(client.getSocket().getOutputStream());

            //登录信息
            LogUtil.debug(TAG, "上传登录信息");
            client.getService().sendToClient("上传登录信息  ...");
            String loginMsg = client.buildLoginMessage();
            // A null login message becomes an exception, so the stream is closed instead of left
            // open with no login sent.
            if (loginMsg == null) {
                throw new Exception("----------登陆信息为空-----------");
            }

            sendMessage(loginMsg, "type_login_logout");

        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.exception(TAG, e);
            try
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }
            } catch (IOException e1)
            {
                e1.printStackTrace();
                LogUtil.exception(TAG, e1);
            }
        }
    }

    /**
     * SocketClient2.exitClient uses this to close the stream.
     */
    public DataOutputStream getOutputStream2()
    {
        return outputStream;
    }


    public void sendMessage(String msg, String type)
    {
        LogUtil.debug(TAG, "msg=" + msg);
        // The type is always CHAT_MESSAGE_SEND, so the check before writing always passes.
        messageType = R.id.CHAT_MESSAGE_SEND;
        Message message = new Message();
        message.setSendUser(client.getService().getLocalUser());
        message.setType(type);
        message.setContent(msg);
        message.setTime(System.currentTimeMillis());
        // Each sending thread keeps its own copy of the message; writes to the stream are serialized.
        final String json = JsonUtil.getInstance().toJson(message);
        // A new thread per message keeps callers from blocking on the socket; the lock keeps each
        // write whole but does not fix the order of messages sent close together.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                writeMessage(json);
            }
        }).start();
    }

    private synchronized void writeMessage(String msg)
    {
        try
        {
            if (messageType == R.id.CHAT_MESSAGE_SEND)
            {
                // Errors, including a stream already closed by exitClient, are only printed, and
                // the message is lost.
                outputStream.writeUTF(msg);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
