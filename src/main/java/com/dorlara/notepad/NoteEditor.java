/*
 * Opens a text note from an Intent, loads it off the main thread and shows it in a ruled text
 * field that switches between read-only and editable. setUpViewAndData reads the Intent action to
 * choose the mode and the note URI, then builds the views. onResume sets the title and starts a
 * thread that checks the size, detects the charset, decodes the text and passes it to the UI
 * thread through showContent. Save writes the text back and returns to read-only, and onPause
 * writes it again in edit and insert modes. onResume and the menu handlers read noteUri without a
 * null check, so setUpViewAndData must have set it.
 */
package com.dorlara.notepad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlara.common.CustomActivity;
import com.dorlara.filemanager.R;

import app.ui.KeyboardUtils;
import app.ui.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.log.LogUtil;

import app.provider.FileUriHelper;

import app.device.FileUtils;

import storage.StorageUtils;

import charset.CharsetDetector;

public class NoteEditor extends CustomActivity {

    // Modes the editor can be opened in
    private static final class Mode {
        static final int EDIT = 0;
        static final int INSERT = 1;
        static final int VIEW = 2;
    }

    /**
     * Starts as VIEW and is replaced from the Intent action in setUpViewAndData; ACTION_PASTE goes
     * through INSERT first and ends up as EDIT.
     */
    private int mode = Mode.VIEW;

    private LinedEditText editor;
    private RelativeLayout loadingLayout;
    private Uri noteUri;
    // Set once showContent has put the loaded text into the field; onPause writes only after that.
    private boolean loaded = false;

    /**
     * Posts a long toast through runOnUiThread so the loader thread in onResume can call it.
     */
    private void showMessage(final String msg, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ToastHelper().showLong(NoteEditor.this, msg);
            }
        });
    }

    /**
     * Called from the loader thread, so the view changes are posted to the UI thread; it hides the
     * loading overlay and sets the text with setTextKeepState so the cursor position is kept.
     */
    private void showContent(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                editor.setTextKeepState(content);
                loaded = true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("NoteEditor", "----------- onCreate(Bundle savedInstanceState) is called!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.editor_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The title is the file name from the URI path, used for both the edit and the view title
        // formats.
        final String title = FileUtils.getFileName(noteUri.getPath());
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Switching to edit enables focus, shows the keyboard and puts the cursor at the
                // end of the text.
                editor.setEditable(true);
                setTitle(String.format(getString(R.string.title_edit), title));
                break;
            case R.id.menu_save:

                String text = editor.getText().toString();
                LogUtil.debug("NoteEditor", "mUri==" + noteUri);
                // The save target is chosen three ways: a URI with no resolvable file path is
                // written through the URI, a file on external storage goes through StorageUtils,
                // and any other path is written directly with FileUtils.
                String filePath = FileUriHelper.getPath(getBaseContext(), noteUri);
                if(TextUtils.isEmpty(filePath)){
                    // No file path, write through the URI
                    FileUtils.writeToUri(getBaseContext(),noteUri,text);
                }else {
                    File f = new File(filePath);
                    if (StorageUtils.isExternalStorageFile(getBaseContext(),f)) {
                        StorageUtils.writeText(getBaseContext(),f,text);
                    } else {
                        FileUtils.writeToFile(filePath, text, false);
                    }
                }
                // After saving, the field goes back to read-only and the title back to the view
                // format, so Edit must be chosen again for further changes.
                editor.setEditable(false);
                setTitle(String.format(getString(R.string.title_view), title));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The length decides the write below: when the activity is finishing and the field is
        // empty, nothing is written, so closing an empty note leaves the file untouched.
        final int length = editor.getText().toString().length();

        // Write the text back unless the activity is finishing with empty content, and never before
        // the text has been loaded (the empty field would truncate the note)
        if (loaded && (!isFinishing() || length != 0)) {
            // VIEW mode writes nothing here; EDIT and INSERT both write the whole current text to
            // noteUri, through the content resolver for a content URI (as INSERT's always is).
            if (mode == Mode.EDIT) {
                if ("content".equals(noteUri.getScheme())) {
                    FileUtils.writeToUri(getBaseContext(),noteUri,editor.getText().toString());
                } else {
                    FileUtils.writeToFile(noteUri.getPath(),editor.getText().toString(),false);
                }
            }else if(mode==Mode.INSERT){
                FileUtils.writeToUri(getBaseContext(),noteUri,editor.getText().toString());
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug("NoteEditor", "------------- onResume() is called!");
        LogUtil.debug("NoteEditor", "mUri==" + noteUri + ",mUri.getPath()==" + noteUri.getPath());

        // Only the title depends on the mode; the text is reloaded on every resume in all modes.
        switch (mode) {
            case Mode.EDIT:
            case Mode.VIEW:
                final String title = FileUtils.getFileName(noteUri.getPath());
                // EDIT and VIEW share a title built from the file name and differ only in the
                // format string.
                setTitle(String.format(getResources().getString(mode == Mode.EDIT?R.string.title_edit:R.string.title_view), title));
                break;
            case Mode.INSERT:
                setTitle(getText(R.string.title_create));
                break;
        }

        // Reading runs on a background thread, and all view updates go through showContent or
        // showMessage, which post to the UI thread.
        new Thread(new Runnable() {//创建一个线程
            @Override
            public void run() {
                InputStream is = null;
                try {
                    long size=0l;
                    // From Android N on, the URI is opened through the content resolver and its
                    // size comes from FileUriHelper; on older versions the URI path is treated as
                    // a plain file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        is = NoteEditor.this.getApplicationContext().getContentResolver().openInputStream(noteUri);
                        size = FileUriHelper.getSize(getBaseContext(),noteUri);
                    } else {
                        File file = new File(noteUri.getPath());
                        size = file.length();
                        is = new FileInputStream(file);
                    }
                    String result = "";
                    // The limit is 10 * 1024 * 1024 = 10485760 bytes, so a 12 MB note shows the
                    // over-size message and finishes the activity without decoding anything.
                    if(size>10*1024*1024) {
                        final String msg = getString(R.string.note_over_size);
                        // The "$" placeholder in the string resource is replaced by the limit in
                        // megabytes.
                        showMessage(msg.replace("$","10"),1);
                        finish();
                    }else {
                        // The charset is detected from the URI itself, separately from the stream
                        // that is already open.
                        String charset = CharsetDetector.detect(getApplicationContext(), noteUri);
                        if (charset != null) {
                            LogUtil.debug("NoteEditor", "Detected encoding = " + charset);
                        } else {
                            LogUtil.debug("NoteEditor", "No encoding detected");
                        }
                        // If nothing is detected, the text is read as UTF-8.
                        if(charset==null){
                            charset = "UTF-8";
                        }
                        // A detected windows-1252, matched case-insensitively, is read as gb2312
                        // instead.
                        if(charset.toLowerCase().equals("windows-1252")){
                            charset = "gb2312";
                        }
                        result = FileUtils.readText(is,charset);
                        showContent(result);
                    }
                }catch(Exception e){
                    // Any failure while opening or reading is logged and shown, and the activity
                    // finishes without reaching showContent.
                    LogUtil.error("NoteEditor", "---------- err ---");
                    LogUtil.exception("NoteEditor",e);
                    showMessage(e.toString(),1);
                    finish();
                }finally {
                    // The stream is closed on every path, including the over-size case that never
                    // reads from it.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Determines the mode and the note URI from the incoming Intent and sets up the views.
     */
    @Override
    protected void setUpViewAndData() {
        final Intent intent = getIntent();

        final String action = intent.getAction();

        // A null action is mapped to the empty string, so the switch falls to the default case and
        // the activity finishes.
        switch (action != null ? action : "") {
            case Intent.ACTION_EDIT:
                this.mode = Mode.EDIT;
                noteUri = intent.getData();
                break;
            case Intent.ACTION_VIEW:
                this.mode = Mode.VIEW;
                this.noteUri = intent.getData();
                break;
            // This action takes the note from the "path" extra, which may be a String file path
            // (wrapped with Uri.fromFile) or a Uri; any other type leaves noteUri unchanged.
            case "com.dorlara.notepad.action.EDIT_TEXT":
                this.mode = Mode.EDIT;
                Bundle extras = intent.getExtras();
                Object filePath = extras.get("path");
                if (filePath instanceof String) {
                    this.noteUri = Uri.fromFile(new File((String)filePath));
                } else if (filePath instanceof Uri) {
                    this.noteUri = (Uri) filePath;
                }
                break;
            case Intent.ACTION_INSERT:
            case Intent.ACTION_PASTE:
                this.mode = Mode.INSERT;
                // Insert creates a new entry in the provider at the Intent's data URI; on success
                // the new URI goes back to the caller as the action of the result Intent.
                noteUri = getContentResolver().insert(intent.getData(), null);
                if (noteUri == null) {
                    Log.e("NoteEditor", "Failed to insert new note into " + getIntent().getData());
                    finish();
                    // Returning here skips setContentView, so editor and loadingLayout are never
                    // assigned.
                    return;
                } else {
                    setResult(RESULT_OK, (new Intent()).setAction(noteUri.toString()));
                    break;
                }
            default:
                Log.e("NoteEditor", "Unknown action, exiting");
                finish();
                return;
        }
        LogUtil.debug("NoteEditor", "mUri==" + this.noteUri);
        // Paste is first handled as an insert to get a new URI, then switched to EDIT so the field
        // opens editable.
        if (Intent.ACTION_PASTE.equals(action)) {
            this.mode = Mode.EDIT;
        }
        setContentView(R.layout.note_editor);

        editor = (LinedEditText) findViewById(R.id.note);
        // Every mode starts read-only and only EDIT is made editable, so VIEW and INSERT need the
        // Edit menu item before typing.
        editor.setEditable(false);
        if(mode==Mode.EDIT){
            editor.setEditable(true);
        }
        loadingLayout = (RelativeLayout) findViewById(R.id.noteLoadingRL);
    }

    // Text field that rules each line and can be switched between read-only and editable
    public static class LinedEditText extends AppCompatEditText {
        /**
         * bounds and paint are created once in the constructor and reused on every draw, so onDraw
         * allocates nothing.
         */
        private Rect bounds;
        private Paint paint;
        /**
         * Kept so the keyboard can be hidden when editing is turned off.
         */
        private Context context;

        public LinedEditText(Context context,AttributeSet attrs)
        {
            super(context, attrs);
            this.context = context;
            bounds = new Rect();
            paint = new Paint();

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0x800000FF);
            setNestedScrollingEnabled(false);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {

            // One rule is drawn per laid-out line, including each wrapped line, so the ruling
            // extends only as far as the text.
            int count = getLineCount();
            Rect r = bounds;


            Paint p = paint;


            for (int i = 0; i < count; i++)
            {
                // getLineBounds fills r with the line's rectangle and returns its baseline; the
                // rule is drawn one pixel below it, from r.left to r.right.
                int baseline = getLineBounds(i, r);

                canvas.drawLine(r.left, baseline + 1, r.right,
                        baseline + 1, p);
            }

            // The rules are drawn before super.onDraw so the text is painted on top of them.
            super.onDraw(canvas);
        }
        public void setEditable(boolean editable){
            Log.d("NoteEditor","---setEditable(boolean editable) is called!editable=="+editable);

            if(editable){
                setLongClickable(true);
                setFocusableInTouchMode(true);
                setFocusable(true);
                requestFocus();
                KeyboardUtils.showKeyboard(this);
                // Moves the cursor to the end of the text when editing starts.
                setSelection(getText().length());
            }else{
                setFocusable(false);
                setFocusableInTouchMode(false);
                setLongClickable(false);
                KeyboardUtils.hideKeyboard(context, this);
            }
        }

    }

}
