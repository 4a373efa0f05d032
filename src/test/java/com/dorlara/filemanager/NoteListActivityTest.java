/*
 * Drives the notes list activity against real files in a notebook folder under external storage,
 * checking its order, and creating, opening, renaming and deleting notes. Each test writes its
 * files first, sets the launch state and only then builds the activity, so the list loads what is
 * already on disk. The item helper lays the list out again before every read, because rows shift
 * as notes are added, renamed or removed. The positions asserted after each step follow
 * newest-first order by modification time.
 */
package com.dorlara.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlara.common.LaunchState;
import com.dorlara.notelibrary.MarkDownContentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: the notes list, newest first; create, open, rename and delete a note. */
@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {

    /**
     * Returns the text view of the row at an adapter position. The RecyclerView is measured and
     * laid out at 1000x4000 on each call so that view holders for the current data are bound,
     * since findViewHolderForAdapterPosition gives null for rows that were never laid out.
     */
    private static TextView item(RecyclerView flow, int position) {
        flow.measure(0, 0);
        flow.layout(0, 0, 1000, 4000);
        return (TextView) flow.findViewHolderForAdapterPosition(position).itemView.findViewById(com.dorlara.notelibrary.R.id.textView);
    }

    @Test
    public void createOpenRenameDeleteNewestFirst() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "YouYoung/notebook");
        dir.mkdirs();
        File old = new File(dir, "old.md");
        old.createNewFile();
        // A timestamp 1000000 ms after the epoch puts this note below sample.md, which gets the
        // current time when it is copied, so newest-first order is sample.md and then old.md.
        old.setLastModified(1000000L);
        new File(dir, "skip.txt").createNewFile();
        LaunchState.setState(2);
        NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        RecyclerView flow = (RecyclerView) activity.findViewById(com.dorlara.notelibrary.R.id.notesFlow);
        // sample.md is copied from the assets; txt files are not notes.
        assertTrue(new File(dir, "sample.md").isFile());
        // The count is one more than the two .md notes, and it is three again after one note is
        // added and another deleted.
        assertEquals(2 + 1, flow.getAdapter().getItemCount());
        assertEquals("sample.md", item(flow, 0).getText().toString());
        assertEquals("old.md", item(flow, 1).getText().toString());

        activity.findViewById(com.dorlara.notelibrary.R.id.addNoteTV).performClick();
        // Idling the main looper runs the posted work, so the new note is in the list before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String created = item(flow, 0).getText().toString();
        // The name is a timestamp: a four-digit year, then two-digit month and day, an underscore,
        // then two-digit hour, minute and second, ending in .md.
        assertTrue(created, created.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.md"));
        assertTrue(new File(dir, created).isFile());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarkDownContentActivity.class.getName(), open.getComponent().getClassName());
        // The editor gets the note's absolute path as the path query parameter of the uri extra.
        assertEquals(new File(dir, created).getAbsolutePath(), Uri.parse(open.getStringExtra("uri")).getQueryParameter("path"));

        // The new note took position 0, so sample.md moved to 1. A long press on it opens the
        // rename dialog filled with its current name.
        item(flow, 1).performLongClick();
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(com.dorlara.notelibrary.R.id.rename_note);
        assertEquals("sample.md", name.getText().toString());
        name.setText("示例.md");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(dir, "示例.md").isFile());
        assertFalse(new File(dir, "sample.md").exists());
        // After the rename the note stays at position 1, below the newer created note.
        assertEquals("示例.md", item(flow, 1).getText().toString());

        // old.md is now at position 2, and the dialog's neutral button deletes it.
        item(flow, 2).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.exists());
        assertEquals(2 + 1, flow.getAdapter().getItemCount());
    }

    @Test
    public void renamingOntoAnExistingNoteKeepsBoth() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "YouYoung/notebook");
        dir.mkdirs();
        File old = new File(dir, "old.md");
        Files.write(old.toPath(), "# old".getBytes(StandardCharsets.UTF_8));
        old.setLastModified(1000000L);
        LaunchState.setState(2);
        NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        RecyclerView flow = (RecyclerView) activity.findViewById(com.dorlara.notelibrary.R.id.notesFlow);

        // Position 1 is old.md, and it is renamed onto sample.md, which already exists.
        item(flow, 1).performLongClick();
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) rename.findViewById(com.dorlara.notelibrary.R.id.rename_note)).setText("sample.md");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // old.md keeps both its text and its name, and sample.md is still non-empty, so the clash
        // overwrote neither file.
        assertEquals("# old", new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "sample.md").length() > 0);
        assertEquals("old.md", item(flow, 1).getText().toString());
    }
}
