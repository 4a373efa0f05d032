/*
 * Plays a video or audio file, local or from an http(s) address, full screen with a title bar that
 * hides itself. onCreate calls setUpViewAndData, which resolves the path from the intent, chooses
 * a video view or a spinning-cover audio display, and starts playback through playVideo. playVideo
 * wraps the MyVideoView in a new VideoPlayer whose prepared callback captures the MediaPlayer.
 * Later orientation changes read the video size from that MediaPlayer to resize the view. Bar
 * visibility changes go through handler messages, and pause and resume are forwarded to the
 * VideoPlayer.
 */
package com.dorlara.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorlara.filemanager.view.videoView.MyVideoView;
import com.dorlara.filemanager.view.videoView.VideoPlayer;
import com.dorlara.fontawesomelibrary.fontAwesome.IconFontSolid;

import app.ui.ToastHelper;
import app.log.LogUtil;
import app.device.ArchiveFormats;
import app.device.BitmapUtils;
import app.device.BlurUtils;
import app.device.FileUtils;
import app.device.Md5Util;

import java.io.File;
import java.io.UnsupportedEncodingException;

import util.DisplayUtils;
import util.UriUtils;

public class MediaPlayerActivity extends Activity {
    private static String TAG = MediaPlayerActivity.class.getSimpleName();
    private VideoPlayer videoPlayer;
    /**
     * Null until the player reports prepared or sends info; the two layout methods read the video
     * size from it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Path or address handed to the player; the web page form is rewritten in setUpViewAndData.
     */
    private String mVideoPath;
    /**
     * Title text; when null, the file name of mVideoPath is shown instead.
     */
    private String mVideoName;

    /**
     * Message codes for handler; the values only need to differ from each other.
     */
    private static final int hide_title = 10;
    private static final int show_title = 11;
    private MyVideoView videoVV;
    private FrameLayout videoBarFL;
    private Button lockBtn;
    private FrameLayout videoFL;
    private ProgressBar videoLoadingPB;
    private FrameLayout audioFL;
    private IconFontSolid audioRecordIV;
    private ImageView audioIV;
    private ToastHelper myToast;
    private TextView videoTitleTV;
    private FrameLayout audioBgFL;

    /**
     * 改变横竖屏样式
     *
     * @param configuration
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (mediaPlayer == null) {
            // Nothing to resize until the player has reported in.
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeOrientation();
        } else {
            portraitOrientation();
        }
        super.onConfigurationChanged(configuration);
    }

    /**
     * 横屏的参数
     */
    private void landscapeOrientation() {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int[] screenInfo = DisplayUtils.getRealScreenSize(this);
        int screenWidth = screenInfo[0];
        int screenHeight = screenInfo[1];

        // The same params object is applied to videoVV and then to videoFL, so both get width
        // WRAP_CONTENT and height MATCH_PARENT.
        ViewGroup.LayoutParams params = videoVV.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        videoVV.setLayoutParams(params);
        // A video wider than it is tall is set to the full screen size, while a taller or square
        // one keeps its own size. For example, on a screen reported as 2340x1080, a 1280x720 video
        // becomes 2340x1080, but a 720x1280 video stays 720x1280.
        if (videoWidth > videoHeight) {
            videoVV.setVideoSize(screenWidth, screenHeight);
        } else {
            videoVV.setVideoSize(videoWidth, videoHeight);
        }
        videoFL.setLayoutParams(params);
    }

    /**
     * 竖屏的一些参数
     */
    private void portraitOrientation() {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Mirror of the landscape case: full width, wrapped height and the video always at its
        // native size, with the params object shared with videoFL as well.
        ViewGroup.LayoutParams params = videoVV.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoVV.setLayoutParams(params);
        videoVV.setVideoSize(videoWidth, videoHeight);
        videoFL.setLayoutParams(params);
    }

    private void setUpViewAndData() {
        // Window features and full-screen flags must be set before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        String action = intent.getAction();
        myToast=new ToastHelper();
        // Path resolution order: with no action, the data URI is used, with http(s) addresses
        // handled below and anything else converted through UriUtils. With ACTION_VIEW, the data
        // URI goes through UriUtils. If the path is still null after that, the filePath extra is
        // the fallback.
        if (TextUtils.isEmpty(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                Log.d(TAG, "uri==" + uri.toString());
                Log.d(TAG, "uri.getPath()==" + uri.getPath());
                if (uri.toString().startsWith("http://") || uri.toString().startsWith("https://")) {

                    // Rewrites the web player page form into a media address. For example,
                    // BASE/play_video_page.html?id=12&filePath=/x/a.mp4 becomes
                    // BASE/mediaFile/x/a.mp4. Splitting on /mediaFile gives BASE and /x/a.mp4, and
                    // the name becomes a.mp4. The final path is BASE/ followed by the URL-safe
                    // Base64 of /mediaFile/x/a.mp4 in UTF-8.
                    if(uri.toString().contains("/play_video_page.html?id=12&filePath=")){
                        mVideoPath = uri.toString().replace("/play_video_page.html?id=12&filePath=","/mediaFile");
                        Log.d(TAG, "mVideoPath==" + mVideoPath);
                        String[] ff = mVideoPath.split("/mediaFile");
                        Log.d(TAG, "ff[0]=" + ff[0]);
                        Log.d(TAG, "ff[1]=" + ff[1]);
                        mVideoName=new File(ff[1]).getName();
                        try {
                            mVideoPath=ff[0]+"/"+ Base64.encodeToString(("/mediaFile" + ff[1]).getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
                            Log.d(TAG, "encode64 mVideoPath==" + mVideoPath);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Other web addresses are played as given, named by the title extra or by
                        // an empty name when the extra is absent.
                        mVideoName = intent.getStringExtra("title");
                        if (mVideoName == null) {
                            mVideoName = "";
                        }
                        mVideoPath = uri.toString();
                    }
                } else {
                    mVideoPath = UriUtils.getFilePath(this, intent.getData());
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            if (getIntent().getData() != null) {
                mVideoPath = UriUtils.getFilePath(this, intent.getData());
                Log.d(TAG, "mVideoPath==" + mVideoPath);

            } else {
                myToast.showShort(this, getString(R.string.video_uri_err));
                finish();
            }
        }
        setTitle(getString(R.string.video_player));
        setContentView(R.layout.activity_video_player);
        if (mVideoPath == null) {
            mVideoPath = intent.getStringExtra("filePath");
        }

        // With no path at all, a message is shown and setup stops before any view is looked up or
        // playback starts.
        if (mVideoPath == null) {
            myToast.showLong(this, getString(R.string.video_uri_err));
            return;
        }
        File videoFile = new File(mVideoPath);
        audioBgFL=findViewById(R.id.audioBgFL);
        videoVV = (MyVideoView) findViewById(R.id.videoVV);
        videoFL = (FrameLayout) findViewById(R.id.videoFL);
        audioIV = findViewById(R.id.audioIV);
        audioFL = (FrameLayout) findViewById(R.id.audioFL);
        audioRecordIV = (IconFontSolid) findViewById(R.id.audioRecordIV);
       // Video files and web addresses hide the audio frame, and audio files get a rotating cover.
       // Anything else only gets a message, and playback is still attempted.
       if(BitmapUtils.isVideoFile(videoFile)||mVideoPath.startsWith("http://")||mVideoPath.startsWith("https://")){
           audioFL.setVisibility(View.GONE);
       }else if(BitmapUtils.isAudioFile(videoFile)){
           // The cover is looked up in the thumbnail folder under the MD5 of the file key plus the
           // file name, so it is found only if a thumbnail was saved under that same hash.
           String hash = Md5Util.md5(FileUtils.getFileKey(mVideoPath) + videoFile.getName());
           String path = ArchiveFormats.thumbnailDir + "/" + hash;
           Bitmap bitmap = BitmapUtils.loadBitmap(path);
           Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
           // A linear interpolator keeps the rotation at a constant speed.
           LinearInterpolator linearInterpolator = new LinearInterpolator();
           animation.setInterpolator(linearInterpolator);
           audioFL.startAnimation(animation);

           // The background is the cover, or the default audio icon when no cover exists, blurred
           // with 3f and a green overlay.
           if(bitmap!=null){
               audioIV.setImageBitmap(bitmap);

               Bitmap blurredBitmap = BlurUtils.blurBitmapWithOverlay(this, bitmap, 3f, Color.GREEN);
               audioBgFL.setBackground(new BitmapDrawable(getResources(),blurredBitmap));
           }else{
               audioIV.setImageResource(R.drawable.file_format_mp3);
               Bitmap blurredBitmap = BlurUtils.blurResourceWithOverlay(this, R.drawable.file_format_mp3, 3f, Color.GREEN);
               audioBgFL.setBackground(new BitmapDrawable(getResources(),blurredBitmap));
           }
       }else{
           myToast.showLong(this,getString(R.string.unrecognized_file));
       }
        videoTitleTV = findViewById(R.id.videoTitleTV);
        videoTitleTV.setText(mVideoName==null?videoFile.getName():mVideoName);
        videoBarFL = (FrameLayout) findViewById(R.id.videoBarFL);
        lockBtn = (Button) findViewById(R.id.lockBtn);
        // The lock button starts out selected; lockView flips this state on each tap.
        lockBtn.setSelected(true);
        videoLoadingPB = (ProgressBar) findViewById(R.id.videoLoadingPB);
        playVideo(videoVV, mVideoPath);
        // The title bar hides 2000 ms after setup, whether or not playback has begun.
        handler.sendEmptyMessageDelayed(hide_title, 2000);

    }

    /**
     * Created on the thread that builds the activity and handles messages there: hide_title hides
     * the bar, show_title shows it, and other codes are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case hide_title:
                    videoBarFL.setVisibility(View.GONE);
                    break;
                case show_title:
                    videoBarFL.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpViewAndData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoPlayer is null if setup returned early for lack of a path.
        if (videoPlayer != null) {
            videoPlayer.pausePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is applied again each time the activity comes back to the front.
        DisplayUtils.setImmersiveMode(this);
        if (videoPlayer != null) {
            videoPlayer.resumePlayback();
        }
    }

    /**
     * Each call builds a new VideoPlayer on the given view with prepared, bar, info and error
     * callbacks, then starts the address or file; the error handler calls this method again to
     * retry.
     */
    private void playVideo(VideoView videoView, String videoPath) {
        videoPlayer = new VideoPlayer(this, videoView);
        videoPlayer.setCallback(new VideoPlayer.PlaybackCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "mp.getVideoWidth()=" + mp.getVideoWidth() + "，mp.getVideoHeight()=" + mp.getVideoHeight());
                mediaPlayer = mp;
                int[] screenInfo = DisplayUtils.getRealScreenSize(MediaPlayerActivity.this);
                int screenWidth = screenInfo[0];
                int screenHeight = screenInfo[1];
                if (screenWidth < screenHeight) {
                    portraitOrientation();
                } else {
                    landscapeOrientation();
                }

                videoLoadingPB.setVisibility(View.GONE);
                mp.start();
                mp.setLooping(true);

            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onControlsHidden() {
                handler.sendEmptyMessage(hide_title);
                DisplayUtils.setImmersiveMode(MediaPlayerActivity.this);
            }

            @Override
            public void onControlsShown() {
                handler.sendEmptyMessage(show_title);

            }
        });
        videoPlayer.setInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onInfo mediaPlayer ,what=" + what);
                mediaPlayer = mp;
                boolean flag = false;
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        videoLoadingPB.setVisibility(View.VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        videoLoadingPB.setVisibility(View.GONE);
                        flag = true;
                        break;

                }
                return flag;
            }
        });
        videoPlayer.setErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError mediaPlayer ,what=" + what);
                boolean flag = false;
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Toast.makeText(MediaPlayerActivity.this.getBaseContext(), getString(R.string.network_server_exception), Toast.LENGTH_LONG).show();
                        LogUtil.error(TAG, "网络服务器异常");
                        if (videoPlayer != null) {
                            videoPlayer.stop();
                        }
                        videoVV.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playVideo(videoVV, mVideoPath);// 重新开播
                            }
                        }, 200);
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        switch (extra) {
                            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                Toast.makeText(MediaPlayerActivity.this.getBaseContext(), getString(R.string.network_timeout), Toast.LENGTH_LONG).show();
                                LogUtil.error(TAG, "网络超时");

                                break;
                            case MediaPlayer.MEDIA_ERROR_IO:
                                Toast.makeText(MediaPlayerActivity.this.getBaseContext(), getString(R.string.network_file_error), Toast.LENGTH_LONG).show();
                                LogUtil.error(TAG, "网络文件错误");
                                break;
                        }
                        break;
                }
                return flag;
            }
        });
        // Web addresses are parsed as URIs; any other path is treated as a local file.
        if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
            videoPlayer.play(Uri.parse(videoPath));
        } else {
            videoPlayer.play(Uri.fromFile(new File(videoPath)));
        }
    }

    /**
     * Tapping while selected clears the state and lets the sensor choose the orientation; tapping
     * while unselected selects it and locks the current orientation.
     */
    public void lockView(View view) {

        if (view.isSelected()) {
            view.setSelected(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            view.setSelected(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    public void goBack(View view) {
        onBackPressed();
    }
}
