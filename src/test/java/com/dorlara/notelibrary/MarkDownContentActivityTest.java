package com.dorlara.notelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: a note opened in the Markdown view is edited and saved back (the page calls android.saveContent). */
@RunWith(RobolectricTestRunner.class)
public class MarkDownContentActivityTest {

    @Test
    public void savedTextIsWrittenOnlyWhenItChanged() throws Exception {
        File note = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "a.md");
        Files.write(note.toPath(), "# old".getBytes(StandardCharsets.UTF_8));
        String url = "file:///android_asset/notebook_release_v1.0.3/index.html?path=" + note.getAbsolutePath() + "&isAutoTitle=null";
        MarkDownContentActivity activity = Robolectric.buildActivity(MarkDownContentActivity.class,
                new Intent().putExtra("uri", url)).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("a.md", activity.getTitle().toString());

        activity.saveContent("# 新内容", "true");
        assertEquals("# 新内容", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
        assertEquals("true", SettingsUtils.getSetting(activity, "isAutoTitle"));

        // The same text again leaves the file alone.
        note.setLastModified(1000000L);
        activity.saveContent("# 新内容", "true");
        assertEquals(1000000L, note.lastModified());
    }

    @Test
    public void savingANoteWhoseFileIsGoneWritesIt() throws Exception {
        File note = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone.md");
        String url = "file:///android_asset/notebook_release_v1.0.3/index.html?path=" + note.getAbsolutePath() + "&isAutoTitle=null";
        MarkDownContentActivity activity = Robolectric.buildActivity(MarkDownContentActivity.class,
                new Intent().putExtra("uri", url)).setup().get();
        activity.saveContent("# 新笔记", null);
        assertEquals("# 新笔记", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedSaveIsWrittenWhenTheSameTextComesAgain() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "book");
        File note = new File(dir, "b.md");
        String url = "file:///android_asset/notebook_release_v1.0.3/index.html?path=" + note.getAbsolutePath() + "&isAutoTitle=null";
        MarkDownContentActivity activity = Robolectric.buildActivity(MarkDownContentActivity.class,
                new Intent().putExtra("uri", url)).setup().get();
        activity.saveContent("# 草稿", null);   // the folder is not there: the write fails
        dir.mkdirs();
        activity.saveContent("# 草稿", null);
        assertEquals("# 草稿", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
    }
}
