/*
 * Starts, binds and stops TinyServerService, and hands it a startup string once bound.
 * startService starts the service only if it is not already running, then binds in either case.
 * When the binding connects, onConnected sends the string stored by setServerIp, so setServerIp
 * must be called before startService for the payload to arrive.
 */
package app.http;

import android.content.Context;
import android.content.Intent;

import com.dorlara.filemanager.R;
import com.dorlara.tinyServer.TinyServerService;

import java.io.UnsupportedEncodingException;

import app.log.LogUtil;

public class TinyServerConnection extends HttpServiceConnectionBase{
    private static String TAG = "FTPServerServiceConnection";
    private String serverIp;

    String serviceName = TinyServerService.class.getName();

    public TinyServerConnection(Context context) {
        super(context);
    }

    @Override
    public void onConnected() {
        LogUtil.info(TAG, "serviceConnectedCallback() is called!");
        try {
            // serverIp is sent as-is; TinyServerFragment stores a JSON object with castFilePath
            // and isShareFilePath here, not an address.
            sendMessage(R.id.SOCKET_SERVER_IP, "socketServerIP", serverIp);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startService() {
        LogUtil.info(TAG, "bindService() is called!");
        if (isServiceRunning(serviceName)) {
            LogUtil.info(TAG, "---------- clientService is working, do nothing");
        } else {
            LogUtil.info(TAG, "---------- clientService is not working, create it");
            Intent intent = new Intent(context, TinyServerService.class);
            // Starting before binding keeps the service running after the client unbinds, until
            // stopService is called.
            context.startService(intent);
        }

        super.bindTo(TinyServerService.class);
    }

    public boolean isServiceRunning() {
        return isServiceRunning(serviceName);
    }
    public void setServerIp(String ip) {
        this.serverIp = ip;
    }

    public void stopService(){
        if(isServiceRunning(serviceName)){
            System.out.println("-------------- clientService is running, stop it ------------");
            unbind();
            Intent intent = new Intent(context, TinyServerService.class);
            context.stopService(intent);
        }
    }


}
