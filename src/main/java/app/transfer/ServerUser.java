/*
 * Wraps one logged-in peer connection: its socket, its input stream, and a MessageWriteThread
 * created in the constructor that carries outgoing text. login registers with FileServer, starts a
 * MessageReadThread on the same socket, then queues a login confirmation. logout sends a
 * synchronous exit notice, closes the writer and the socket, then deregisters. Messages are built
 * as Message objects and serialized to JSON before sending.
 */
package app.transfer;

import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.bean.User;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import org.json.JSONException;

import app.log.LogUtil;

public class ServerUser extends User {
    private static String TAG = "ServerUser";
    private FileServer server;
    private Socket socket;
    private DataInputStream inputStream;
    private MessageWriteThread connection;


    public ServerUser(Socket socket, FileServer server) {
        this.server = server;
        this.socket = socket;
        // Created at construction, so sendRaw already works before login.
        connection = new MessageWriteThread(this, this.socket);

    }

    public DataInputStream getInputStream() {
        return inputStream;
    }

    /**
     * The exit notice goes out synchronously before the writer and socket are closed. userLogout
     * runs last and shuts the whole server down if this was the last user.
     */
    public void logout() {
        LogUtil.debug(TAG, "offline() is called!,username=" + getUsername());

        //通知该客户端退出
        Message message = new Message();
        message.setType("type_login_logout");
        message.setContent("exit");
        message.setTime(System.currentTimeMillis());
        message.setSendUser(server.getService().getSystemUser());
        try {
            //同步发送
            connection.sendMessageSync2(message.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            connection.close();
            socket.close();
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 从服务器用户表中移除该用户
        server.userLogout(this);

    }

    /**
     * Registers in the server's user map before starting the reader thread and before queuing the
     * confirmation.
     */
    public void login() {
        server.userLogin(this);
        new Thread(new MessageReadThread(this, socket)).start();
        sendNotice("login_succ", "type_login_logout");

    }

    /**
     * Reaches every other logged-in user and also the local service.
     */
    public void broadcast(String message) {
        server.sendToOtherUsers(message, this);
        server.getService().sendToClient((message));
    }

    public void sendMessage(Message message) {
        try {
            LogUtil.debug(TAG, "向" + username + "发送信息" + message.toJson().toString());
            sendRaw(message.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void sendNotice(String notice, String type) {
        //向当前用户发送消息
        LogUtil.debug(TAG, "向" + username + "发送信息" + notice);

        Message message = new Message();
        message.setType(type);
        message.setContent(notice);
        message.setTime(System.currentTimeMillis());
        // Login and logout notices carry the system user as sender. Any other type is labelled as
        // coming from the local user.
        if (type.equals("type_login_logout"))//系统信息
        {
            message.setSendUser(server.getService().getSystemUser());
        } else//普通聊天信息
        {
            message.setSendUser(server.getService().getLocalUser());
        }
        try {
            sendRaw(message.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every outgoing path in this class ends here except the logout notice, which uses the
     * synchronous send.
     */
    public void sendRaw(String message) {
        connection.sendAsync(message);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setInputStream(DataInputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }
}
