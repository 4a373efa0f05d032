/*
 * Bound service that runs a local HTTP file server and reports its state to one client through
 * Messenger messages. The client first sends MSG_FROM_CLIENT_MESSENGER so its replyTo messenger is
 * stored; until then, replies cannot be delivered. SOCKET_SERVER_IP sets the file to serve and
 * starts the server on a worker thread, and CHAT_MESSAGE_SEND with msgFlag 2 asks whether a media
 * file is being served. Each reply is JSON whose msgFlag is 0 while starting, 1 with server
 * details or 2 with play status, and whose msgContent is a Gson-encoded map stored as a string.
 */
package com.dorlara.tinyServer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.dorlara.filemanager.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.server.HttpServerBase;

import app.log.LogUtil;

import app.http.FileHttpServer;
import app.http.NotificationHelper;
import app.http.ServerFlags;

import app.device.NetUtils;

public class TinyServerService extends Service {

    private static String TAG = TinyServerService.class.getSimpleName();
    /**
     * Port passed to startServer; the port sent to the client is read back from the server.
     */
    private int port = 10100;
    private volatile FileHttpServer server;
    private volatile boolean serverStarting = false;
    /**
     * The Handler is built together with the service, so incoming messages are handled on the main
     * thread's looper.
     */
    final Messenger mMessenger = new Messenger(new MessageHandler());
    /**
     * Set only by MSG_FROM_CLIENT_MESSENGER, and replaced by each later such message.
     */
    private Messenger clientMessenger;
    /**
     * Taken from the first SOCKET_SERVER_IP message and kept for later ones; it also names the
     * file in the notification.
     */
    private String castFilePath;
    private boolean isShareFile = false;
    private NotificationHelper notifier;
    // Identifiers for notifications.
    private final int notificationId = 1010086;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.info(TAG, "onBind(Intent intent) is called!");// 返回一个IBinder对象
        // Binding returns the binder of mMessenger, so all client traffic goes through
        // MessageHandler.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        LogUtil.info(TAG, "onCreate() is called!");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.info(TAG, "onDestroy() is called!");
        // Cleanup runs only once a server exists; the notification is cancelled before connections
        // are closed and the server stopped.
        if (server != null) {
            if (notifier != null) {
                notifier.getNotificationManager().cancel(notificationId);
                notifier = null;
            }
            server.closeConnections();
            server.stop();
            Log.d(TAG, "hs.isAlive()=" + server.isAlive());
            Log.d(TAG, "------- Server stop  --------------");
            server = null;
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
        LogUtil.info(TAG,
                "onStartCommand(Intent intent, int flags, int startId) is called!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.info(TAG, "onUnbind(Intent intent) is called!");
        return super.onUnbind(intent);
    }

    /**
     * Runs on the worker thread started by SOCKET_SERVER_IP and assigns server there.
     */
    private void startServer(int port) throws IOException, JSONException {
        FileHttpServer s = new FileHttpServer(TinyServerService.this, port);
        // When ServerFlags.enabled is set, the server switches to TLS using the keystore in the
        // raw resources, and the notification URL uses https to match.
        if (ServerFlags.enabled) {
            InputStream is = getResources().openRawResource(
                    R.raw.nanohttpdkeystore);
            try {
                s.makeSecure(HttpServerBase.makeSslSocketFactory(is, "KEYSTORE_PASSWORD".toCharArray()), null);
            } finally {
                is.close();
            }
        }
        s.start(5000, true);
        // The notification and the flag 1 reply are sent only if the server reports that it
        // started; otherwise only a log line is written.
        if (s.isStarted()) {
            server = s;
            // The notification is built once; its text names the file and says sharing or casting
            // depending on isShareFile, and it targets FileShareServerActivity or
            // TinyServerActivity to match.
            if (notifier == null) {
                notifier = new NotificationHelper(this);
                String protocal = ServerFlags.enabled ? "https://" : "http://";
                String url = protocal + NetUtils.getLocalIpAddress() + ":" + server.getPort();
                File f = new File(castFilePath);
                String notifyContent = isShareFile ? (getString(R.string.sharing_file) + "(" + f.getName() + ")") : (getString(R.string.casting_movie) + "(" + f.getName() + ")");
                Class classType = isShareFile? FileShareServerActivity.class:TinyServerActivity.class;
                notifier.showNotification("filename", notifyContent, url, notificationId, classType);
            }
            Map result = new HashMap();
            result.put("hostName",server.getHostname());
            result.put("localIp",NetUtils.getLocalIpAddress());
            result.put("port",server.getPort());
            result.put("castMovieFile",castFilePath);
            result.put("isShareFilePath",isShareFile);
            JSONObject resultJson = new JSONObject();
            resultJson.put("msgFlag", 1);
            // msgContent holds the map already serialised to a JSON string, so the client has to
            // parse it a second time.
            resultJson.put("msgContent", (new Gson()).toJson(result));
            sendToClient(resultJson.toString());
        } else {
            Log.d(TAG, "------- startServer fail --------------");
        }

    }

    /**
     * Wraps the text in a CHAT_MESSAGE_RECEIVE message under the chatMessageRec key; any failure,
     * including a missing client messenger, is caught and printed.
     */
    public void sendToClient(String socketResult) {
        LogUtil.debug(TAG, "msg==" + socketResult);
        try {
            Message msg = Message.obtain(null,
                    R.id.CHAT_MESSAGE_RECEIVE);
            Bundle bundle = new Bundle();
            bundle.putString("chatMessageRec", socketResult);
            msg.setData(bundle);
            clientMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.CHAT_MESSAGE_SEND:// 发送信息
                    LogUtil.debug(TAG,
                            "CHAT_MESSAGE_SEND");
                    String chatInfos = msg.getData().getString(
                            "chatInfos");
                    try{
                        JSONObject jsonObject = new JSONObject(chatInfos);
                        // Only msgFlag 2 gets an answer; other flags and malformed JSON produce no
                        // reply.
                        int flag = jsonObject.getInt("msgFlag");
                        if(flag==2){
                            Map result = new HashMap();
                            // Reports whether the server is currently serving a media file.
                            FileHttpServer current = server;
                            result.put("isPlay",current != null && current.isMediaFileServed());
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("msgFlag", 2);
                            resultJson.put("msgContent", (new Gson()).toJson(result));
                            sendToClient(resultJson.toString());
                        }


                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case R.id.SOCKET_SERVER_IP:
                    Log.d(TAG, "SOCKET_SERVER_IP");
                    // The path and share flag are read only while castFilePath is null, so later
                    // requests keep the first file.
                    if (castFilePath == null) {
                        String castRequest = msg.getData().getString("socketServerIP");
                        try {
                            JSONObject jsonMessage = new JSONObject(castRequest);
                            castFilePath = jsonMessage.getString("castFilePath");
                            isShareFile = jsonMessage.getBoolean("isShareFilePath");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil.debug(TAG, "start server castMovieFile =" + castFilePath);
                    JSONObject json = new JSONObject();
                    Map result = new HashMap();
                    try {
                        // With no server yet, the start runs off this thread and the client gets
                        // flag 0 with an initializing text; the details follow from startServer as
                        // flag 1 once it has started.
                        if (server == null) {
                            if (!serverStarting) {
                                serverStarting = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            startServer(port);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            serverStarting = false;
                                        }
                                    }
                                }).start();
                            }
                            Map map = new HashMap();
                            map.put("value", getString(R.string.video_cast_init));
                            json.put("msgFlag", 0);
                            json.put("msgContent", (new Gson()).toJson(map));
                        } else {
                            // A running server is reported right away with the same fields that
                            // startServer sends.
                            result.put("hostName",server.getHostname());
                            result.put("localIp",NetUtils.getLocalIpAddress());
                            result.put("port",server.getPort());
                            result.put("castMovieFile",castFilePath);
                            result.put("isShareFilePath",isShareFile);
                            json.put("msgFlag", 1);
                            json.put("msgContent", (new Gson()).toJson(result));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendToClient(json.toString());
                    break;
                case R.id.MSG_FROM_CLIENT_MESSENGER:
                    LogUtil.debug(TAG, "得到客户端的信使对象");
                    // The replyTo of this message becomes the target of all later replies.
                    clientMessenger = msg.replyTo;
                    break;
            }
        }

    }
}
