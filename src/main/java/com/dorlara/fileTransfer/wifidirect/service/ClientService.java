/*
 * Relays messages between a bound UI component and a SocketClient2 connection, so that this device
 * can chat and send files as a client of a remote socket server. The bound component talks to
 * ClientHandler through the Messenger returned by onBind, and replies go back through the
 * Messenger it sends with MSG_FROM_CLIENT_MESSENGER; sendToClient can only deliver once that
 * message has arrived. SOCKET_SERVER_IP must come first, because it creates the socket client and
 * the local user that the later chat, save path and file send requests act on. The service hands
 * itself to SocketClient2, and its public getters, sendToClient and reportTransferProgress are
 * open to such callers.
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
import com.dorlara.fileTransfer.bean.Software;
import com.dorlara.fileTransfer.bean.User;
import com.dorlara.filemanager.R;

import app.device.JsonUtil;
import app.device.SettingsUtil;
import app.log.LogUtil;
import app.ui.TransferNotification;
import filetransfer.socket.SocketClient2;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transfer notification is kept here and replaced on each TRANSFER_FILE_SEND request.
 */
public class ClientService extends Service {
    private static String TAG = ClientService.class.getSimpleName();

    //客户端的信使，用于回送消息
    private Messenger clientMessenger;

    /**
     * 处理来自于客户端的消息
     * */
    final Messenger messenger = new Messenger(new ClientHandler());

    /**
     * Created once, by the first SOCKET_SERVER_IP request that carries an address, and stopped in
     * onDestroy.
     */
    private SocketClient2 socketClient;

    private TransferNotification transferTask;

    private User systemUser;
    /**
     * Gets a random id and the username from settings when the socket client is created; it stays
     * null until then.
     */
    private User localUser;

    /**
     * Time of the last progress message sent to the bound component, used to send at most one per
     * second.
     */
    private long lastProgressTime = 0;

    public TransferNotification getTransferTask() {
        return transferTask;
    }

    public User getSystemUser() {
        return systemUser;
    }

    public User getLocalUser() {
        return localUser;
    }

    public void setTransferTask(TransferNotification transferTask) {
        this.transferTask = transferTask;
    }

    /**
     * A string holding one of the three type markers is already a serialized chat Message and is
     * passed on as it is; any other string, such as a status word or a flag JSON, becomes the
     * content of a new system Message from systemUser. The test is a substring match on the whole
     * text. Any exception while building or sending is printed and the message is dropped.
     */
    public void sendToClient(String infos) {
        //给客户端回送信息
        try {
            Message msg = Message.obtain(null, R.id.CHAT_MESSAGE_RECEIVE);
            //传递数据时，将对象数据以json的格式传递
            Bundle b = new Bundle();
            //infos为已经转码好的消息
            if (infos.contains("type_chat") ||
                    infos.contains("type_file_transfer") ||
                    infos.contains("type_login_logout")) {
                b.putString("chatMessageRec", infos);
            } else {
                //系统消息，由系统用户发送
                com.dorlara.fileTransfer.bean.Message message = new com.dorlara.fileTransfer.bean.Message();
                message.setContent(infos);
                message.setTime(System.currentTimeMillis());
                message.setSendUser(systemUser);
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
                                       int pro, int id, float speed,
                                       int leftTime, boolean sending) {
        // The notification gets every update, but the chat message below is throttled.
        getTransferTask().updateProgress(pro, id, speed, leftTime);

        // Sends only when more than 1000 ms have passed since the last send: calls at 0, 600 and
        // 1200 ms send at 0 and 1200 and skip 600.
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
                // The float is turned into text, so 1.5f becomes "1.5".
                entity.setSpeed(speed+"");
                entity.setLeftTime(leftTime);
                entity.setFileLength(fileLength);
                // The sending argument is stored through setReceive as given.
                entity.setReceive(sending);

                com.dorlara.fileTransfer.bean.Message chatMsg = new com.dorlara.fileTransfer.bean.Message();
                chatMsg.setContent(JsonUtil.getInstance().toJson(entity));
                chatMsg.setTime(System.currentTimeMillis());
                chatMsg.setSendUser(sendUser);
                chatMsg.setType("type_file_transfer");

                // The serialized message carries the "type_file_transfer" marker, so sendToClient
                // passes it through without wrapping it.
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

        // Sender of every wrapped system message; it gets a random id and a name from string
        // resources.
        systemUser = new User();
        systemUser.setId(UUID.randomUUID().toString());
        systemUser.setUsername(getString(R.string.chat_system));

    }

    @Override
    public void onDestroy() {
        LogUtil.info(TAG, "onDestroy() is called!");
        if (socketClient != null) {
            socketClient.stop();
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
    class ClientHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case R.id.SOCKET_SERVER_IP:
                    String socketServerIP = msg.getData().getString("socketServerIP");
                    LogUtil.debug(TAG, "start socket server ip="+socketServerIP
                    +",socketClient="+socketClient);
                    // Further requests are ignored once a socket client exists, and a request
                    // without an address does nothing.
                    if(socketClient == null && socketServerIP != null) {
                        socketClient = new SocketClient2(socketServerIP);
                        socketClient.setService(ClientService.this);

                        localUser = new User();
                        localUser.setId(UUID.randomUUID().toString());
                        localUser.setUsername(SettingsUtil.getUsername(ClientService.this));

                        Software software = new Software();
                        // The local user's Software carries a fixed version code and version name.
                        software.setVersionCode(748);
                        software.setVersionName("1.2.8");
                        localUser.setSoftware(software);

                        // Holds no type marker, so it reaches the bound component as a system
                        // message.
                        sendToClient("client_connecting");
                    }
                    break;
                case R.id.CHAT_MESSAGE_SEND://客户端会进入这个分支
                    String chatInfos = msg.getData().getString("chatInfos");
                    // "disconnectWifi" is a command word, not chat text.
                    if(chatInfos.equals("disconnectWifi")) {
                        if(socketClient.isRunning()) {
                            LogUtil.debug(TAG, "-------- TryConnected --------");
                            // A running client is only told to stop through its running flag.
                            socketClient.setRunning(false);
                        } else {
                            LogUtil.debug(TAG, "-------- not TryConnected --------");
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("flag", "exit");
                                jsonObject.put("infos", "没有建立连接");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // When no connection is running, the component gets an "exit" flag and
                            // a logout is still sent.
                            sendToClient(jsonObject.toString());

                            socketClient.sendLogout();
                        }
                    }else {
                        try {
                            // Any other text must be a JSON object with a "chatContent" field;
                            // malformed JSON is printed and the message is dropped.
                            JSONObject jsonObject = new JSONObject(chatInfos);

                            String jsonChat = jsonObject.getString("chatContent");

                            socketClient.sendToServer(jsonChat, "type_chat");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.RECEIVE_FILE_SAVE_PATH:
                    // The save path goes to the socket client's receive channel.
                    socketClient.getReceiveChannel()
                            .setSavePath(msg.getData().getString("savePath"));
                    break;
                case R.id.MSG_FROM_CLIENT_MESSENGER: //得到客户端信使
                    LogUtil.debug(TAG, "得到客户端的信使对象");
                    // Replaces any earlier messenger, so replies go to the component that bound
                    // most recently.
                    clientMessenger = msg.replyTo;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("flag", "MSG_FROM_CLIENT_MESSENGER");
                        jsonObject.put("infos", "得到客户端的信使对象");
                        // as ServerService does: a page bound later learns that the link to the owner is up
                        jsonObject.put("onlineUserNum", socketClient != null && socketClient.getSocket() != null && !socketClient.getSocket().isClosed() ? 1 : 0);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    sendToClient(jsonObject.toString());
                    break;
                case R.id.TRANSFER_FILE_SEND:
                    if(socketClient != null) {
                        // A new notification for each send request, which reportTransferProgress
                        // then updates.
                        setTransferTask(new TransferNotification(ClientService.this));
                        ArrayList<String> paths = msg.getData().getStringArrayList("filePaths");
                        // The paths come from the "filePaths" list and are sent with the
                        // "fileTransferTypeSend" type and two null arguments.
                        socketClient.startTransfer(paths,
                                "fileTransferTypeSend", null, null);
                    }
                    break;
            }
        }
    }
}
