/*
 * Wraps a VideoView to play a URI with a shared MyMediaController and passes playback events to a
 * single PlaybackCallback. play builds the controller once, links its show and hide events to the
 * callback, and sets the completion and prepared listeners. When the video is prepared, a
 * registered callback takes over starting playback and the stored info and error listeners are
 * attached. Without a callback the video starts and loops on its own. pausePlayback stores the
 * position that resumePlayback seeks back to.
 */
package com.dorlara.filemanager.view.videoView;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

public class VideoPlayer {
    private VideoView videoView;
    private MyMediaController mediaController;
    private int savedPosition = 0; // 暂停时的播放位置
    private static String logTag = VideoPlayer.class.getSimpleName();
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnErrorListener errorListener;
    private PlaybackCallback callback;
    private View placeholderView;

    public VideoPlayer(Activity act, VideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Shows the placeholder view again, when one is set, before telling the callback that playback
     * has finished.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }

            if(callback != null) {
                callback.onCompleted();
            }
        }

    }

    public void play(Uri uri) {
        // The controller is created once per player and reused by later play calls, so its
        // callback link is also set only once.
        if(mediaController == null) {
            mediaController = new MyMediaController(videoView.getContext());
            mediaController.setCallback(new MyMediaController.MediaControllerCallback() {
                @Override
                public void show() {

                    if(callback != null) {
                        callback.onControlsShown();
                    }

                }

                @Override
                public void onHide() {
                    if(callback != null) {
                        callback.onControlsHidden();
                    }
                }
            });
        }
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if(callback != null) {
                    callback.onPrepared(mp);
                    // Info and error listeners are attached only here, on the callback path, so
                    // they must be set before preparation finishes to take effect.
                    if(infoListener != null) {
                        videoView.setOnInfoListener(infoListener);
                    }
                    if(errorListener != null) {
                        videoView.setOnErrorListener(errorListener);
                    }
                } else {
                    mp.start();
                    mp.setLooping(true);
                }
            }
        });
    }

    public void pausePlayback() {
        if (videoView != null) {
            // The position is read before stopPlayback, which releases the player, so that
            // resumePlayback can seek back to it.
            savedPosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
            videoView.pause();
        }
    }

    public void resumePlayback() {
        if (videoView != null) {
            // savedPosition is 0 if pausePlayback was never called, so playback then starts from
            // the beginning.
            videoView.seekTo(savedPosition);
            videoView.start();
            videoView.resume();
        }
    }

    public void setErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setInfoListener(MediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void stop() {
        Log.d(logTag, "stop() is called!");
        // No position is saved here, so a later resumePlayback uses whatever pausePlayback last
        // stored.
        videoView.stopPlayback();
        if (placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When a callback is set, onPrepared receives the MediaPlayer and the player does not start
     * it, so the implementer must start playback.
     */
    public interface PlaybackCallback {
        void onPrepared(MediaPlayer mp);
        void onCompleted();
        void onControlsShown();
        void onControlsHidden();
    }
}
