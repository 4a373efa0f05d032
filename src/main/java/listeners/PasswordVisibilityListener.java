/*
 * Shows the password in plain text while the box is checked and masks it otherwise. The cursor is
 * then put after the last character.
 */
package listeners;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * 勾选时明文显示密码，取消勾选时隐藏；光标移到末尾。
 */
public class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    private EditText passwordEdit;

    public PasswordVisibilityListener(EditText passwordEdit) {
        this.passwordEdit = passwordEdit;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // HideReturnsTransformationMethod leaves the text visible; PasswordTransformationMethod
        // masks each character.
        passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Moving the selection to the end keeps the cursor after the last character in either
        // mode.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }
}
