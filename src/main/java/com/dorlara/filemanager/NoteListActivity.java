/*
 * Shows the note list layout under the note title string when the base class asks for view setup.
 */
package com.dorlara.filemanager;

import com.dorlara.common.CustomActivity;

public class NoteListActivity extends CustomActivity {
    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_note_list);
        setTitle(getResources().getString(R.string.note_title));
    }
}
