/*
 * Applies a track choice to an ExoPlayer when invoked, and edits the player's current track
 * selection parameters rather than replacing them.
 */
package app.ui;

import androidx.media3.exoplayer.ExoPlayer;

import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.functions.Function0;
import androidx.media3.common.TrackSelectionParameters;
import java.util.List;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Player;
import kotlin.Unit;
import androidx.media3.common.C;

// Enables the track type and selects a single track of the given group.
public final class PlayerTrackSetup implements Function0<Unit> {
    public final ExoPlayer player;
    public final int trackType;
    /**
     * Holds the TrackGroup that contains the chosen track.
     */
    public final TrackGroup playbackListener;
    /**
     * Index of the track inside that group, not across all groups.
     */
    public final int position;

    public PlayerTrackSetup(ExoPlayer player, TrackGroup trackGroup, int trackIndex) {
        this.player = player;
        // Always the audio track type, whatever the caller wants; the constructor takes no
        // type.
        this.trackType = C.TRACK_TYPE_AUDIO;
        this.playbackListener = trackGroup;
        this.position = trackIndex;
    }

    @Override
    public Unit invoke() {
        Player player = this.player;
        TrackSelectionParameters parameters = player.getTrackSelectionParameters();
        // Throws NullPointerException if the player returns null parameters, before anything
        // changes.
        parameters.getClass();
        // buildUpon starts from the current settings, so selections and preferences set elsewhere
        // survive this change.
        TrackSelectionParameters.Builder builder = parameters.buildUpon();
        builder.setTrackTypeDisabled(this.trackType, false);
        List<Integer> trackIndices = List.of(this.position);
        TrackGroup trackGroup = this.playbackListener;
        // The override keeps exactly one track of the group and replaces any earlier override for
        // the same group.
        builder.addOverride(new TrackSelectionOverride(trackGroup, trackIndices));
        // Nothing takes effect until the rebuilt parameters are set on the player.
        player.setTrackSelectionParameters(builder.build());
        return Unit.INSTANCE;
    }
}
