/*
 * Keeps a button enabled only while the watched text has a non-whitespace character.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * 用于监听输入框是否写入，来使按钮亮起
 */
public class ButtonEnableTextWatcher implements TextWatcher {

    private Button button;

    public ButtonEnableTextWatcher( Button button ) {
        super();
        this.button = button;
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count ) {
        // Checked on every change: null text or text of only spaces, such as "  ", disables the
        // button, and anything else enables it.
        if( s==null || s.toString().trim().equals( "" )) {
            button.setEnabled( false );
        }else {
            button.setEnabled( true );
        }
    }

    @Override
    public void afterTextChanged( Editable s ) {

    }


}
