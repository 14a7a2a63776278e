/*
 * A Media3 listener that passes playback events to PlayerActivity. Four callbacks do work and the
 * rest are empty. A change in playing state refreshes the play button, and the first rendered
 * frame sets the video view's resize mode. A playback state change shows or hides the loading bar,
 * resets the retry counter when the player is ready and handles the end of content. Errors run a
 * retry sequence that counts attempts in the activity's attempts field, which only the ready state
 * sets back to zero.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Player.Events;
import androidx.media3.common.Player.Listener;
import androidx.media3.common.Player.PositionInfo;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.Player.Commands;
import tasks.PositionedRunnable;
import androidx.media3.common.text.CueGroup;
import androidx.media3.ui.PlayerView;

import java.util.List;

public final class PlayerEventListener implements Listener
{
    /**
     * The activity whose views and fields these callbacks read and change.
     */
    public final PlayerActivity player;

    public PlayerEventListener(PlayerActivity player)
    {
        this.player = player;
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error)
    {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted)
    {
    }

    @Override
    public final void onVolumeChanged(float volume)
    {
    }

    @Override
    public final void onIsLoadingChanged(boolean loading)
    {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters params)
    {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height)
    {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode)
    {
    }

    @Override
    public final void onTracksChanged(Tracks tracks)
    {
    }

    @Override
    public final void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason)
    {
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying)
    {
        this.player.updatePlayButton();
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason)
    {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason)
    {
    }

    @Override
    public final void onEvents(Player player, Events events)
    {
    }

    @Override
    public final void onAvailableCommandsChanged(Commands commands)
    {
    }

    @Override
    public final void onPlaybackStateChanged(int state)
    {
        PlayerActivity activity = this.player;
        View loadingBar = activity.loadingBar;
        // The loading bar is shown only while buffering and hidden otherwise.
        loadingBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        if (state == Player.STATE_READY)
        {
            // Reaching the ready state resets the retry count, so a later error starts the retry sequence
            // from the beginning.
            activity.attempts = 0;
        }

        if (state == Player.STATE_ENDED)
        {
            // Progress is saved before deciding whether to go on to the next episode or close.
            activity.saveProgress(true);
            // A finished episode moves on to the next one when there is one
            if (Intrinsics.areEqual(activity.contentType, "serie"))
            {
                Episode next = activity.getEpisodeAtOffset(1);
                if (next != null)
                {
                    activity.showNextEpisodeOverlay(next, true);
                    return;
                }
            }

            // Live content never closes on ended. Every other type finishes the activity,
            // including a series that has no next episode.
            if (!Intrinsics.areEqual(activity.contentType, "live"))
            {
                activity.finish();
            }
        }
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean enabled)
    {
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId)
    {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata metadata)
    {
    }

    @Override
    public final void onRenderedFirstFrame()
    {
        PlayerView videoView = this.player.videoView;
        // The resize mode is set only once the first frame has rendered.
        videoView.setResizeMode(3);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean enabled)
    {
    }

    @Override
    public final void onCues(CueGroup cueGroup)
    {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize)
    {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo)
    {
    }

    @Override
    public final void onCues(List cues)
    {
    }

    @Override
    public final void onPlayerError(PlaybackException error)
    {
        PlayerActivity activity = this.player;
        ExoPlayer controller = activity.player;
        // Without an ExoPlayer there is nothing to retry, so the error is ignored.
        if (controller == null)
        {
            return;
        }
        else if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW)
        {
            // When playback falls behind the live window, it jumps to the default position and
            // prepares again without counting an attempt.
            controller.seekToDefaultPosition();
            controller.prepare();
        }
        else
        {
            ++activity.attempts;
            long position;
            // Live streams have no position to resume, so they pass -1. Other content records the
            // current position for the retry.
            if (Intrinsics.areEqual(activity.contentType, "live"))
            {
                position = -1L;
            }
            else
            {
                position = controller.getCurrentPosition();
            }

            // Live streams retry with a growing delay, switching format on the second try
            if (Intrinsics.areEqual(activity.contentType, "live"))
            {
                // Trace of the live delays: attempt 1 waits 1500, attempt 2 switches useAltFormat
                // and waits 3000, and attempts 3 and 4 wait 4500 and 6000. From attempt 5 on, the
                // shared branch below shows the error, because attempts is then above 2.
                int liveAttempts = activity.attempts;
                if (liveAttempts <= 4)
                {
                    if (liveAttempts == 2)
                    {
                        activity.useAltFormat = !activity.useAltFormat;
                    }

                    HttpHelper.postDelayed(liveAttempts * 1500L, new PlayerRunnable(activity, 3));
                    return;
                }
            }

            // For content that is not live, attempt 1 retries after 1500 at the saved position.
            // Attempt 2 runs a background DnsSyncTask whose callback carries the position. Attempt
            // 3 and later show the error.
            int attempts = activity.attempts;
            if (attempts == 2)
            {
                PlaybackResultCallback callback = new PlaybackResultCallback(activity, position);
                HttpHelper.runInBackground(new DnsSyncTask(callback, 1));
            }
            else if (attempts < 2)
            {
                HttpHelper.postDelayed(1500L, new PositionedRunnable(1, position, activity));
            }
            else
            {
                activity.showError();
            }
        }
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason)
    {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason)
    {
    }
}
