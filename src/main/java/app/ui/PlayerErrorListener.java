/*
 * Player.Listener for a ChannelView's preview player. When playback fails, it replaces the
 * screen's name text with the failing channel's name and a note that it did not open. The channel
 * to name is found at error time from the screen's channels and playing id, falling back to the
 * channel given at construction.
 */
package app.ui;

import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Made with the screen and its first previewed channel. Every callback except onPlayerError is a
 * no-op.
 */
public final class PlayerErrorListener implements Player.Listener {
    public final ChannelView screen;
    /**
     * Fallback channel named when no channel in the screen's list has the playing id.
     */
    public final MediaItem channel;

    public PlayerErrorListener(ChannelView screen, MediaItem channel) {
        this.screen = screen;
        this.channel = channel;
    }

    /**
     * Nothing happens when the error changes or clears, so the error text stays until other code
     * sets nameView again.
     */
    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onDeviceVolumeChanged(int i, boolean flag) {
    }

    @Override
    public final void onVolumeChanged(float value) {
    }

    @Override
    public final void onIsLoadingChanged(boolean flag) {
    }

    @Override
    public final void onEvents(Player player, Player.Events value) {
    }

    @Override
    public final void onSurfaceSizeChanged(int first, int second) {
    }

    @Override
    public final void onRepeatModeChanged(int i) {
    }

    @Override
    public final void onTracksChanged(androidx.media3.common.Tracks value) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo before, Player.PositionInfo after, int i) {
    }

    @Override
    public final void onIsPlayingChanged(boolean flag) {
    }

    @Override
    public final void onMediaItemTransition(androidx.media3.common.MediaItem value, int i) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int i) {
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands value) {
    }

    @Override
    public final void onPlaybackParametersChanged(androidx.media3.common.PlaybackParameters value) {
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean flag) {
    }

    @Override
    public final void onAudioSessionIdChanged(int i) {
    }

    @Override
    public final void onMetadata(androidx.media3.common.Metadata value) {
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean flag) {
    }

    @Override
    public final void onCues(androidx.media3.common.text.CueGroup value) {
    }

    @Override
    public final void onVideoSizeChanged(androidx.media3.common.VideoSize value) {
    }

    @Override
    public final void onMediaMetadataChanged(androidx.media3.common.MediaMetadata value) {
    }

    @Override
    public final void onCues(List list) {
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        // The error is only null-checked; its code and message are not shown to the user.
        Intrinsics.checkNotNullParameter(error, "e");
        // nameView is a late-set field read on each error; if it is still unset, the method throws
        // after the loop.
        TextView textView = this.screen.nameView;
        // One player serves every preview: the channel that failed is the one playing now, not
        // the first one this listener was made for.
        MediaItem playing = this.channel;
        // The loop does not break, so with duplicate ids the last match wins. For example,
        // channels 10, 20 and 30 with playing id 20 name channel 20, while a playing id of 0 or
        // one not in the list keeps this.channel.
        for (MediaItem item : this.screen.getChannels()) if (item.id == this.screen.getPlayingChannelId()) playing = item;
        if (textView != null) {
            // For example, a channel named "News" shows "News" with "(o canal não abriu agora)" on
            // the next line.
            textView.setText(playing.name + "\n(o canal não abriu agora)");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("pNome");
            throw null;
        }
    }

    @Override
    public final void onTimelineChanged(androidx.media3.common.Timeline value, int reason) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean flag, int i) {
    }
}
