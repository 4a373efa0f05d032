package com.dorlara.notepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Job 7: a text file opened for editing (as the file browser's "new file" does): shown, edited, saved. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
    private static final String GBK_TEXT = "这是一个用国标码保存的中文文本文件，编辑器应当能够正确识别它的编码并显示出来。第二行文字也是中文。";

    private Intent edit(File f) {
        return new Intent("com.dorlara.notepad.action.EDIT_TEXT").putExtra("path", f.getAbsolutePath());
    }

    @Test
    public void gbkTextIsShownEditedAndSaved() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "note.txt");
        Files.write(f.toPath(), GBK_TEXT.getBytes(Charset.forName("GBK")));
        LaunchState.setState(2);
        NoteEditor activity = Robolectric.buildActivity(NoteEditor.class, edit(f)).setup().get();
        View loading = activity.findViewById(R.id.noteLoadingRL);
        for (int i = 0; i < 100 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EditText editor = (EditText) activity.findViewById(R.id.note);
        assertEquals(GBK_TEXT, editor.getText().toString());
        assertEquals("编辑 note.txt", activity.getTitle().toString());

        editor.setText("新的内容");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals("新的内容", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        assertEquals("查看 note.txt", activity.getTitle().toString());
    }

    @Test
    public void pauseBeforeTheTextIsLoadedKeepsTheFile() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "keep.txt");
        Files.write(f.toPath(), "keep me".getBytes(StandardCharsets.UTF_8));
        LaunchState.setState(2);
        ActivityController<NoteEditor> controller = Robolectric.buildActivity(NoteEditor.class, edit(f)).create().start();
        controller.pause();
        assertEquals("keep me", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }
}
