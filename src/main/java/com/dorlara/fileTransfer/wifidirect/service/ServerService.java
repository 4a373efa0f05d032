/*
 * Relays messages between a bound UI component and a FileServer, so that this device acts as the
 * host that other users join for chat and file transfer. Requests reach ServerHandler through the
 * Messenger from onBind: START_SCOKET_SERVER starts the listener, and the chat, save path and file
 * send requests then act on that server. Replies go through sendToClient, which needs the
 * Messenger stored by MSG_FROM_CLIENT_MESSENGER. Progress reports update one of two notifications,
 * one for receiving and one for sending, and are throttled to at most one chat message per second.
 */
package com.dorlara.fileTransfer.wifidirect.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.dorlara.fileTransfer.bean.ChatTransferFileEntity;
import com.dorlara.fileTransfer.bean.User;
import com.dorlara.filemanager.R;

import app.device.JsonUtil;
import app.device.SettingsUtil;
import app.log.LogUtil;
import app.transfer.FileServer;
import app.ui.TransferNotification;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerService extends Service {
    private static String TAG = ServerService.class.getSimpleName();

    //客户端的信使，用于回送消息
    private Messenger clientMessenger;
    /**
     * 处理来自于客户端的消息
     * */
    final Messenger messenger = new Messenger(new ServerHandler());

    /**
     * Replaced by a new instance when a start request finds it missing or stopped.
     */
    private FileServer server;

    private User systemUser;
    /**
     * Created only by MSG_FROM_CLIENT_MESSENGER while the server is running, so it is null before
     * then.
     */
    private User localUser;

    private long lastProgressTime = 0;

    /**
     * Each is created only by createReceiveTask or createSendTask, and reportTransferProgress
     * needs the matching one to exist.
     */
    private TransferNotification receiveTask;
    private TransferNotification sendTask;

    public void createReceiveTask() {
        receiveTask = new TransferNotification(this);
    }
    public void createSendTask() {
        sendTask = new TransferNotification(this);
    }

    public TransferNotification getReceiveTask() {
        return receiveTask;
    }

    public TransferNotification getSendTask() {
        return sendTask;
    }

    public User getSystemUser() {
        return systemUser;
    }

    public User getLocalUser() {
        return localUser;
    }

    /**
     * A string holding one of the three type markers is already a serialized chat Message and is
     * passed on unchanged; any other text becomes the content of a system Message from the system
     * user. The test is a substring match. Any exception is printed and the message is dropped.
     */
    public void sendToClient(String infos) {
        //给主线程回送信息
        try {
            Message msg = Message.obtain(null, R.id.CHAT_MESSAGE_RECEIVE);
            //传递数据时，将对象数据以json的格式传递
            Bundle b = new Bundle();
            if(infos.contains("type_chat") ||
                    infos.contains("type_file_transfer") ||
                    infos.contains("type_login_logout")) {
                b.putString("chatMessageRec", infos);
            } else {
                //系统消息，由系统用户发送
                com.dorlara.fileTransfer.bean.Message message = new com.dorlara.fileTransfer.bean.Message();
                message.setContent(infos);
                message.setTime(System.currentTimeMillis());
                message.setSendUser(getSystemUser());
                message.setType("type_system_local");
                b.putString("chatMessageRec", message.toJson().toString());
            }
            msg.setData(b);
            clientMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportTransferProgress(User sendUser,
                                       String filename, String filePath,
                                       long fileLength,
                                       int pro, int id,
                                       float speed,
                                       int leftTime,
                                       boolean receive) {
        // The receive flag picks the notification: true updates the receive one and false the send
        // one.
        if(receive) {
            getReceiveTask().updateProgress(pro, id, speed, leftTime);
        } else {
            getSendTask().updateProgress(pro, id, speed, leftTime);
        }


        // Throttle: sends only when more than 1000 ms have passed since the last send, so calls at
        // 0, 400 and 1100 ms send at 0 and 1100.
        if (lastProgressTime == 0 ||
                System.currentTimeMillis() - lastProgressTime > 1000) {
            lastProgressTime = System.currentTimeMillis();

            try {
                ChatTransferFileEntity entity = new ChatTransferFileEntity();
                entity.setTransferFlag(ChatTransferFileEntity.TRANSFER_FLAG_PROGRESS);
                entity.setFilePath(filePath);
                entity.setFilename(filename);
                entity.setPro(pro);
                entity.setId(id);
                entity.setSpeed(speed+"");
                entity.setLeftTime(leftTime);
                entity.setFileLength(fileLength);
                // The same flag is stored in the entity, so the component can tell an incoming
                // transfer from an outgoing one.
                entity.setReceive(receive);

                com.dorlara.fileTransfer.bean.Message chatMsg = new com.dorlara.fileTransfer.bean.Message();
                chatMsg.setContent(JsonUtil.getInstance().toJson(entity));
                chatMsg.setTime(System.currentTimeMillis());
                chatMsg.setSendUser(sendUser);
                chatMsg.setType("type_file_transfer");

                // Carries the "type_file_transfer" marker, so it is passed through without
                // wrapping.
                sendToClient(chatMsg.toJson().toString());
            } catch (JSONException e) {
                LogUtil.exception(TAG, e);
            }



        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.info(TAG, "onBind(Intent intent) is called!");
        return messenger.getBinder();
    }
    @Override
    public void onCreate() {
        LogUtil.info(TAG, "onCreate() is called!");
        super.onCreate();

        systemUser = new User();
        // The system user gets only a username from string resources and no id.
        systemUser.setUsername(getString(R.string.chat_system));

    }
    @Override
    public void onDestroy() {
        // A running FileServer is shut down here as well as through the disconnectWifi message.
        LogUtil.info(TAG, "onDestroy() is called!");
        if(server != null && !server.isStopped()) {
            server.shutDown();
        }
        super.onDestroy();
    }
    @Override
    public void onRebind(Intent intent) {
        LogUtil.info(TAG, "onRebind(Intent intent) is called!");
        super.onRebind(intent);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info(TAG, "onStartCommand(Intent intent, int flags, int startId) is called!");
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.info(TAG, "onUnbind(Intent intent) is called!");
        return super.onUnbind(intent);
    }



    /**
     * 处理客户端传来的信息
     * */
    class ServerHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case R.id.START_SCOKET_SERVER:
                    // Starts a listener unless one is running; later requests are only logged
                    // while it runs, and one stopped by disconnectWifi is replaced.
                    if(server == null || server.isStopped()) {
                        server = new FileServer(ServerService.this);
                        server.startListening();
                        // Holds no type marker, so the component receives it as a system message.
                        sendToClient("server_starting");
                    } else {
                        LogUtil.debug(TAG, "server is not null,do nothing.");
                    }
                    break;
                case R.id.CHAT_MESSAGE_SEND://来自于客户端发送来的消息
                    String chatInfos = msg.getData().getString("chatInfos");
                    LogUtil.debug(TAG, "----chatInfos=="+chatInfos);

                    // "disconnectWifi" is a command word: it stops a running server, and if the
                    // server is already stopped it reports "server_shutdown".
                    if(chatInfos.equals("disconnectWifi")) {
                        if(server.isStopped()) {
                            LogUtil.debug(TAG, "-------- server shut down");
                            sendToClient("server_shutdown");
                        } else {
                            LogUtil.debug(TAG, "------- server not shut down");
                            server.shutDown();
                        }
                    }else {
                        LogUtil.debug(TAG, "------ server.isShutDown()="+server.isStopped()+",size="+server.getUsers().size());
                        // Chat is sent only while the server runs with at least one user;
                        // otherwise the component gets a system notice instead.
                        if(server.isStopped() || server.getUsers().size() <= 0) {
                            sendToClient("无人在线");
                        } else {
                            try {
                                // The text must be a JSON object with a "chatContent" field, which
                                // is broadcast to every connected user as "type_chat"; malformed
                                // JSON is printed and the message is dropped.
                                JSONObject jsonObject = new JSONObject(chatInfos);

                                String jsonChat = jsonObject.getString("chatContent");

                                server.notifyAllUsers(jsonChat, "type_chat");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case R.id.RECEIVE_FILE_SAVE_PATH:
                        LogUtil.debug(TAG, "savePath===="+msg.getData().getString("savePath"));
                        // The chosen save path starts receiving on the server's receive channel.
                        server.getReceiveChannel()
                                .beginFileTransfer(msg.getData().getString("savePath"));
                    break;
                case R.id.MSG_FROM_CLIENT_MESSENGER: //得到客户端信使
                    LogUtil.info(TAG, "得到客户端的信使对象");
                    // Replaces any earlier messenger, so replies go to the most recently bound
                    // component.
                    clientMessenger = msg.replyTo;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("flag", "MSG_FROM_CLIENT_MESSENGER");
                        // A missing or stopped server is reported in "infos", and no user count is
                        // sent.
                        if(server == null || server.isStopped()) {
                            jsonObject.put("infos", "得到客户端的信使对象"+",server is null or shut down");
                        } else {
                            // The local user is created once, with the settings username and a
                            // random id, and is kept on later bindings.
                            if(localUser == null) {
                                localUser = new User();
                                localUser.setUsername(SettingsUtil.getUsername(getBaseContext()));
                                localUser.setId(UUID.randomUUID().toString());
                            }
                            // The number of connected users is sent so the component can show who
                            // is online.
                            jsonObject.put("onlineUserNum", server.getUsers().size());
                        }
                    } catch (JSONException e1) {

                        e1.printStackTrace();
                    }
                    sendToClient(jsonObject.toString());
                    break;

                case R.id.TRANSFER_FILE_SEND:
                    // Files are offered only while the server runs and at least one user is
                    // connected; otherwise the component gets the same notice as for chat.
                    if(!server.isStopped() && server.getUsers().size() > 0) {
                        ArrayList<String> paths = msg.getData().getStringArrayList("filePaths");
                        server.requestFileTransfer(paths);
                    } else {
                        sendToClient("无人在线");
                    }
                    break;
            }
        }
    }
}
