/*
 * Stand-in for the device's VideoView playback (part of the host stand-in): Robolectric's ShadowVideoView only records
 * what is asked of it and never plays. Here VideoView's own framework code runs (start, pause, seekTo, positions,
 * stopPlayback, resume, its listeners, the controller and touch handling) on a MediaPlayer that the host prepares
 * (ShadowMediaPlayer's media info for any source). Only openVideo is the host's: a device opens the URI once the
 * view's surface exists, the host has no surface and opens it whenever VideoView asks (a new URI, resume).
 */
package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(VideoView.class)
public class HostVideoViewShadow extends ShadowSurfaceView {
    private static final int PREPARING = 1; // VideoView's STATE_PREPARING

    /** VideoView.openVideo without the surface: the player gets the view's own listeners, as on a device. */
    @Implementation
    protected void openVideo() {
        VideoView view = (VideoView) realView;
        Uri uri = ReflectionHelpers.getField(view, "mUri");
        if (uri == null) return;
        ReflectionHelpers.callInstanceMethod(view, "release", ClassParameter.from(boolean.class, false));
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(ReflectionHelpers.getField(view, "mPreparedListener"));
        player.setOnVideoSizeChangedListener(ReflectionHelpers.getField(view, "mSizeChangedListener"));
        player.setOnCompletionListener(ReflectionHelpers.getField(view, "mCompletionListener"));
        player.setOnErrorListener(ReflectionHelpers.getField(view, "mErrorListener"));
        player.setOnInfoListener(ReflectionHelpers.getField(view, "mInfoListener"));
        player.setOnBufferingUpdateListener(ReflectionHelpers.getField(view, "mBufferingUpdateListener"));
        try {
            player.setDataSource(view.getContext(), uri);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setField(view, "mMediaPlayer", player);
        player.prepareAsync();
        ReflectionHelpers.setField(view, "mCurrentState", PREPARING);
        ReflectionHelpers.callInstanceMethod(view, "attachMediaController");
    }
}
