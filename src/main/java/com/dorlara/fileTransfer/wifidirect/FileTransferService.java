/*
 * IntentService that streams one content Uri to a peer. For a SEND_FILE intent, it connects a
 * socket to the host and port taken from the extras. It then copies the resolver's input stream
 * into that socket through DeviceDetailFragment.copyStream and closes the socket in a finally
 * block. Intents are handled one at a time on the service's worker thread.
 */
package com.dorlara.fileTransfer.wifidirect;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.log.LogUtil;

/**
 * 把选择的文件通过Socket发送给组长（go_host:go_port）
 */
public class FileTransferService extends IntentService {
    private static final String TAG = "FileTransferService";
    /**
     * Timeout in milliseconds for the connect call.
     */
    private static final int SOCKET_TIMEOUT = 5000;
    public static final String ACTION_SEND_FILE = "com.example.android.wifidirect.SEND_FILE";

    public FileTransferService() {
        super("FileTransferService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_SEND_FILE.equals(intent.getAction())) {
            return;
        }
        String fileUri = intent.getStringExtra("file_url");
        String host = intent.getStringExtra("go_host");
        // Port 8988 is used when the intent carries no go_port.
        int port = intent.getIntExtra("go_port", 8988);
        Socket socket = new Socket();
        try {
            // Binding to null picks an ephemeral local port and address before connecting.
            socket.bind(null);
            socket.connect(new InetSocketAddress(host, port), SOCKET_TIMEOUT);
            OutputStream stream = socket.getOutputStream();
            ContentResolver cr = getContentResolver();
            InputStream is = cr.openInputStream(Uri.parse(fileUri));
            DeviceDetailFragment.copyStream(is, stream);
            LogUtil.debug(TAG, "Client: Data written");
        } catch (Exception e) {
            // Connect, open or copy failures are only logged, and the sender gets no result back.
            LogUtil.exception(TAG, e);
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
