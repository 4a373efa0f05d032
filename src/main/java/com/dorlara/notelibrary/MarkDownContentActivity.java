/*
 * Screen that shows one markdown note in a WebView loaded from the URL in the "uri" extra, and
 * exposes itself to that page's JavaScript under the name "android" so the page can call
 * saveContent. The note file is taken from the URL's path query parameter. saveContent caches the
 * last known file text, compares the MD5 of that cache with the MD5 of the incoming text, and
 * writes the file only when they differ, updating the cache only after a successful write.
 */
package com.dorlara.notelibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public class MarkDownContentActivity extends Activity {

    private static String TAG="MarkDownContentActivity CONSOLE";
    private WebView webView;
    private String content;
    private File file;
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_note);

        Intent intent=getIntent();
        // The URL is built by NoteListFragment.openNote and points at a bundled HTML page with
        // path and isAutoTitle query parameters.
        String url=intent.getStringExtra("uri");

        // get the params : ?path=/storage/emulated/0/YouYoung/notebook/nnn1.md
        Uri uri=Uri.parse(url);
        // The URL must carry a path parameter; the File constructor below does not accept a null
        // path.
        String path=uri.getQueryParameter("path");

        file=new File(path);
        setTitle(file.getName());

        webView= (WebView) findViewById(R.id.webView);
        // Registers this activity object as window.android in the page; only its methods marked
        // @JavascriptInterface can be called from JavaScript.
        webView.addJavascriptInterface(this, "android");//添加js监听 这样html就能调用客户端
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // setMixedContentMode only exists from API level 21.
        if(Build.VERSION.SDK_INT>=21){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //自适应屏幕
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        //缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //使用默认缓存模式
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        webSettings.setDomStorageEnabled(true);//启用DOM存储
        webSettings.setAllowFileAccessFromFileURLs(true);
        // 1024 * 1024 * 10 = 10,485,760 bytes of application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        webView.loadUrl(url);
    }

    @JavascriptInterface//仍然必不可少
    public void saveContent(String content,String autoTitle) {
        Log.d(TAG, "saveContent() is called!");
        // Stores the page's isAutoTitle value only when it differs from the saved one; a null
        // value leaves the setting untouched.
        if(autoTitle!=null){
            String comfirmAutoTitle= SettingsUtils.getSetting(MarkDownContentActivity.this,"isAutoTitle");
            if(!autoTitle.equals(comfirmAutoTitle)){
                SettingsUtils.putSetting(MarkDownContentActivity.this,"isAutoTitle",autoTitle);
            }
        }

        // Reads the file on the first save only; later calls compare against the text from the
        // last successful write.
        if(this.content==null){
            this.content= FileUtils.readFile(file,"utf-8");
        }
        // If the file could not be read the base hash is null, so the text is always written.
        String baseMD5=this.content==null?null:Md5Utils.md5(this.content);
        String comparedMD5=Md5Utils.md5(content);
        if(baseMD5!=null&&baseMD5.equals(comparedMD5)){
            return;
        }
        // The cache changes only on a successful write, so after a failed write the next call
        // compares against the old text and tries again.
        if(FileUtils.writeFile(file.getAbsolutePath(),content,false)){
            this.content=content;
        }
    }

    @JavascriptInterface//仍然必不可少
    public void exportFile() {

    }

}
