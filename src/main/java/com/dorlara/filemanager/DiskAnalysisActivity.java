/*
 * Shows how the space under a directory is split among its children, and lets the user open
 * subdirectories and go back. startAnal lists one directory on a background thread. Each plain
 * file's size is posted straight to the handler, and each subdirectory gets a FileStatsCalculator
 * queued on ExecutorProvider that reports through the same handler. The handler turns final
 * reports into FileMeta rows in the adapter. A polling runnable sets finished and restores the UI
 * once ExecutorProvider reports no tasks. pathStack records visited directories so goBack can
 * re-run the previous level, and both ways of navigating refuse to start while a run is active.
 */
package com.dorlara.filemanager;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlara.common.BaseActivity;
import com.dorlara.filemanager.bean.FileMeta;
import com.dorlara.filemanager.view.CoordinateSystem.CoordinateSystem;

import app.device.FileUtils;
import app.log.LogUtil;
import app.task.ExecutorProvider;
import app.task.FileStatsCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adapter.FileListAdapter;

public class DiskAnalysisActivity extends BaseActivity implements FileListAdapter.FileItemClickListener {
    private static String TAG = DiskAnalysisActivity.class.getSimpleName();

    private TextView currentPathText;
    private ProgressBar progressBar;
    private FileListAdapter adapter;
    private TextView maxValueText;
    private CoordinateSystem coordinateSystem ;
    private ImageView goBackImage;
    private ListView analResultListView;
    /**
     * Every calculator that startAnal queues is kept here so that onBackPressed can stop each one.
     */
    private ArrayList<FileStatsCalculator> tasks = new ArrayList<>();
    /**
     * Used as a stack keyed 0..size-1. The starting FileMeta sits at key 0, startAnal pushes at
     * key size(), and goBack removes key size()-1 and then reads the new top.
     */
    private HashMap<Integer,Object> pathStack = new HashMap<>();
    private ExecutorService executor;
    /**
     * False while an analysis is running. The polling runnable or onBackPressed sets it true, and
     * onClick and goBack reset it to false before a new run. It both ends the polling loop and
     * gates navigation.
     */
    private boolean finished = false;
    /**
     * Submitted after each directory listing. It checks once a second whether ExecutorProvider
     * still has tasks. On the first check that finds none, it schedules onAnalysisFinished on the
     * UI thread and sets finished, which ends the loop.
     */
    private Runnable listenerRunnable = new Runnable() {
        @Override
        public void run() {
            while(finished == false){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int n = ExecutorProvider.getInstance().activeCount();
                if(n <= 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAnalysisFinished();
                        }
                    });

                    finished = true;
                }
            }
            LogUtil.debug(TAG, "listenerRunnable ended");
        }
    };

    /**
     * Receives reports from sendFileSize and from each FileStatsCalculator it is handed to; all of
     * them are tagged calculation_filesize_update.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int msgType = msg.what ;
            if(msgType == R.id.calculation_filesize_update ){
                // Only final reports become rows; messages with isEnd false are ignored.
                if(msg.getData().getBoolean("isEnd")) {
                    // A missing isDirectory defaults to true, so reports that omit it are treated
                    // as directories. sendFileSize always sets it to false.
                    boolean isDirectory = msg.getData().getBoolean("isDirectory", true);
                    String path = msg.getData().getString("path");
                    int fileNum = msg.getData().getInt("fileNum", 0);
                    long totalSize = msg.getData().getLong("fileSize");
                    StringBuilder sb = new StringBuilder(FileUtils.formatSize(totalSize));
                    // Directory rows show the formatted size followed, in parentheses, by the
                    // total and item strings around fileNum. Plain files keep only the formatted
                    // size.
                    sb.append("(").append(getBaseContext().getString(R.string.total) + " " + fileNum + " " + getBaseContext().getString(R.string.item) + ")");
                    String sizeStr = FileUtils.formatSize(totalSize);
                    if(isDirectory == true){
                        sizeStr = sb.toString();
                    }
                    FileMeta fileMeta = new FileMeta();
                    // selected doubles as the directory marker that onClick checks before opening
                    // a row. timestamp carries the byte total that becomes the scale when the row
                    // is opened.
                    fileMeta.setSelected(isDirectory);
                    fileMeta.setPath(path);
                    fileMeta.setName(new File(path).getName());
                    fileMeta.setSize(sizeStr);
                    fileMeta.setTimestamp(totalSize);
                    adapter.addItem(fileMeta);
                }
            }
            return true ;
        }
    });

    /**
     * 分析结束
     */
    private void onAnalysisFinished() {
       //隐藏图转
        progressBar.setVisibility(View.INVISIBLE);
       //更改返回图标
        goBackImage.setImageDrawable(getDrawable(R.drawable.arrow_back));
    }

    private void goBack() {
        // A size of 1 means only the starting directory is on the stack, so there is nothing to
        // return to.
        if(pathStack.size()> 1) {
            // Refuses to navigate while a run is active, because calculators from that run keep
            // posting rows into the adapter that startAnal clears.
            if(ExecutorProvider.getInstance().activeCount() > 0 || finished == false) {
                Toast.makeText(DiskAnalysisActivity.this, getString(R.string.wait_a_minute), Toast.LENGTH_LONG).show();
                return;
            }

            finished = false;
            // Pops the current directory; the new top is the level to show.
            pathStack.remove(pathStack.size()-1) ;
            FileMeta preFileMeta = (FileMeta) pathStack.get(pathStack.size()-1) ;
            // At the starting level the scale is the total space of the partition holding that
            // path. Deeper levels reuse the byte total that was stored in that FileMeta's
            // timestamp.
            if(pathStack.size() == 1){
                File root = new File(preFileMeta.getPath()) ;
                maxValueText.setText(FileUtils.formatSize(root.getTotalSpace()));
                adapter.setTotalSize(root.getTotalSpace());
                updateAxis(root.getTotalSpace());
            }else {
                maxValueText.setText(FileUtils.formatSize(preFileMeta.getTimestamp()));
                adapter.setTotalSize(preFileMeta.getTimestamp());
                updateAxis(preFileMeta.getTimestamp());
            }
            currentPathText.setText(preFileMeta.getPath());
            // fromStack true stops startAnal from pushing this entry a second time.
            startAnal(preFileMeta,true);
        }else{
            Toast.makeText(DiskAnalysisActivity.this, getString(R.string.isRootPath), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Relies on formatSize giving a number and a unit separated by one space. A result like "12.5
     * GB" sets the axis maximum to 12.5 and the unit text to "(GB)".
     */
    private void updateAxis(long total) {
        String[] sizesAndUnits = FileUtils.formatSize(total).split(" ");
        coordinateSystem.getAxisX().setLabel("(" + sizesAndUnits[1] + ")");
        coordinateSystem.getAxisX().setMaxValue(Float.valueOf(sizesAndUnits[0]));
        coordinateSystem.invalidate();
    }

    @Override
    public void onBackPressed() {
        // Stops every queued calculator and removes it from the shared ExecutorProvider. Setting
        // finished also ends the polling loop.
        synchronized (tasks) {
            for(int i=0;i<tasks.size();i++){
                FileStatsCalculator task = tasks.get(i) ;
                task.setRunning(false);
                ExecutorProvider.getInstance().remove(task);
            }
            finished = true ;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        synchronized (tasks) {
            finished = true ;
            if(executor != null) executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_disk_analysis);
        setTitle(getString(R.string.title_disk_anal));
        analResultListView = (ListView)findViewById(R.id.analResLV);
        currentPathText = (TextView) findViewById(R.id.currentPathTV);
        progressBar = (ProgressBar)findViewById(R.id.calculatePB);
        maxValueText = (TextView)findViewById(R.id.maxValueTV) ;
        coordinateSystem = (CoordinateSystem)findViewById(R.id.coordinateSystem) ;

        // The initial scale is the external storage's total space, whatever analPath is.
        final long total = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).getTotalSpace();
        maxValueText.setText(FileUtils.formatSize(total));
        updateAxis(total);
        final String analPath = this.getIntent().getStringExtra("analPath");
        currentPathText.setText(analPath);

        goBackImage = (ImageView)findViewById(R.id.goBackIV) ;
        goBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        ArrayList<FileMeta> fileMetas = new ArrayList<>() ;
        // The adapter holds the scale total, which is updated through setTotalSize whenever the
        // level changes.
        adapter = new FileListAdapter(DiskAnalysisActivity.this,R.layout.disk_anal_item,fileMetas,total);
        analResultListView.setAdapter(adapter);
        adapter.setListener(DiskAnalysisActivity.this);

        // The starting FileMeta carries only its path and becomes key 0 of pathStack.
        FileMeta fileMeta = new FileMeta() ;
        fileMeta.setPath(analPath);
        startAnal(fileMeta,false);
    }

    public void startAnal(FileMeta fileMeta,boolean fromStack) {
        final String analPath = fileMeta.getPath() ;
        LogUtil.debug(TAG,"analPath===" + analPath);
        if(fromStack == false){
            pathStack.put(pathStack.size(),fileMeta) ;
        }
        // Drops the old rows before the new listing starts posting.
        adapter.clear();
        showProgress();
        // Listing runs off the UI thread; rows reach the adapter only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File root = new File(analPath);
                File[] files = root.listFiles() ;
                // unreadable or missing directory
                if(files == null) files = new File[0];
                for(File file : files) {
                    // Each subdirectory is sized by its own FileStatsCalculator, and its result
                    // arrives later as a directory row.
                    if(file.isDirectory() == true) {
                        ArrayList<String> analFolder = new ArrayList<>();
                        String path = file.getAbsolutePath();
                        analFolder.add(path);
                        FileStatsCalculator task = new FileStatsCalculator(DiskAnalysisActivity.this,handler, analFolder);
                        synchronized (tasks) {
                            if(finished) break;
                            tasks.add(task);
                            ExecutorProvider.getInstance().execute(task);
                        }
                    }else {
                        // Plain files need no walk, so their length is posted at once with isEnd
                        // true. The 30 ms pause spaces these messages out.
                        sendFileSize(file.length(),true,file.getAbsolutePath());
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // One single-thread executor is created lazily and reused, so the listeners from
                // successive analyses run one after another.
                synchronized (tasks) {
                    if(finished) return;
                    if(executor == null)
                     executor = Executors.newSingleThreadExecutor();

                    // Submitted only after every subdirectory task has been added, so the task count
                    // it polls already includes them.
                    executor.submit(listenerRunnable);
                }
            }
        }).start();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // While a run is active the go-back icon is swapped out; onAnalysisFinished restores the
        // arrow.
        goBackImage.setImageDrawable(getDrawable(R.mipmap.disk_analysis_main_page));
    }

    /**
     * Used for plain files only. isDirectory is always false, so these rows cannot be opened.
     */
    private void sendFileSize(long size, boolean isEnd, String path) {
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putBoolean("isDirectory", false);
        data.putLong("fileSize", size);
        data.putBoolean("isEnd", isEnd);
        data.putString("path", path);
        msg.setData(data);
        msg.what = R.id.calculation_filesize_update;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        final FileMeta fileMeta = (FileMeta)view.getTag() ;
        // Only rows that were created as directories (selected) can be opened.
        if(fileMeta.isSelected() == false) return;

        // Same gate as goBack: no new level while calculators are still counted or the poller has
        // not finished.
        if(ExecutorProvider.getInstance().activeCount() > 0 || finished == false){
            Toast.makeText(DiskAnalysisActivity.this, getString(R.string.wait_a_minute), Toast.LENGTH_LONG).show();
            return;
        }
        finished = false ;

        String absPath = fileMeta.getPath();
        LogUtil.debug(TAG,"absPath==" + absPath);
        currentPathText.setText(absPath);
        // The clicked directory's byte total, carried in timestamp, becomes the new scale for the
        // text, the adapter and the axis.
        maxValueText.setText(FileUtils.formatSize(fileMeta.getTimestamp()));
        adapter.setTotalSize(fileMeta.getTimestamp());
        updateAxis(fileMeta.getTimestamp());
        // fromStack false pushes this directory onto pathStack.
        startAnal(fileMeta,false);
    }
}
