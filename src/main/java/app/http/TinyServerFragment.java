/*
 * Runs a screen that either casts or shares a local file through TinyServerService or, when no
 * file was supplied, waits for another device to multicast a URL to play. onCreateView reads the
 * launch intent, wires the views and calls startServer, which picks the mode: with a file it hands
 * the service a JSON payload and starts it; without one it listens on a multicast group. Service
 * replies arrive as JSON in jsonListener, which builds the server URL, shows it as a QR code and,
 * in cast mode, drives a repeating multicast broadcast through handler message 30. onDestroyView
 * releases the multicast lock and unbinds.
 */
package app.http;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlara.filemanager.MediaPlayerActivity;
import com.dorlara.filemanager.R;
import com.dorlara.tinyServer.TinyServerActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.client.result.ParsedResultType;

import app.device.BitmapUtils;
import app.device.DensityUtils;
import app.device.MulticastPeer;
import app.log.LogUtil;
import app.ui.ToastHelper;
import qrencode.QrCodeEncoder;
import util.UriUtils;

public class TinyServerFragment extends Fragment {
    private static String TAG = "TinyServerFragment";
    /**
     * Last URL built from a service reply; tapping urlView opens it in a browser, and nothing
     * happens while it is still empty.
     */
    private String castUrl;
    private RelativeLayout urlLayout ,stopLayout;
    private TextView urlView, broadcastView, introView;
    private ImageView qrCodeView;
    private Button startButton,stopButton;
    /**
     * File to serve, taken from the launch intent; null or empty puts the fragment into multicast
     * receiver mode.
     */
    private String filePath;
    /**
     * Mode requested by the launching intent: true shares the file, false casts it to the video
     * play page; defaults to false.
     */
    private boolean isShareFilePath;
    private TinyServerConnection connection;
    /**
     * Each message is a JSON object with an int msgFlag and a string msgContent that itself holds
     * a JSON object; flag 0 carries a value to show, flag 1 describes the running server, and flag
     * 2 carries isPlay.
     */
    private HttpServiceConnectionBase.HttpMessageListener jsonListener = new HttpServiceConnectionBase.HttpMessageListener() {
        @Override
        public void onMessage(String jsonInfo) {
            Log.d(TAG, "jsonInfo:" + jsonInfo);
            try {
                JSONObject result = new JSONObject(jsonInfo);
                int msgFlag = result.getInt("msgFlag");
                String msgContent = result.getString("msgContent");
                Gson gson = new Gson();
                // Gson decodes an untyped map with numbers as Double and booleans as Boolean,
                // which is why port is read through a double cast below.
                HashMap map = gson.fromJson(msgContent, HashMap.class);
                switch (msgFlag) {
                    case 0:
                        urlView.setText(map.get("value").toString());
                        break;
                    case 1:
                        ToastHelper toastHelper=new ToastHelper();
                        boolean isShareFile = (boolean) map.get("isShareFilePath");
                        Log.d(TAG, "isShareFile=" + isShareFile + "," + "isShareFilePath=" + isShareFilePath);
                        Log.d(TAG, "castFilePath = "+filePath);
                        Log.d(TAG, "map.get castmovieFile = "+map.get("castMovieFile").toString());
                        // True when the running server's mode differs from the one this launch
                        // asked for, e.g. the service shares a file (true) while this launch wants
                        // to cast (false).
                        boolean diff=!String.valueOf(isShareFile).equals(String.valueOf(isShareFilePath));
                        Log.d(TAG, "diff=" + diff );
                        // Only a launch that brought its own file is turned away on a mode clash:
                        // it says which kind of server is already running and closes the activity,
                        // leaving that server as it is.
                        if (filePath!=null && diff) {
                            if(isShareFile){
                                toastHelper.showLong(getActivity(),getString(R.string.share_file_server_running));
                            }else{
                                toastHelper.showLong(getActivity(),getString(R.string.cast_movie_server_running));
                            }
                            getActivity().finish();
                        } else {
                            // A running share-mode server seen from TinyServerActivity is passed
                            // to switchModel instead of building a URL here.
                            if(getActivity() instanceof TinyServerActivity && isShareFile) {
                                ((TinyServerActivity)getActivity()).switchModel();
                            }else{
                                // The port arrives as a Double, e.g. 8080.0, which Math.round
                                // turns into 8080L before the int cast.
                                int port = (int) Math.round((double) map.get("port"));
                            String ip = String.valueOf(map.get("localIp"));
                            String url = "http://" + ip + ":" + port;
                            //判断是否使用TLS-HTTP 服务
                            if(ServerFlags.enabled){
                                url="https://"+ip+":"+port;
                            }
                            if (isShareFilePath){
                                url = url+"/shareFile" + map.get("castMovieFile");
                                introView.setText(getString(R.string.video_cast_oper_guide3));
                            }else {
                                url = url+"/play_video_page.html?id=12&filePath=" + map.get("castMovieFile");
                                introView.setText(getString(R.string.video_cast_oper_guide2));
                            }
                            urlView.setText(url);
                            castUrl = url;
                            urlView.setVisibility(View.GONE);
                            qrCodeView.setImageBitmap(createQrCode(url));
                            qrCodeView.setVisibility(View.VISIBLE);
                            // Hands the URL to the multicast peer used by the message 30
                            // broadcasts.
                            server.setMessage(url);
                            if (!isShareFilePath) {
                                handler.sendEmptyMessage(30);
                            }
                            urlLayout.setVisibility(View.GONE);
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        }

                        break;
                case 2:
                    boolean isBusy= (boolean) map.get("isPlay");
                    // While the reply says nothing is playing, message 30 is posted again after
                    // one second, so broadcasting repeats until isPlay turns true.
                    if(!isBusy){
                        handler.sendEmptyMessageDelayed(30,1000);
                    }
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Renders url as a 300 dp square black QR code with no margin and the 35 dp launcher icon as
     * its logo.
     */
    private Bitmap createQrCode(String url) {
        int qrCodeSize = DensityUtils.dp2px(getActivity(), 300);
        int logoSize=DensityUtils.dp2px(getActivity(), 35);
        Bitmap logoBitmap=BitmapUtils.drawableToBitmap(getActivity().getDrawable(R.drawable.ic_launcher),logoSize,logoSize);
        QrCodeEncoder.Builder config=new QrCodeEncoder.Builder(getActivity())
                .setColor(getResources().getColor(R.color.black))
                .setMargin(0)
                .setFormat(ParsedResultType.URI)
                .setContent(url)
                .setSize(qrCodeSize)
                .setLogo(logoBitmap,logoSize);
        QrCodeEncoder code= config.build();
        return code.createBitmap();
    }

    private void openMediaPlayer(String fileName, String videoPath) {
        Log.d(TAG, "msg==" + videoPath);
        Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
        Uri uri = Uri.parse(videoPath);
        intent.setData(uri);
        intent.putExtra("title", fileName);
        getActivity().startActivity(intent);
    }

    /**
     * 功能:进入系统浏览器查看
     *
     * @param filePath 链接地址;
     */
    private void openUrl(String filePath) {
        Uri uri = Uri.parse(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Constructed without a Looper, so messages run on the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 30:
                    // Each round updates the visible counter, then moves the network work to a new
                    // thread so it does not run on the handler's thread.
                    broadcastCount=broadcastCount+1;
                    broadcastView.setText("广播次数：" + broadcastCount);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends to the group, then sends a msgFlag 2 chat message to the
                            // service; a flag 2 reply with isPlay false schedules the next round.
                            server.sendAndReceive(multicastAddress, multicastPort, null);
                            JSONObject jsonObject=new JSONObject();
                            try {
                                jsonObject.put("msgFlag",2);
                                connection.sendMessage(R.id.CHAT_MESSAGE_SEND, "chatInfos",jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    break;
                case 20:
                    startButton.setText("StartServer");
                    urlView.setText("");
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private MulticastPeer server;
    /**
     * Senders and receiver use these same two fields, so every copy of this fragment meets on one
     * group and port.
     */
    private String multicastAddress = "224.15.6.7";
    private int multicastPort = 8686;
    /**
     * Android filters incoming multicast packets unless this lock is held; it is acquired in
     * startServer and released in onDestroyView.
     */
    private WifiManager.MulticastLock multicastLock;
    private int broadcastCount = 0;

    /**
     * runServer runs on a new thread; each received message starting with http, which also covers
     * https, opens in MediaPlayerActivity.
     */
    private void startBroadcastServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    server.runServer(multicastAddress, multicastPort, new MulticastPeer.MessageListener() {
                        @Override
                        public void onMessage(String message) {
                            Log.i("castRecv", "startBroadCastServer:" + message);
                            if (message.startsWith("http") || message.startsWith("https")) {
                                openMediaPlayer(null, message);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void stopServer(){
        if(connection.isServiceRunning()){
            connection.stopService();
        }
        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tiny_server, container, false);
        //获取穿过来的数据
        Intent intent = getActivity().getIntent();
        // An explicit filePath extra wins; otherwise a VIEW intent's data URI is resolved to a
        // path through UriUtils.
        filePath = intent.getStringExtra("filePath");
        isShareFilePath = intent.getBooleanExtra("isShareFilePath", false);
        if (TextUtils.isEmpty(filePath)) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(Intent.ACTION_VIEW) && intent.getData() != null) {
                    filePath = UriUtils.getFilePath(getActivity(), intent.getData());
                }
            }
        }
        //要访问UDP
        WifiManager manager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = manager.createMulticastLock("multicast.tiny.server");

        connection = new TinyServerConnection(getActivity());
        // Set before startServer binds, so replies after binding reach jsonListener.
        connection.setListener(jsonListener);

        urlLayout = (RelativeLayout) contentView.findViewById(R.id.urlRL);
        introView=(TextView) contentView.findViewById(R.id.introTV);
         startButton = (Button) contentView.findViewById(R.id.serverBtn);
        qrCodeView = (ImageView) contentView.findViewById(R.id.serverAddQRCodeIV);
        stopLayout=(RelativeLayout) contentView.findViewById(R.id.stopRL);
        stopButton=(Button) contentView.findViewById(R.id.stopBtn);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭服务
                stopServer();
            }
        });
        broadcastView = (TextView) contentView.findViewById(R.id.broadCastTV);
        urlView = (TextView) contentView.findViewById(R.id.urlTV);
        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(castUrl)) {
                    openUrl(castUrl);
                }
            }
        });
        startServer();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only receiver mode started the multicast listener, so only it has a wait to stop, again
        // on a new thread.
        if (TextUtils.isEmpty(filePath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //停止等待连接
                    server.stopServer2(multicastAddress, multicastPort);
                }
            }).start();
        }
        // Balances the acquire in startServer; MulticastLock is reference-counted by default, so
        // an unmatched acquire would keep multicast reception on.
        multicastLock.release();
        // Unbinds without stopping the service, so a running server outlives this view; stopServer
        // is the path that stops it.
        connection.unbind();
    }

    public void startServer() {
        multicastLock.acquire();
        if (server == null) {
            server = new MulticastPeer();
        }
        // An already running service is only rebound, and its state arrives through jsonListener;
        // setServerIp is not called on this path, so no new file is handed over and a mode clash
        // is handled in case 1.
        if (connection.isServiceRunning()) {
            Log.d(TAG, "服务已启动，绑定服务");
            connection.startService();
            stopLayout.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(filePath)) {
                stopLayout.setVisibility(View.VISIBLE);
                urlView.setText(getString(R.string.video_cast_init));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("castFilePath", filePath);
                    jsonObject.put("isShareFilePath", isShareFilePath);
                    // setServerIp carries this JSON, not an address; TinyServerConnection sends it
                    // once the binding connects.
                    connection.setServerIp(jsonObject.toString());
                    ensureServiceRunning();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                urlView.setText(getString(R.string.video_cast_waiting));
                introView.setText(getString(R.string.video_cast_oper_guide1));
                qrCodeView.setImageResource((R.mipmap.movie_cast_intrd));
                // With no file to serve, this listens for a URL from another device instead of
                // starting the service.
                startBroadcastServer();
            }
        }
    }

    public void ensureServiceRunning(){
        if (connection.isServiceRunning()) {
            LogUtil.debug(TAG,"服务已启动");
        } else {
            LogUtil.debug(TAG,"启动服务");
            connection.startService();
        }
    }
}
