/*
 * Two-way Messenger link between a component and a bound service. On connect it keeps the
 * service's Messenger and sends a registration message whose replyTo is replyMessenger, so the
 * service can answer. Replies with the expected what code have their messageServiceSend string
 * passed to the MessageCallback. sendCommand sends one key/value command, and isBound guards both
 * sending and unbinding. Subclasses supply onConnected and call bindService with their service
 * class.
 */
package com.dorlara.fileTransfer.ftp.server;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dorlara.filemanager.R;

import java.util.ArrayList;

import app.log.LogUtil;

public abstract class ServiceConnectionBase {
    private static String TAG = "ServiceConnBase";

    protected Context context;
    private Messenger serviceMessenger = null;
    private boolean isBound;


    /**
     * A Handler built with no arguments uses the Looper of the thread that creates this object, so
     * when an activity builds it on the main thread, the callback runs there too.
     */
    @SuppressLint("HandlerLeak")
    private Handler incomingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != R.id.MESSAGE_FTP_SERVER_SERVICE_SEND) {
                return;
            }

            Bundle data = msg.getData();
            // A message without this key yields null, which is still passed to the callback.
            final String msgText = data.getString("messageServiceSend");

            if (callback != null) {
                callback.onMessage(msgText);
            }
        }
    };

    final Messenger replyMessenger = new Messenger(incomingHandler);

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) { // 当绑定Service时，回调该方法，并持有Service端的Binder对象
            serviceMessenger = new Messenger(binder);
            // isBound is set before the send, so a failed send still leaves the connection bound
            // and only skips onConnected.
            isBound = true;
            Message clientMessage = Message.obtain(null, R.id.MSG_FROM_CLIENT_MESSENGER);
            clientMessage.replyTo = replyMessenger;
            try {
                serviceMessenger.send(clientMessage);
                onConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.debug(TAG, "onServiceDisconnected(ComponentName name) is called!");
            // Unbinds only while still bound, so the same ServiceConnection is never unbound
            // twice.
            if (isBound) {
                context.unbindService(this);
                isBound = false;
            }
            serviceMessenger = null;
        }
    };

    public interface MessageCallback {
        void onMessage(String info);
    }
    private MessageCallback callback;

    public ServiceConnectionBase(Context context) {
        this.context = context;
    }

    protected void bindService (Class<?> serviceClass) {
        Intent bindServiceIntent = new Intent(context, serviceClass);
        context.bindService(bindServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }
    /**
     * Scans at most 100 running services for an exact class-name match, so a service beyond that
     * count reads as not running.
     */
    protected boolean isServiceRunning(final String fullServiceClassName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(fullServiceClassName)) {
                return true;
            }
        }
        return false;
    }

    public abstract void onConnected();

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public void unbindService() {
        LogUtil.info(TAG, "unBindService() is called!");
        if (isBound) {
            context.unbindService(serviceConnection);
            isBound = false;
        }
    }

    public void sendCommand(String commandType, String commandValue) {
        // Commands are silently dropped before binding completes or after unbinding.
        if (!isBound) return;
        LogUtil.debug(TAG, "----------- sendInfoToService ------ ");
        Message clientMsg = Message.obtain(null,
                R.id.COMMAND_FTP_SERVER_SERVICE_RECEIVE, 0, 0);
        // A null commandType sends the message without a data bundle.
        if (commandType != null) {
            Bundle vals = new Bundle();
            vals.putString(commandType, commandValue);
            clientMsg.setData(vals);
        }

        try {
            serviceMessenger.send(clientMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
