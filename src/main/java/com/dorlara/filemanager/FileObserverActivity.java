/*
 * Lets the user maintain two path lists, ignored paths and observed paths, which are stored
 * through FileObserverHelper. Only one ListView is visible at a time. switchListView toggles them,
 * and every add or delete goes to whichever list is showing. The add button opens a path picker,
 * and a long press on a row offers to delete it. The helper's boolean result decides whether the
 * adapter changes or a toast is shown. Any successful change sets changed, which becomes RESULT_OK
 * when the user leaves.
 */
package com.dorlara.filemanager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlara.common.BaseActivity;
import com.dorlara.filemanager.view.AppSubTitleView;
import com.dorlara.filemanager.view.FileObserverDeleteDialog;
import com.dorlara.filemanager.view.BaseDialog;
import com.dorlara.filemanager.view.FileSelectDialog;

import listeners.FileObserverSubTitleListener;

import app.ui.TitledActivityDialog;

import app.device.FileObserverHelper;

public class FileObserverActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private ListView ignoreListView;
    private ListView observerListView;
    private Button addButton ;
    private ArrayAdapter ignoreAdapter;
    private ArrayAdapter observerAdapter;
    /**
     * Set by any successful add or remove; read only in onBackPressed to choose the result code.
     */
    private boolean changed = false;

    /**
     * Exposed for code that holds this activity and needs to reach the lists.
     */
    public ListView getIgnoreLocationLV() {
        return ignoreListView;
    }

    public ListView getObserverLocationLV() {
        return observerListView;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller the lists were edited; otherwise the caller gets
        // RESULT_CANCELED.
        if(changed == true) {
            setResult(RESULT_OK);
        }else{
            setResult(RESULT_CANCELED);
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the add button registers this activity as its click listener, so every click here
        // opens the picker.
        selectPath() ;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void selectPath() {
        // The picker starts at the external storage root.
        FileSelectDialog selectDialog = new TitledActivityDialog(this, Environment.getExternalStorageDirectory().getPath());
        selectDialog.setSelectCallback(new FileSelectDialog.FileSelectCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSelected(String path) {
                // The visible list decides the target: the ignored list while ignoreListView is
                // showing, the observed list otherwise.
                if(ignoreListView.getVisibility() == View.VISIBLE) {
                    // The adapter is updated only when the helper returns true; false is reported
                    // to the user as an existing item.
                    if(FileObserverHelper.addIgnoredPath(getBaseContext(),path) == true){
                        ignoreAdapter.add(path);
                        ignoreAdapter.notifyDataSetChanged();
                        changed = true ;
                    }else{
                        showToastLong(getString(R.string.item_existed));
                    }

                }else{
                    if(FileObserverHelper.addObservedPath(getBaseContext(),path) == true) {
                        observerAdapter.add(path);
                        observerAdapter.notifyDataSetChanged();
                        changed = true ;
                    }else{
                        showToastLong(getString(R.string.item_existed));
                    }
                }
            }
        });
        selectDialog.show3();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Casts the row view to TextView, so each observer_file_item row must be one; its text is
        // the path to delete.
        final String path = ((TextView) view).getText().toString();
        FileObserverDeleteDialog observerDeleteDialog = new FileObserverDeleteDialog(this) ;
        observerDeleteDialog.setPath(path);
        observerDeleteDialog.setPositiveButton(getString(R.string.commit), new BaseDialog.PositiveClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As when adding, the visible list decides which helper method runs.
                if(ignoreListView.getVisibility() == View.VISIBLE) {
                    if(FileObserverHelper.removeIgnoredPath(getBaseContext(),path)){
                        ignoreAdapter.remove(path);
                        ignoreAdapter.notifyDataSetChanged();
                        changed = true;
                    }else {
                        showToastLong(getString(R.string.can_not_delete_path));
                    }
                }else{
                    if(FileObserverHelper.removeObservedPath(getBaseContext(),path)) {
                        observerAdapter.remove(path);
                        observerAdapter.notifyDataSetChanged();
                        changed = true;
                    }else {
                        showToastLong(getString(R.string.can_not_delete_path));
                    }
                }
            }
        });
        // If showing the dialog throws, the exception is only printed and nothing is deleted.
        try {
            observerDeleteDialog.showWithTitle(getString(R.string.delete_observer_path), R.drawable.ic_launcher);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Returning true consumes the long press.
        return true;
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_file_observer);
        setTitle(getString(R.string.title_set_observer_file));
        ignoreListView = (ListView) findViewById(R.id.ignoreLocationLV);
        observerListView = (ListView) findViewById(R.id.observerLocationLV);
        addButton = (Button) findViewById(R.id.addBtn);
        addButton.setOnClickListener(this);

        AppSubTitleView subTitleView = (AppSubTitleView)findViewById(R.id.titleLL) ;
        // Title order matches the lists: ignored paths first, then observed paths.
        subTitleView.setTitles(new String[]{getString(R.string.ignore_path),getString(R.string.observer_path)});
        subTitleView.setAppSubTitleViewCallback(new FileObserverSubTitleListener(this));

        // Both adapters are filled once from the helper's stored lists. Later edits update the
        // helper first and then the adapter.
        ignoreAdapter = new ArrayAdapter(this,R.layout.observer_file_item,FileObserverHelper.getIgnoredPaths(this));
        ignoreListView.setAdapter(ignoreAdapter);
        ignoreListView.setOnItemLongClickListener(this);

        observerAdapter = new ArrayAdapter(this,R.layout.observer_file_item,FileObserverHelper.getObservedPaths(this));
        observerListView.setAdapter(observerAdapter);
        observerListView.setOnItemLongClickListener(this) ;
    }


    /**
     * Flips which list is showing, and with it the target of later adds and deletes. The add
     * button's animation marks the switch.
     */
    public void switchListView() {
        //带点动画效果吧
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.scale_add_btn_anim) ;
        addButton.startAnimation(animation);

        if(ignoreListView.getVisibility() == View.VISIBLE){
            ignoreListView.setVisibility(View.GONE);
            observerListView.setVisibility(View.VISIBLE);
        }else{
            ignoreListView.setVisibility(View.VISIBLE);
            observerListView.setVisibility(View.GONE);
        }
    }
}
