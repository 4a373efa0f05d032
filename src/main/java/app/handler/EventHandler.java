/*
 * Handles face register and match messages on the UI thread and updates the fragment's views.
 * Register progress, a match or a timeout all end in finishPreview. It destroys the camera
 * preview, hides the preview and progress views, and shows a toast.
 */
package app.handler;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.FaceSmartorFragment;
import com.dorlara.jni.FaceSmartor;

import app.ui.CameraPreview;

/**
 * 人脸注册/登录的界面消息：注册进度、匹配成功、预览超时
 */
public class EventHandler extends Handler {
    /**
     * 注册模板的保存位置，FaceSmartorFragment 启动时从这里加载
     */
    public static final String MODEL_PATH = "/mnt/sdcard/fs.xml";

    /**
     * The handler reads and updates the fragment's views, preview and operate flag directly.
     */
    private final FaceSmartorFragment fragment;

    public EventHandler(FaceSmartorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null activity means the fragment is detached, so the message is dropped before any
        // view is touched.
        if (fragment.getActivity() == null) {
            return;
        }
        if (msg.what == R.id.register_progress_update) {
            int progress = msg.getData().getInt("progressValue");
            fragment.getRegisterPB().setProgress(progress);
            fragment.getProgressValTV().setText(progress + "%");
            // At 100 percent the template is saved to MODEL_PATH before the preview closes.
            if (progress >= 100) {
                FaceSmartor.save(MODEL_PATH);
                finishPreview(R.string.register_ok);
            }
        } else if (msg.what == R.id.match_ok) {
            // 匹配成功的消息可能连续到达多次，只处理第一次
            if (fragment.getPreview() != null) {
                finishPreview(R.string.match_ok);
            }
        } else if (msg.what == R.id.preview_timeout) {
            // The operate flag is read here before finishPreview clears it, so this order decides
            // which timeout text is shown.
            finishPreview(FaceSmartorFragment.FS_REGISTER.equals(fragment.getOperateFlag())
                    ? R.string.register_timeout : R.string.match_timeout);
        }
    }

    /**
     * 关闭相机预览，隐藏预览和进度，提示结果
     */
    private void finishPreview(int messageId) {
        CameraPreview preview = fragment.getPreview();
        if (preview != null) {
            // The preview is destroyed and set to null, which makes later repeated match_ok
            // messages fail the null check above.
            preview.destroy2();
            fragment.setPreview(null);
        }
        fragment.setOperateFlag("");
        fragment.getPreviewRL().setVisibility(View.GONE);
        fragment.getProgressFL().setVisibility(View.GONE);
        Toast.makeText(fragment.getActivity(), fragment.getString(messageId), Toast.LENGTH_LONG).show();
    }
}
