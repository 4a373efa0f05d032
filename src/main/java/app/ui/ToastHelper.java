/*
 * Builds and shows toasts through one reused Toast instance, restyled with white text on the
 * toast_selector background.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlara.filemanager.R;

public class ToastHelper {
    private Toast toast;
    private LinearLayout toastLayout;

    /**
     * @param duration 0 表示短时间显示，其它值表示长时间显示
     */
    private ToastHelper createToast(Context context, String s, int duration) {
        ToastHelper tm;
        // Toast.LENGTH_SHORT is 0, so showShort's 0 takes the short branch; showLong's 1, or any
        // other value, gives a long toast.
        if (duration == Toast.LENGTH_SHORT) {
            tm = makeShortToast(context, s);
        } else {
            tm = makeLongToast(context, s);
        }

        // Styling is applied on every call, because a newly created toast starts with the default
        // look.
        tm.setStyle(context.getResources().getColor(R.color.white), context.getResources()
                .getDrawable(R.drawable.toast_selector));

        return tm;
    }

    public ToastHelper setStyle(int textColor, Drawable textBKG) {
        View v = toast.getView();
        // When the toast has no view, styling is skipped. Otherwise the platform's
        // android.R.id.message text view is recoloured.
        if (v != null) {
            TextView message = (TextView) v.findViewById(android.R.id.message);
            message.setTextColor(textColor);
            v.setBackground(textBKG);
        }
        return this;
    }

    public ToastHelper show() {
        toast.show();
        return this;
    }

    public void showLong(Context context, String s) {
        createToast(context, s, 1).show();
    }

    public void showShort(Context context, String s) {
        createToast(context, s, 0).show();
    }

    public ToastHelper makeLongToast(Context context, CharSequence text) {
        // A new Toast is made when none exists yet or when toastLayout has more than one child.
        // Otherwise the existing toast's text and duration are updated in place.
        if (toast == null ||
                (toastLayout != null && toastLayout.getChildCount() > 1)) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toastLayout = null;
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }

        return this;
    }

    public ToastHelper makeShortToast(Context context, CharSequence text) {
        if (toast == null ||
                (toastLayout != null && toastLayout.getChildCount() > 1)) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toastLayout = null;
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        return this;
    }
}
