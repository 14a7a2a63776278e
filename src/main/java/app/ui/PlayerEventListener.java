package app.ui;

import android.view.View;

import com.dalvolix.app.PlayerActivity;

import checks.Intrinsics;
import media.DeviceInfoData;
import media.MediaEntry;
import media.MediaMetadataInfo;
import media.PlaybackError;
import media.PlaybackParams;
import media.PlayerCommands;
import media.PlayerEvents;
import media.PlayerListener;
import media.PositionInfo;
import media.TimelineInfo;
import media.TrackInfo;
import media.VideoSizeInfo;
import playback.PlayerController;
import tasks.PositionedRunnable;
import text.CueSet;
import widgets.PlayerSurfaceView;

import java.util.List;

public final class PlayerEventListener implements PlayerListener
{
    public final PlayerActivity player;

    public PlayerEventListener(PlayerActivity player)
    {
        this.player = player;
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackError error)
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
    public final void onLoadingChanged(boolean loading)
    {
    }

    @Override
    public final void onPlaybackParamsChanged(PlaybackParams params)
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
    public final void onTracksChanged(TrackInfo tracks)
    {
    }

    @Override
    public final void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition)
    {
    }

    @Override
    public final void onPlayingChanged(boolean playWhenReady)
    {
        int zeroValue = PlayerActivity.ZERO_VALUE;
        this.player.updatePlayButton();
    }

    @Override
    public final void onMediaEntryChanged(MediaEntry timeline, int reason)
    {
    }

    @Override
    public final void onSuppressionReasonChanged(int value)
    {
    }

    @Override
    public final void onEvents(PlayerEvents value)
    {
    }

    @Override
    public final void onCommandsChanged(PlayerCommands value)
    {
    }

    @Override
    public final void onPlaybackStateChanged(int state)
    {
        PlayerActivity activity = this.player;
        View loadingBar = activity.loadingBar;
        // The loading bar is shown only in state 2 and hidden otherwise.
        loadingBar.setVisibility(state == 2 ? 0 : 8);
        if (state == 3)
        {
            // Reaching state 3 resets the retry count, so a later error starts the retry sequence
            // from the beginning.
            activity.attempts = 0;
        }

        if (state == 4)
        {
            // Progress is saved before either moving on or finishing.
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

            // Live content is never closed when it ends; anything else with no next episode closes
            // the player.
            if (!Intrinsics.areEqual(activity.contentType, "live"))
            {
                activity.finish();
            }
        }
    }

    @Override
    public final void onShuffleChanged(boolean flag)
    {
    }

    @Override
    public final void onAudioSessionChanged(int value)
    {
    }

    @Override
    public final void onMetadataChanged(MediaMetadataInfo value)
    {
    }

    @Override
    public final void onFirstFrameRendered()
    {
        int zeroValue = PlayerActivity.ZERO_VALUE;
        PlayerSurfaceView videoView = this.player.videoView;
        videoView.setResizeMode(3);
    }

    @Override
    public final void onSkipSilenceChanged(boolean flag)
    {
    }

    @Override
    public final void onCueSetChanged(CueSet value)
    {
    }

    @Override
    public final void onVideoSizeChanged(VideoSizeInfo value)
    {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfoData value)
    {
    }

    @Override
    public final void onCuesChanged(List value)
    {
    }

    @Override
    public final void onPlayerError(PlaybackError error)
    {
        PlayerActivity activity = this.player;
        PlayerController controller = activity.player;
        if (controller == null)
        {
            return;
        }
        else if (error.errorCode == 1002)
        {
            controller.seekTo(controller.getCurrentWindowIndex(), -9223372036854775807L, false);
            controller.reprepare();
        }
        else
        {
            ++activity.attempts;
            long position;
            if (Intrinsics.areEqual(activity.contentType, "live"))
            {
                // -1 stands for live content, which has no position to resume from.
                position = -1L;
            }
            else
            {
                position = controller.getCurrentPosition();
            }

            // Live streams retry with a growing delay, switching format on the second try
            if (Intrinsics.areEqual(activity.contentType, "live"))
            {
                int liveAttempts = activity.attempts;
                // Live attempts 1 to 4 wait 1,500, 3,000, 4,500 and 6,000 ms. A fifth attempt
                // falls through to the general path and shows the error.
                if (liveAttempts <= 4)
                {
                    if (liveAttempts == 2)
                    {
                        activity.useAltFormat = !activity.useAltFormat;
                    }

                    DelayedRunner.postDelayed(liveAttempts * 1500L, new PlayerRunnable(activity, 3));
                    return;
                }
            }

            int attempts = activity.attempts;
            // For other content: attempt 1 retries at the saved position after 1,500 ms, attempt 2
            // runs the async callback, and from attempt 3 the error is shown.
            if (attempts == 2)
            {
                PlaybackResultCallback callback = new PlaybackResultCallback(activity, position);
                DelayedRunner.runAsync(new CallbackTask(callback, 1));
            }
            else if (attempts < 2)
            {
                DelayedRunner.postDelayed(1500L, new PositionedRunnable(1, position, activity));
            }
            else
            {
                activity.showError();
            }
        }
    }

    @Override
    public final void onTimelineChanged(TimelineInfo timeline)
    {
    }

    @Override
    public final void onPlayWhenReadyChanged(int index, boolean flag)
    {
    }
}
