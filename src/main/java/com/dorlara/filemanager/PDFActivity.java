package com.dorlara.filemanager;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlara.common.CustomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.log.LogUtil;

import app.device.Md5Util;

public class PDFActivity extends CustomActivity {

    /**
     * Copies the stream to destinationDir/fName in 1 MiB chunks and returns the file. If a file of
     * that name already exists it is returned untouched, so the name works as a cache key. The
     * stream is closed in both cases.
     */
    private File writeToLocal(String destinationDir, String fName, InputStream inputStream)
            throws IOException {
        int index;
        byte[] bytes = new byte[1024 * 1024];
        File file = new File(destinationDir + "/" + fName);
        if (file.exists()) {
            inputStream.close();
            return file;
        }

        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream fos = new FileOutputStream(file);
        while ((index = inputStream.read(bytes)) != -1) {
            fos.write(bytes, 0, index);
            fos.flush();
        }
        fos.close();
        inputStream.close();
        return file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_pdf);
        setTitle(getResources().getString(R.string.pdf_title));

        Uri mUri = getIntent().getData();
        WebView webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        boolean needCopy = true;
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);

        String path = mUri.getPath();
        LogUtil.debug("pdflog", "path=" + path + ",mUri=" + mUri);
        File file = new File(mUri.getPath());
        LogUtil.debug("pdflog", "file.exists()=" + file.exists());
        LogUtil.debug("pdflog", "file.getAbsolutePath()=" + file.getAbsolutePath());
        LogUtil.debug("pdflog", "colorDarkPrimary=" + colorDarkPrimary);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || mUri.toString().startsWith("content://")) {
                if (mUri.toString().startsWith("content://")) {

                    // Maps a content path into shared storage by dropping its first segment:
                    // /root/Download/a.pdf gives /Download/a.pdf, then
                    // /storage/emulated/0/Download/a.pdf.
                    if(path.contains("/") && path.indexOf("/", 1) != -1) {
                        path = path.substring(path.indexOf("/", 1), path.length());
                        Log.d("pdflog", "sub string path = " + path);
                        path = "/storage/emulated/0" + path;

                        file = new File(path);
                        // exists no need to copy it from content.
                        needCopy = !file.exists();
                    }

                    if (needCopy) {
                        InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(mUri);
                        // The cache name is the MD5 of the path, so opening the same document
                        // again finds the copy already written instead of copying it twice.
                        String fName = Md5Util.md5(path);
                        file = writeToLocal(getExternalCacheDir().getPath() + File.separator +"pdf", fName, inputStream);
                        path = file.getAbsolutePath();
                    }
                }
            } else {
                if (mUri.toString().startsWith("content://")) {
                    path = new File(mUri.getPath()).getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure above, the viewer still loads with whatever path was reached. Uri.encode
        // leaves slashes unescaped so the path stays readable in the query.
        webView.loadUrl("file:///android_asset/pdf/pdf-website/index.html?pdf=" + Uri.encode(path, "/") + "&color=" + colorDarkPrimary);
    }
}
