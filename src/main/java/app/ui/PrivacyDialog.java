/*
 * Shows a non-cancelable alert containing the privacy-policy layout, with caller-supplied button
 * labels and listeners. The policy view is resized before the dialog is built. After show(), the
 * dialog window is widened to nearly the full screen width.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorlara.filemanager.R;

import app.device.DensityUtils;

public class PrivacyDialog {
    public static void showPolicyDialog(Context context, String title,
                                 String okStr, DialogInterface.OnClickListener okListener,
                                 String cancelStr, DialogInterface.OnClickListener cancelListener) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A null or empty title leaves the dialog without a title bar.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            // 查看“隐私政策”详细内容
            LayoutInflater privacyLI = LayoutInflater.from(context);
            View contentView = privacyLI.inflate(R.layout.activity_privacy_policy, null);

            View viewPP = contentView.findViewById(R.id.ppFragment);
            int ppHeight = DensityUtils.dpToPx(context, 300);
            // The cast requires ppFragment's parent to be a LinearLayout. The view is then fixed
            // at 300 dp high with 10 dp margins on the left and right.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPP.getLayoutParams();

            // 调整布局
            params.height = ppHeight;
            int marginVal =  DensityUtils.dpToPx(context, 10);
            params.leftMargin = params.rightMargin = marginVal;
            viewPP.setLayoutParams(params);

            builder.setView(contentView);

            // Back and outside taps do nothing, so the dialog closes only through its two buttons.
            builder.setCancelable(false);

            builder.setPositiveButton(okStr, okListener);

            builder.setNegativeButton(cancelStr, cancelListener);

            // Window attributes are changed after show(), once the dialog's window exists.
            AlertDialog dialog = builder.show();

            Window dialogWindow = dialog.getWindow();
            // 调整dialog的背景与屏幕周边宽度一致
            marginVal =  DensityUtils.dpToPx(context, 5);
            int width = DensityUtils.getScreenWidth(context);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is the screen width minus 5 dp. For example, if dpToPx returns 15 on a
            // 1080-pixel-wide screen, the window is 1065 pixels wide.
            lp.width = width - marginVal;
            // verticalMargin is a fraction of the screen height, not a pixel value.
            lp.verticalMargin = 0.003f; // 距离上下屏幕边距
            dialogWindow.setAttributes(lp);
    }
}
