/*
 * Starts the camera preview for a face login when clicked. It shows the preview layout, stamps the
 * start time, sets the FS_LOGIN operation flag and hands a new CameraPreview to both the fragment
 * and the texture view.
 */
package listeners;

import android.view.TextureView;
import android.view.View;

import app.ui.CameraPreview;

import com.dorlara.filemanager.fragment.FaceSmartorFragment;

public class FacePreviewStartListener implements View.OnClickListener {

    private FaceSmartorFragment fragment;
    private TextureView textureView;

    public FacePreviewStartListener(FaceSmartorFragment fragment, TextureView textureView) {
        this.fragment = fragment;
        this.textureView = textureView;
    }

    @Override
    public void onClick(View v) {
        CameraPreview cameraPreview;
        fragment.getPreviewRL().setVisibility( View.VISIBLE );
        fragment.setStart_preview_time( System.currentTimeMillis() );
        fragment.setOperateFlag( "FS_LOGIN" );
        cameraPreview = new CameraPreview( fragment, textureView );
        fragment.setPreview(cameraPreview);
        textureView.setSurfaceTextureListener( cameraPreview );
        // The available callback is only sent when the surface becomes available, so if it already
        // is, the callback is called here directly with the current size.
        if ( textureView.isAvailable() ) {
            cameraPreview.onSurfaceTextureAvailable( textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight() );
        }
    }
}
