/*
 * Starts, binds to and stops the server service; once bound, onConnected asks the service to start
 * its socket server. startAndBind calls startService only when the service is missing from the
 * running list, so the service outlives the binding; stop unbinds before stopping it.
 */
package app.connection;

import android.content.Context;
import android.content.Intent;

import com.dorlara.fileTransfer.wifidirect.service.ServerService;
import com.dorlara.filemanager.R;

import app.log.LogUtil;

public class ServerServiceConnection extends ServiceConnectionBase{
    private static String TAG4="ServiceServerConnection";
    private String serverServiceName="com.dorlara.fileTransfer.wifidirect.service.ServerService";
    public ServerServiceConnection(Context ctx) {
        super(ctx);
    }
    @Override
    public void onConnected() {
        LogUtil.debug(TAG4, "serviceConnectedCallback() is called!");
        // A null key makes sendMessage skip the Bundle, so the message carries only its what code
        // and the empty string is never sent.
        sendMessage(R.id.START_SCOKET_SERVER, null, "");
    }
    public void startAndBind(){
        LogUtil.info(TAG4, "bindService() is called!");
        if(isRunning()){
            LogUtil.info(TAG4, "---------- ServerService is working,do nothing.");
        }else{
            LogUtil.debug(TAG4, "先启动后绑定不与activity产生依赖关系");
            // start service first and then bind it, so if unbind, the service is still alive
            Intent intent = new Intent(context, ServerService.class);
            context.startService(intent);
        }
        // If this connection is already bound, bindTo calls onConnected directly, so every
        // startAndBind asks again for the socket server to start.
        bindTo(ServerService.class);
    }
    public boolean isRunning(){
        return isServiceRunning(serverServiceName);
    }
    public void stop(){
        if (isServiceRunning(serverServiceName)){//stop serverService if it is running
            System.out.println("-------------- serverService is running, stop it ------------" );
            // The binding is released first; a service with a BIND_AUTO_CREATE binding still held
            // would survive stopService.
            unbind();
            Intent intent = new Intent(context, ServerService.class);
            context.stopService(intent);
        }
    }


}
