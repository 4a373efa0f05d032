/*
 * Hosts a face register and login screen backed by the native FaceSmartor library. onCreate starts
 * a one-thread executor, registers a shake listener on the accelerometer and creates an event
 * handler. It then initialises the library on a background thread, loading a saved template if
 * present, and afterwards enables the three buttons on the UI thread. onCreateView passes this
 * fragment and the preview TextureView to the register and login listeners, which share state
 * through the accessors here: operate flag, preview start time, preview and progress views.
 * isPreviewTimeOut checks elapsed preview time against a per-operation limit, and onDestroy tears
 * everything down.
 */
package com.dorlara.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.handler.EventHandler;

import com.dorlara.filemanager.R;
import com.dorlara.jni.FaceSmartor;

import app.ui.CameraPreview;

import listeners.FacePreviewStartListener;
import listeners.RegisterClickListener;
import listeners.ShakeListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.log.LogUtil;

/**
 * A placeholder fragment containing a simple view.
 */
public class FaceSmartorFragment extends PlaceholderFragment{
    /**
     * Log tag passed to LogUtil.
     */
    private static String TAG = FaceSmartorFragment.class.getSimpleName();
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Login preview limit: 10 * 1000 = 10000 ms, used by isPreviewTimeOut when operateFlag is
     * FS_LOGIN.
     */
    private int PREVIEW_TIMEOUT_LOGIN = 10 * 1000; //ms
    /**
     * Register preview limit: 9 * 10 * 1000 = 90000 ms, that is 90 seconds.
     */
    private int PREVIEW_TIMEOUT_REGISTER = 9 * 10 * 1000; //ms

    private Button regBtn ;
    private Button loginBtn;
    private Button cancelBtn ;
    private CameraPreview preview;

    //preview render
    private RelativeLayout previewRL;
    //progress view
    private FrameLayout progressFL;
    private TextView progressValTV;
    private ProgressBar registerPB;


    //record the preview start time
    private long start_preview_time = 0;

    //操作标志位，"FS_REGISTER" or "FS_LOGIN"
    private String operateFlag = "";
    /**
     * The two recognised operateFlag values, compared with equals in isPreviewTimeOut.
     */
    public static final String FS_REGISTER = "FS_REGISTER";
    public static final String FS_LOGIN = "FS_LOGIN";
    public static double THRESHOLD = 7.5d;

    /**
     * Read and written only through ismShake and setmShake.
     */
    private boolean mShake = false;

    private SensorManager sensorManager;
    private ShakeListener shakeListener;
    /**
     * Set true only after init finishes without an IOException; onCreateView checks it so the
     * buttons are enabled even if init completed before the view existed.
     */
    private boolean facesmartorInitDone = false;

    /**
     * Reachable only through getFlipFlag and setFlipFlag.
     */
    private int flipFlag = 0;

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public int getFlipFlag() {
        return flipFlag;
    }

    public void setFlipFlag(int flipFlag) {
        this.flipFlag = flipFlag;
    }

    /**
     * Created in onCreate as a fixed pool of one thread, so submitted tasks run one at a time in
     * submission order; shut down in onDestroy.
     */
    private ExecutorService executorService;


    /**
     * Built in onCreate around this fragment and exposed to collaborators via the getter.
     */
    private EventHandler faceSmartorHandler;

    public EventHandler getFaceSmartorHandler() {
        return faceSmartorHandler;
    }

    public void setFaceSmartorHandler(EventHandler faceSmartorHandler) {
        this.faceSmartorHandler = faceSmartorHandler;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FaceSmartorFragment newInstance(int sectionNumber) {
        // The section number is kept in the arguments Bundle, so onStart can read it back after
        // the fragment is recreated.
        FaceSmartorFragment fragment = new FaceSmartorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 更新UI组件
     */
    private void updateUI(){
        // Called from the init thread, when the fragment may already be detached and getActivity
        // returns null.
        Activity activity = getActivity();
        if (activity == null)
            return;
        // View changes must run on the UI thread; each button is null-checked because init can
        // finish before onCreateView assigns them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(regBtn != null)
                    regBtn.setEnabled(true);
                if(loginBtn != null)
                    loginBtn.setEnabled(true);
                if(cancelBtn != null)
                    cancelBtn.setEnabled(true);
            }
        });
    }

    public FaceSmartorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //线程池
        executorService= Executors.newFixedThreadPool(1);
        //摇晃事件
        sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        // The listener receives this fragment so it can report shakes back to it.
        shakeListener = new ShakeListener(this);
        // SENSOR_DELAY_FASTEST asks for accelerometer events at the highest rate the device
        // offers.
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);
        faceSmartorHandler = new EventHandler(this);

        // Init and template loading run off the main thread so they do not block fragment
        // creation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long time = System.currentTimeMillis();
                    // The library is initialised with the cascade file path resolved for the
                    // current activity.
                    FaceSmartor.init(FaceSmartor.getCascadeFilePath(getActivity()));
                    //加载模板
                    File regTemp = new File("/mnt/sdcard/fs.xml");
                    // A missing template is only logged; init still counts as done and the buttons
                    // are still enabled.
                    if(regTemp.exists()){
                        long time2 = System.currentTimeMillis();
                        FaceSmartor.load(regTemp.toString());
                        System.out.println("------------- model load time==" + (System.currentTimeMillis() - time2));
                    } else {
                        LogUtil.debug(TAG, "---------- 注册模板不存在！！！！");
                    }
                    System.out.println("---------- load loadCasecadeFile time = " + (System.currentTimeMillis() - time));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                //初始化完成
                facesmartorInitDone = true;
                updateUI();
            }
        }).start();

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =inflater.inflate(R.layout.fragment_face_smartor, container, false);

        regBtn = view.findViewById(R.id.registerBtn);
        loginBtn = view.findViewById(R.id.loginBtn);
        cancelBtn = view.findViewById(R.id.cancelBtn);

        //进度条
        setProgressValTV((TextView)view.findViewById(R.id.progressValTV));
        setRegisterPB((ProgressBar)view.findViewById(R.id.registerPB));
        //预览
        setPreviewRL((RelativeLayout)view.findViewById(R.id.previewRL));
        //进度
        setProgressFL((FrameLayout)view.findViewById(R.id.progressFL));

        final TextureView textureView = (TextureView)view.findViewById(R.id.previewTv);
        final EditText editText = (EditText)view.findViewById(R.id.regNameEt);
        //注册
        regBtn.setOnClickListener(new RegisterClickListener(this, textureView, editText));
        loginBtn.setOnClickListener(new FacePreviewStartListener(this, textureView));
        //取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preview != null) {
                    // Cancel releases the current preview only if a listener has stored one
                    // through setPreview.
                    preview.destroy2();
                }
            }
        });

        // If init is still running, the init thread calls updateUI when it finishes instead.
        if(facesmartorInitDone){
            updateUI();
        }

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    /**
     * 判断预览是否超时
     */
    public boolean isPreviewTimeOut(){
        // Elapsed time is measured from start_preview_time, which collaborators set through
        // setStart_preview_time.
        System.out.println("------ time==" + (System.currentTimeMillis() - start_preview_time));
        try{
            // For example, 12000 ms into a login gives true (over 10000), but 12000 ms into a
            // register gives false (under 90000); the initial empty flag matches neither and
            // yields true.
            if(operateFlag.equals(FS_LOGIN))
                return (System.currentTimeMillis() - start_preview_time) > PREVIEW_TIMEOUT_LOGIN;
            else if(operateFlag.equals(FS_REGISTER)){
                if((System.currentTimeMillis() - start_preview_time) > PREVIEW_TIMEOUT_REGISTER){
                    System.out.println("------ time register time out");
                    return true;
                }else{
                    return false;
                }
            }
            else
                return true;
        }catch(Exception e){
            // A null operateFlag set via setOperateFlag throws NullPointerException at equals and
            // lands here, returning false.
            e.printStackTrace();
            return false;
        }
    }

    public String getOperateFlag() {
        return operateFlag;
    }

    public void setOperateFlag(String operateFlag) {
        this.operateFlag = operateFlag;
    }

    public long getStart_preview_time() {
        return start_preview_time;
    }

    public void setStart_preview_time(long start_preview_time) {
        this.start_preview_time = start_preview_time;
    }

    public boolean ismShake() {
        return mShake;
    }

    public void setmShake(boolean mShake) {
        this.mShake = mShake;
    }

    public CameraPreview getPreview() {
        return preview;
    }

    public void setPreview(CameraPreview preview) {
        this.preview = preview;
    }

    public RelativeLayout getPreviewRL() {
        return previewRL;
    }

    public void setPreviewRL(RelativeLayout previewRL) {
        this.previewRL = previewRL;
    }

    public FrameLayout getProgressFL() {
        return progressFL;
    }

    public void setProgressFL(FrameLayout progressFL) {
        this.progressFL = progressFL;
    }

    public TextView getProgressValTV() {
        return progressValTV;
    }

    public void setProgressValTV(TextView progressValTV) {
        this.progressValTV = progressValTV;
    }

    public ProgressBar getRegisterPB() {
        return registerPB;
    }

    public void setRegisterPB(ProgressBar registerPB) {
        this.registerPB = registerPB;
    }

    @Override
    public void onDestroy() {
        // The preview is released first, then the accelerometer listener is unregistered, and the
        // executor stops accepting new tasks before super.onDestroy.
        if(preview != null){
            preview.destroy2();
        }

        if(sensorManager != null){
            sensorManager.unregisterListener(shakeListener,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }

        if(executorService != null){
            executorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        LogUtil.debug(TAG, " onStart() is called!");
        // Reads back the number stored by newInstance; it is only logged.
        int num = getArguments().getInt(ARG_SECTION_NUMBER);
        LogUtil.debug(TAG, "num==" + num);
        super.onStart();
    }

    @Override
    public void onPageSelected() {
        // Posts an empty Runnable to the UI thread, so selecting the page changes no state here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
