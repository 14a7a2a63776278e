package app.ui;

import androidx.media3.exoplayer.ExoPlayer;

import com.dalvolix.app.PlayerActivity;

import d2.Function0;
import M.TrackSelectionParameters;
import p1.ImmutableList;
import s.TrackGroup;
import s.TrackSelectionOverride;
import z.ExoPlayerImpl;
import U1.Unit;

// Enables the track type and selects a single track of the given group.
public final class PlayerTrackSetup implements Function0 {
    public final ExoPlayer player;
    public final int trackType;
    public final TrackGroup playbackListener;
    public final int position;

    public PlayerTrackSetup(ExoPlayer exoPlayer, TrackGroup playbackListener, int i) {
        this.player = exoPlayer;
        // Always track type 1, whatever the caller wants; the constructor takes no type. In
        // Media3, type 1 is audio.
        this.trackType = 1;
        this.playbackListener = playbackListener;
        this.position = i;
    }

    @Override
    public Object invoke() {
        int i = PlayerActivity.ZERO_VALUE;
        ExoPlayerImpl exoPlayerImpl = (ExoPlayerImpl) this.player;
        TrackSelectionParameters parameters = exoPlayerImpl.getTrackSelectionParameters();
        parameters.getClass();
        TrackSelectionParameters.Builder builder = new TrackSelectionParameters.Builder(parameters);
        // The type is re-enabled first because tracks of a disabled type are not selected, even
        // when an override names them.
        builder.setTrackTypeDisabled(this.trackType, false);
        // Only the one track at this index within the group is selected.
        ImmutableList trackIndices = ImmutableList.of(this.position);
        TrackGroup trackGroup = this.playbackListener;
        builder.addOverride(new TrackSelectionOverride(trackGroup, trackIndices));
        // The builder started as a copy of the current parameters. Settings other than this type's
        // enabled state and this override carry over.
        exoPlayerImpl.setTrackSelectionParameters(new TrackSelectionParameters(builder));
        return Unit.INSTANCE;
    }
}
