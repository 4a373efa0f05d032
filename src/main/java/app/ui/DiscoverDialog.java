/*
 * Dialog whose content is the inflated p2p_discover_view layout; showMessage puts text into its
 * message view and plays scale_anim on it.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.BaseDialog;

import app.log.LogUtil;

public class DiscoverDialog extends BaseDialog {

    private static String tag = "h1.b";
    private TextView messageView;

    public DiscoverDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.p2p_discover_view, null);
        // messageView is assigned only here, so showMessage depends on this method having run
        // first.
        messageView = (TextView) contentView.findViewById(R.id.discoverMsgTV);

        // The user can dismiss the dialog with back or an outside tap.
        setCancelable(true);

        return contentView;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showMessage(final String msg) {
        LogUtil.debug(tag, "msg=" + msg);
        messageView.setText(msg);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.scale_anim);
        messageView.startAnimation(animation);
    }
}
