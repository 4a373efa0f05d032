/*
 * Stand-in for the device's VideoView playback (part of the host stand-in): Robolectric's ShadowVideoView records
 * the URI but never prepares it. As a device's VideoView does, a URI given to it is opened in a MediaPlayer (the
 * host answers ShadowMediaPlayer's media info for any source), the app's controller is attached, and when the
 * player is prepared the app's prepared listener gets it and the controller is enabled (a tap on the view then
 * shows or hides the controller, through VideoView's own touch handling).
 */
package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@Implements(VideoView.class)
public class HostVideoViewShadow extends ShadowVideoView {
    private static final int PREPARING = 1, PREPARED = 2; // VideoView's STATE_PREPARING and STATE_PREPARED

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        VideoView view = (VideoView) realView;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(view.getContext(), uri);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        player.setOnPreparedListener(mp -> {
            ReflectionHelpers.setField(view, "mCurrentState", PREPARED);
            if (getOnPreparedListener() != null) getOnPreparedListener().onPrepared(mp);
            MediaController controller = ReflectionHelpers.getField(view, "mMediaController");
            if (controller != null) controller.setEnabled(true);
        });
        ReflectionHelpers.setField(view, "mMediaPlayer", player);
        ReflectionHelpers.setField(view, "mCurrentState", PREPARING);
        ReflectionHelpers.callInstanceMethod(view, "attachMediaController");
        player.prepareAsync();
    }
}
