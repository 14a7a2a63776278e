// Stand-in for media3's ExoPlayerImpl: the ExoPlayer behind ExoPlayer.Builder, doing the work on
// android.media.MediaPlayer. Listeners are called on the main looper: playback state
// BUFFERING/READY/ENDED, is-playing changes, the first rendered frame and errors with media3's
// error codes. Only audio tracks are listed; an audio override selects that MediaPlayer track.
package androidx.media3.exoplayer;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

final class ExoPlayerImpl implements ExoPlayer, SurfaceHolder.Callback {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private MediaItem mediaItem;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private long pendingSeekMs = C.TIME_UNSET;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;
    private TrackSelectionParameters trackSelectionParameters;
    /** The audio track groups of the prepared media, with the MediaPlayer track index of each. */
    private final List<TrackGroup> audioGroups = new ArrayList<>();
    private final List<Integer> audioTrackIndices = new ArrayList<>();
    private SurfaceHolder surfaceHolder;

    ExoPlayerImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.trackSelectionParameters = new TrackSelectionParameters.Builder(this.context).build();
    }

    @Override
    public Looper getApplicationLooper() {
        // Always the main looper; media3 returns the looper of the thread that built the player
        // and calls listeners there.
        return Looper.getMainLooper();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        // Drops the MediaPlayer and goes idle, so prepare() is needed again; media3 keeps a
        // prepared player preparing the new item.
        releaseMediaPlayer();
        this.mediaItem = mediaItem;
        pendingSeekMs = C.TIME_UNSET;
        setState(STATE_IDLE);
    }

    @Override
    public void prepare() {
        // Without a media item this returns and stays idle; media3 goes to STATE_ENDED on an empty
        // playlist.
        if (mediaItem == null || mediaItem.localConfiguration == null) {
            return;
        }
        // A second prepare() restarts the MediaPlayer from scratch; media3 ignores prepare()
        // unless the player is idle.
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(this::onPrepared);
        player.setOnInfoListener(this::onInfo);
        player.setOnCompletionListener(mp -> {
            setState(STATE_ENDED);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            fail(errorCode(what, extra), "MediaPlayer error " + what + "/" + extra, null);
            return true;
        });
        setState(STATE_BUFFERING);
        try {
            player.setDataSource(context, mediaItem.localConfiguration.uri);
            if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                player.setDisplay(surfaceHolder);
            }
            player.setVolume(volume, volume);
            player.prepareAsync();
        } catch (Exception e) {
            // As in media3, a source error reaches the listeners later, not inside prepare().
            mainHandler.post(() -> {
                if (mediaPlayer == player) {
                    fail(PlaybackException.ERROR_CODE_IO_UNSPECIFIED, "Source error", e);
                }
            });
        }
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        readAudioTracks();
        if (pendingSeekMs != C.TIME_UNSET) {
            mp.seekTo((int) pendingSeekMs);
            pendingSeekMs = C.TIME_UNSET;
        }
        setState(STATE_READY);
    }

    private boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_READY);
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            notifyListeners(Listener::onRenderedFirstFrame);
        }
        return true;
    }

    private static int errorCode(int what, int extra) {
        int code = extra != 0 ? extra : what;
        if (code == MediaPlayer.MEDIA_ERROR_IO) {
            return PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
        } else if (code == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            return PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
        } else if (code == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            return PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED;
        } else if (code == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            return PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED;
        }
        return PlaybackException.ERROR_CODE_UNSPECIFIED;
    }

    /** Like media3: the player goes idle and reports the error; prepare() starts over. */
    private void fail(int errorCode, String message, Throwable cause) {
        releaseMediaPlayer();
        PlaybackException error = new PlaybackException(message, cause, errorCode);
        setState(STATE_IDLE);
        notifyListeners(l -> l.onPlayerErrorChanged(error));
        notifyListeners(l -> l.onPlayerError(error));
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        notifyListeners(l -> l.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST));
        applyPlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (prepared) {
            // Seeking in ENDED goes straight to READY, and no other seek changes the state; media3
            // reports BUFFERING after any seek while not idle.
            mediaPlayer.seekTo((int) target);
            if (playbackState == STATE_ENDED) {
                setState(STATE_READY);
            }
        } else {
            pendingSeekMs = target;
        }
    }

    @Override
    public void seekToDefaultPosition() {
        seekTo(0);
    }

    @Override
    public long getCurrentPosition() {
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeekMs != C.TIME_UNSET ? pendingSeekMs : 0;
    }

    @Override
    public long getDuration() {
        int duration = prepared ? mediaPlayer.getDuration() : -1;
        return duration > 0 ? duration : C.TIME_UNSET;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        if (playing) {
            applySpeed();
        }
        // Listeners hear of every call, even with unchanged parameters; media3 returns early when
        // they are equal.
        notifyListeners(l -> l.onPlaybackParametersChanged(playbackParameters));
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        setPlaybackParameters(playbackParameters.withSpeed(speed));
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public void setVolume(float volume) {
        float clamped = Math.max(0f, Math.min(1f, volume));
        if (this.volume == clamped) {
            return;
        }
        this.volume = clamped;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(clamped, clamped);
        }
        notifyListeners(l -> l.onVolumeChanged(clamped));
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public Tracks getCurrentTracks() {
        List<Tracks.Group> groups = new ArrayList<>();
        int selected = selectedAudioTrack();
        for (int i = 0; i < audioGroups.size(); i++) {
            // Each group holds one track, always marked FORMAT_HANDLED; media3 reports each
            // track's real support level.
            groups.add(new Tracks.Group(audioGroups.get(i), false, new int[] {C.FORMAT_HANDLED},
                    new boolean[] {audioTrackIndices.get(i) == selected}));
        }
        return new Tracks(groups);
    }

    @Override
    public TrackSelectionParameters getTrackSelectionParameters() {
        return trackSelectionParameters;
    }

    /** Selects the MediaPlayer audio track named by an override that is new in these parameters. */
    @Override
    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        TrackSelectionParameters old = trackSelectionParameters;
        trackSelectionParameters = parameters;
        // disabledTrackTypes is ignored and no listener is told; media3 applies disabled types and
        // calls onTrackSelectionParametersChanged.
        for (Map.Entry<TrackGroup, TrackSelectionOverride> entry : parameters.overrides.entrySet()) {
            TrackSelectionOverride override = entry.getValue();
            int group = audioGroups.indexOf(entry.getKey());
            if (old.overrides.get(entry.getKey()) == override || group < 0 || override.trackIndices.isEmpty()) {
                continue;
            }
            try {
                mediaPlayer.selectTrack(audioTrackIndices.get(group));
            } catch (RuntimeException e) {
                // The track can't be selected in this state; the choice stays as it was.
            }
        }
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        surfaceHolder = surfaceView == null ? null : surfaceView.getHolder();
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
            if (mediaPlayer != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceView != null && surfaceView.getHolder() == surfaceHolder) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null && holder == surfaceHolder) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null && holder == surfaceHolder) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        listeners.clear();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        audioGroups.clear();
        audioTrackIndices.clear();
        updatePlaying();
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyListeners(l -> l.onPlaybackStateChanged(state));
        }
        applyPlaying();
    }

    /** Starts or pauses the MediaPlayer to match playWhenReady once it is ready. */
    private void applyPlaying() {
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                applySpeed();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        updatePlaying();
    }

    private void applySpeed() {
        if (mediaPlayer == null || (playbackParameters.speed == 1f && playbackParameters.pitch == 1f)) {
            return;
        }
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed)
                    .setPitch(playbackParameters.pitch));
        } catch (RuntimeException e) {
            // The MediaPlayer refused the speed; playback goes on at the speed it had.
        }
    }

    private void updatePlaying() {
        boolean now = prepared && playWhenReady && playbackState == STATE_READY;
        if (playing != now) {
            playing = now;
            notifyListeners(l -> l.onIsPlayingChanged(now));
        }
    }

    private void readAudioTracks() {
        MediaPlayer.TrackInfo[] infos;
        try {
            infos = mediaPlayer.getTrackInfo();
        } catch (RuntimeException e) {
            return;
        }
        for (int i = 0; infos != null && i < infos.length; i++) {
            if (infos[i] == null || infos[i].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                continue;
            }
            MediaFormat format = infos[i].getFormat();
            int channels = format != null && format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                    ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : Format.NO_VALUE;
            audioGroups.add(new TrackGroup(new Format.Builder().setId(String.valueOf(i))
                    .setLanguage(infos[i].getLanguage()).setSampleMimeType("audio/x-unknown")
                    .setChannelCount(channels).build()));
            audioTrackIndices.add(i);
        }
    }

    private int selectedAudioTrack() {
        try {
            return prepared ? mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private void notifyListeners(Consumer<Listener> event) {
        // Events raised off the main thread are posted to it; media3 instead checks that calls
        // come from its application thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (Listener listener : listeners) {
                event.accept(listener);
            }
        } else {
            mainHandler.post(() -> notifyListeners(event));
        }
    }
}
