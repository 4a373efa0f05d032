/*
 * Starts, binds to and stops the client transfer service, and once bound sends it the socket
 * server IP stored by setSocketServerIp. startAndBind calls startService only when the service is
 * missing from the running list, then always binds. The base class then calls onConnected, which
 * sends the IP. setSocketServerIp must be called before startAndBind, or the message carries a
 * null IP.
 */
package app.connection;

import android.content.Context;
import android.content.Intent;

import com.dorlara.fileTransfer.wifidirect.service.ClientService;
import com.dorlara.filemanager.R;

import app.log.LogUtil;

public class ClientServiceConnection extends ServiceConnectionBase{
    private static String TAG3="FTPServerServiceConnection";
    private String socketServerIp;
    String clientServiceName ="com.dorlara.fileTransfer.wifidirect.service.ClientService";
    public ClientServiceConnection(Context ctx) {
        super(ctx);
    }


    @Override
    public void onConnected() {
        LogUtil.info(TAG3, "serviceConnectedCallback() is called!");
        // Sends whatever IP is stored at this moment. The key is non-null, so a null IP still goes
        // out inside the Bundle.
        sendMessage(R.id.SOCKET_SERVER_IP,"socketServerIP", socketServerIp);
    }
    public void startAndBind(){
        LogUtil.info(TAG3, "bindService() is called!");
        if(isRunning()){
            LogUtil.info(TAG3, "---------- clientService is working, do nothing");
        }else{
            LogUtil.info(TAG3, "---------- clientService is not working, create it");
            //先启动，然后绑定 clientService 与activity不产生依赖关系
            Intent intent = new Intent(context, ClientService.class);
            context.startService(intent);
        }
        // Runs on both branches. If this connection is already bound, bindTo calls onConnected at
        // once, so each call resends the IP.
        super.bindTo(ClientService.class);
    }
    public boolean isRunning(){
        return isServiceRunning(clientServiceName);
    }
    public void setSocketServerIp(String ip){
        socketServerIp =ip;
    }
    public void stop(){
        // When the service is missing from the running list, nothing happens here, and that
        // includes no unbind.
        if (isServiceRunning(clientServiceName)){//stop clientService if it is running
            System.out.println("-------------- clientService is running, stop it ------------");
            // Unbinds before stopService because a service still bound with BIND_AUTO_CREATE is
            // not destroyed by stopService alone.
            unbind();
            Intent intent = new Intent(context, ClientService.class);
            context.stopService(intent);
        }
    }
}
