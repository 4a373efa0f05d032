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
    private String pendingMessage;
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
            // When there is no login message, control moves to the catch below, which closes the
            // stream.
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
                outputStream.close();
            } catch (IOException e1)
            {
                e1.printStackTrace();
                LogUtil.exception(TAG, e1);
            }
        }
    }

    public DataOutputStream getOutputStream2()
    {
        return outputStream;
    }


    public void sendMessage(String msg, String type)
    {
        LogUtil.debug(TAG, "msg=" + msg);
        // The type is always CHAT_MESSAGE_SEND, so the check in writerTask always passes.
        messageType = R.id.CHAT_MESSAGE_SEND;
        Message message = new Message();
        message.setSendUser(client.getService().getLocalUser());
        message.setType(type);
        message.setContent(msg);
        message.setTime(System.currentTimeMillis());
        // pendingMessage is one shared field; a second sendMessage before the thread runs can
        // replace the first message, so it may be sent twice and the other lost.
        pendingMessage = JsonUtil.getInstance().toJson(message);
        new Thread(writerTask).start();
    }

    private Runnable writerTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (messageType == R.id.CHAT_MESSAGE_SEND)
                {
                    outputStream.writeUTF(pendingMessage);
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    };
}
