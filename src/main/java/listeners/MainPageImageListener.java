/*
 * Serves the main page list in two roles. As a RecyclerView scroll listener it holds back loaded
 * icons while the list moves and draws them when it settles. As the adapter's callback it opens
 * files, sources and archives, adds access records, starts the ignore-location dialog and removes
 * deleted rows. Icons are matched to their ImageView by a tag equal to the file path and are set
 * through runOnUiThread.
 */
package listeners;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.device.AccessRecords;

import adapter.MainPageListAdapter;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;
import com.dorlara.filemanager.view.FileObserverAddDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainPageImageListener extends RecyclerView.OnScrollListener implements MainPageListAdapter.MainPageCallback {

    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private HashMap<String, ViewGroup> groupCache = new HashMap<>();
    private MainPageFragment fragment;

    public MainPageImageListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Keyed by path, so a newer icon for the same path replaces a pending one.
     */
    private synchronized void cachePendingImage( Bitmap bitmap, String path, ViewGroup docGroup) {
        bitmapCache.put( path, bitmap );
        groupCache.put( path, docGroup );
    }

    @Override
    public void onIconLoaded(Bitmap bitmap, String path, ViewGroup parent) {
        // Only the idle state draws at once; dragging and settling queue the icon until
        // onScrollStateChanged sees idle.
        if( scrollState == RecyclerView.SCROLL_STATE_IDLE ) {
            showImage( bitmap, path, parent );
        }else {
            cachePendingImage( bitmap, path, parent );
        }
    }

    @Override
    public void onPathSelected(String selectedPath) {
        // The dialog is opened on the parent directory of the chosen path, for example
        // /sdcard/Music for /sdcard/Music/a.mp3.
        String parent = new File(selectedPath).getParent();
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        FileObserverAddDialog fad = new FileObserverAddDialog(mainActivity);
        fad.init(mainActivity, parent);
        try {
            fad.showWithTitle(fragment.getActivity().getString(R.string.addIgnoreLocation), R.drawable.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSourceClick(String path, String rootPath) {
        ((MainActivity)fragment.getActivity()).openFileList( path, rootPath );
    }

    @Override
    public void onItemClick(String path, String rootPath) {
        File file = new File( path );
        // The access is recorded before opening, and updateHis at the end then refreshes the
        // history list.
        AccessRecords.addRecord( fragment.getActivity(), file.getAbsolutePath() );
        String fileName = file.getName().toLowerCase();
        // Only names ending in .zip or .rar, compared in lower case, open as a file list;
        // everything else goes to openFile.
        if( fileName.endsWith( ".zip" ) || fileName.endsWith( ".rar" )) {
            ((MainActivity)fragment.getActivity()).openFileList( file.getAbsolutePath(), rootPath );
        } else {
            ((MainActivity)fragment.getActivity()).openFile( new File( path ) );
        }
        //更新历史列表
        fragment.updateHis();
    }

    @Override
    public void onItemDeleted(int position) {
        fragment.deleteListViewItem( position );
    }

    public void showImage(Bitmap bitmap, final String path, final ViewGroup parent) {
        Activity activity = fragment.getActivity();
        if( activity != null ) {
            // Posted with runOnUiThread so the view is touched on the UI thread; nothing happens
            // if the fragment has no activity.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ImageView imageView = (ImageView) parent.findViewWithTag( path );
                    if( imageView != null ) {
                        imageView.setImageBitmap( bitmap );
                        // Resetting the tag means a later lookup by the same path no longer finds
                        // this view.
                        imageView.setTag("");
                    }
                }
            } );
        }
    }

    public synchronized void flushPendingImages() {
        // Without an adapter the pending icons are kept, not dropped, and wait for the next idle
        // state.
        if( fragment.getMainPageAdapter() == null ) {
            return;
        }
        for( Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
            String path = entry.getKey();
            showImage( entry.getValue(), path, groupCache.get(path));
        }
        bitmapCache.clear();
        groupCache.clear();
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        switch ( newState ) {
            case RecyclerView.SCROLL_STATE_SETTLING:
                scrollState = RecyclerView.SCROLL_STATE_SETTLING;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                scrollState = RecyclerView.SCROLL_STATE_IDLE;
                flushPendingImages();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                scrollState = RecyclerView.SCROLL_STATE_DRAGGING;
                break;
        }
    }

}
