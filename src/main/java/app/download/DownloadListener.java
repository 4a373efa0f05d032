/*
 * Download callbacks with empty defaults; subclasses override only the hooks they need.
 */
package app.download;

public abstract class DownloadListener {

    public void onProgress(long finishedSize,long totalSize){}

    public void onSuccess(CopyStatusDialog result){}

    public void onError(int errorCode,String errorMessage){}


}
