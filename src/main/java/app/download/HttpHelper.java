/*
 * Builds OkHttp requests and streams a response body into a file, reporting through
 * DownloadManager's notify methods. download enqueues the call on the client from the
 * DownloadManager singleton, and OkHttp runs the callback on its own thread. That callback reads
 * the body in chunks of up to 2048 bytes and writes them to saveDir/fileName, posting progress
 * after each chunk. It then posts success with the file's absolute path, or an error with code -1.
 */
package app.download;

import android.content.Context;

import app.util.ResUtil;

import com.dorlara.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    private static final MediaType JSON_TYPE=MediaType.parse("application/json; charset=utf-8");
    private static final MediaType BYTE_TYPE=MediaType.parse("application/octet-stream");
    private static final MediaType MULTI_TYPE=MediaType.parse("text/plain");

    /**
     * Adds every map entry as a form field; a null or empty map yields an empty form body.
     */
    private static RequestBody buildFormBody(Map<String,String> paramsMap){
        FormBody.Builder builder=new FormBody.Builder();
        if (paramsMap!=null && !paramsMap.isEmpty()){
            for(String k:paramsMap.keySet()){
                builder.add(k,paramsMap.get(k));
            }
        }
        return builder.build();
    }




    static enum HttpMethod{
        GET,
        POST
    }

    /**
     * POST sends paramsJson as a JSON body when it is non-null, and paramsMap as a form otherwise.
     * GET ignores both parameters, and any other method leaves the builder at its default.
     */
    public static Request buildRequest(HttpMethod httpMethod,String url, Map<String,String> paramsMap,String paramsJson){
        Request.Builder builder=new Request.Builder().url(url);
        if (httpMethod==HttpMethod.POST){
            if (paramsJson!=null){
                RequestBody body=RequestBody.create(JSON_TYPE,paramsJson);
                builder.post(body);
            }else{
                RequestBody body=buildFormBody(paramsMap);
                builder.post(body);
            }
        }else if(httpMethod==HttpMethod.GET){
            builder.get();
        }
        return builder.build();
    }

    public static void download(final Context context, Request request,String saveDir, String fileName, final DownloadListener listener){
        Call call=getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DownloadManager.notifyError(-1,e.getMessage(),listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status reports the HTTP status message as the error and closes the
                // response, because the body is never read.
                if (!response.isSuccessful()){
                    DownloadManager.notifyError(-1,response.message(),listener);
                    response.close();
                    return;
                }
                InputStream is=null;
                byte[] buf=new byte[2048];
                int len=0;
                FileOutputStream fos=null;
                try{
                    is=response.body().byteStream();
                    // contentLength is -1 when the server sends no length, and that value is
                    // passed as total to every progress event.
                    long total=response.body().contentLength();
                    File dir=new File(saveDir);
                    if (!dir.exists()){
                        dir.mkdirs();
                    }
                    File file=new File(dir,fileName);
                    // An existing file with the same name is deleted, so the download replaces it.
                    if(file.exists()){
                        file.delete();
                    }
                    fos=new FileOutputStream(file);
                    long sum=0;
                    while ((len=is.read(buf))!=-1){
                        fos.write(buf,0,len);
                        // sum is the running byte count. For example, a 5000-byte body whose reads
                        // fill the buffer reports 2048, 4096, then 5000.
                        sum+=len;
                        DownloadManager.notifyProgress(sum,total,listener);
                    }
                    fos.flush();
                    CopyStatusDialog successResult=new CopyStatusDialog(0,ResUtil.getString(context, R.string.download_success),file.getAbsolutePath());
                    DownloadManager.notifySuccess(successResult,listener);
                }catch (IOException e){
                    e.printStackTrace();
                    DownloadManager.notifyError(-1,e.getMessage(),listener);
                }finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close.
                    try{
                        if (is!=null){
                            is.close();
                        }
                    }catch (IOException e){
                        e.printStackTrace();
                    }

                    try{
                        if (fos!=null){
                            fos.close();
                        }
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static OkHttpClient getClient(){
        return DownloadManager.getInstance().getClient();
    }
}
