/*
 * Enables a button only while the typed name, after trimming, is non-empty and differs from an
 * existing name. Only onTextChanged does any work; the other two callbacks are empty.
 */
package listeners;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public class NameTextWatcher implements TextWatcher {
    private Button button;
    private String existingName;

    /**
     * The context argument is not stored or used.
     */
    public NameTextWatcher(Context context, String existingName, Button button){
        this.button = button;
        this.existingName= existingName;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 输入的名字非空且与原名不同时按钮才可用
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The comparison is exact and case-sensitive. For example, with existing name "a.txt",
        // typing " a.txt " trims to "a.txt" and disables the button, while "A.txt" enables it.
        if (s!=null&&!s.toString().trim().equals("")&&!s.toString().trim().equals(existingName)){
            button.setEnabled(true);
        }else{
            button.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
