/*
 * Controls the FTP server service for one context. bindFtpService starts the service when the
 * running-service list lacks it and then binds, isFtpServiceWorking checks that list, and
 * stopFtpService unbinds and stops the service only when it is running. Messaging is inherited
 * from ServiceConnectionBase.
 */
package com.dorlara.fileTransfer.ftp.server;

import android.content.Context;
import android.content.Intent;

import app.log.LogUtil;

/**
 * 绑定com.dorlara.fileTransfer.ftp.server.FTPServerService
 * 用于向FTPServerService发送Message，并接收FTPServerService发来的Message
 */
public class FtpServerServiceController extends ServiceConnectionBase {
    private static String TAG2 = "FTPServerServiceConnection";

    private String serviceClassName = FTPServerService.class.getName();

    public FtpServerServiceController(Context context) {
        super(context);
    }

    @Override
    public void onConnected() {
        LogUtil.info(TAG2, "serviceConnectedCallback() is called!");
    }

    public void bindFtpService() {
        LogUtil.debug(TAG2, "bindService() serviceClassName=" + serviceClassName);

        if (isServiceRunning(serviceClassName)) {
            LogUtil.info(TAG2, "---------- FTPServerService is working,need not to create it.");
        }else{
            LogUtil.info(TAG2, "---------- FTPServerService is not working, create it");
            Intent startService = new Intent(context,
                    FTPServerService.class);
            // Starting the service before binding keeps it alive after this connection unbinds,
            // for example when the activity pauses.
            context.startService(startService);
        }
        super.bindService(FTPServerService.class);
    }

    public boolean isFtpServiceWorking() {
        LogUtil.debug(TAG2, "isWorked() serviceClassName=" + serviceClassName);
        return isServiceRunning(serviceClassName);
    }


    public void stopFtpService() {
        LogUtil.debug(TAG2, "stopService() serviceClassName=" + serviceClassName);
        if (isServiceRunning(serviceClassName)) {
            LogUtil.info(TAG2, "-------------- clientService is running, stop it ------------");
            // Unbinding first, then calling stopService, leaves no binding from this connection
            // holding the service up.
            super.unbindService();
            Intent startService = new Intent(context,
                    FTPServerService.class);
            context.stopService(startService);
        }
    }
}
