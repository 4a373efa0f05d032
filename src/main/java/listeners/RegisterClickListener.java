/*
 * Starts face registration when a name has been entered: it shows the preview and progress views,
 * marks the fragment for registration and attaches a new CameraPreview to the texture view.
 */
package listeners;

import android.text.Editable;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.FaceSmartorFragment;

import app.ui.CameraPreview;

/**
 * 注册按钮点击事件
 */
public class RegisterClickListener implements View.OnClickListener {

    private FaceSmartorFragment fragment;
    private TextureView textureView;
    private EditText nameInput;

    public RegisterClickListener(FaceSmartorFragment fragment, TextureView textureView, EditText nameInput) {
        this.fragment = fragment;
        this.textureView = textureView;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(View view) {
        Editable e = nameInput.getText();
        String regName = e.toString();
        System.out.println("-------------- regName=" + regName);
        MainActivity activity = (MainActivity) fragment.getActivity();
        // Only the exact empty string is rejected; a name made only of spaces passes.
        if (!regName.equals("")) {
            fragment.getPreviewRL().setVisibility(View.VISIBLE);
            fragment.getProgressFL().setVisibility(View.VISIBLE);
            // The preview start time is stored on the fragment before the camera opens.
            fragment.setStart_preview_time(System.currentTimeMillis());
            // This flag sends each camera frame into FaceFrameListener's detection and training
            // path.
            fragment.setOperateFlag("FS_REGISTER");
            CameraPreview camera = new CameraPreview(fragment, textureView);
            fragment.setPreview(camera);
            textureView.setSurfaceTextureListener(camera);
            // If the surface texture already exists, setting the listener will not trigger
            // onSurfaceTextureAvailable, so it is called directly here.
            if (textureView.isAvailable()) {
                camera.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
            }
        } else {
            activity.showToastLong(activity.getString(R.string.regNameNull));
        }
    }
}
