/*
 * Holds the shared OkHttp client and dispatcher used by downloads, and relays progress, success
 * and error events to a DownloadListener through the dispatcher, so they run on the thread it
 * chooses. download builds a GET request and hands it to HttpHelper, which gets the client through
 * getInstance. The notify methods rely on a constructor having already set the static dispatcher.
 */
package app.download;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DownloadManager {
    private static OkHttpClient client;
    private static Dispatcher dispatcher;
    private static volatile DownloadManager instance;

    public static DownloadManager getInstance() {
        return createInstance(null);
    }

    /**
     * Uses double-checked locking on the volatile instance. The client argument is used only by
     * the first call, the one that creates the instance; later calls return the existing instance
     * and ignore their argument.
     */
    public static DownloadManager createInstance(OkHttpClient client) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(client);
                }
            }
        }
        return instance;
    }

    /**
     * Writes the static client and dispatcher fields, so constructing another instance directly
     * replaces them for every caller; a null client gets a default OkHttpClient.
     */
    public DownloadManager(OkHttpClient client) {
        if (client == null) {
            DownloadManager.client = new OkHttpClient();
        } else {
            DownloadManager.client = client;
        }
        dispatcher = Dispatcher.getInstance();
    }

    public static void download(Context context, String url,String saveDir, String filename, DownloadListener listener) {
        Request request= HttpHelper.buildRequest(HttpHelper.HttpMethod.GET,url,null,null);
        HttpHelper.download(context,request,saveDir,filename,listener);
    }

    public static void notifyProgress(final long sum, final long total, final DownloadListener listener) {
        // A null listener drops the event without posting anything.
        if (listener == null) {
            return;
        }
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(sum,total);
            }
        });
    }

    public static void notifySuccess(final CopyStatusDialog result, final DownloadListener listener) {
        if (listener == null) {
            return;
        }
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    public static void notifyError(final int errorCode, final String errorMessage, final DownloadListener listener) {
        if (listener == null) {
            return;
        }
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(errorCode,errorMessage);
            }
        });
    }

    public OkHttpClient getClient() {
        return client;
    }
}
