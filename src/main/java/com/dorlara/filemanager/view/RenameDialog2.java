/*
 * Builds a rename prompt whose text field starts with a default name fully selected and focused,
 * with the keyboard raised, and exposes the typed text through getInputText. setDefaultName must
 * come first: it supplies the text and adds the cancel button.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.ui.KeyboardUtils;

import com.dorlara.filemanager.R;

public class RenameDialog2 extends BaseDialog {
    private EditText nameEditText;
    private String defaultName;

    public RenameDialog2(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rename_p2p_device, null);
        nameEditText = (EditText) contentView.findViewById(R.id.newNameET);
        nameEditText.setText(defaultName);
        // Selects the whole name so typing replaces it; a null defaultName fails at length().
        Selection.setSelection(nameEditText.getText(), 0, defaultName.length());
        nameEditText.setFocusable(true);
        nameEditText.setFocusableInTouchMode(true);
        nameEditText.requestFocus();
        KeyboardUtils.showKeyboard(nameEditText);
        return contentView;
    }

    /**
     * Works only after the content view is built, since nameEditText is assigned there.
     */
    public String getInputText() {
        return nameEditText.getText().toString();
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
        setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                markHidden(dialogInterface);
            }
        });
    }
}
