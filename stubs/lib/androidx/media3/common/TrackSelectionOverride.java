// Stand-in for media3's TrackSelectionOverride: picks tracks of one track group, overriding the
// player's own choice.
package androidx.media3.common;

import java.util.Collections;
import java.util.List;

public final class TrackSelectionOverride {

    public final TrackGroup mediaTrackGroup;
    public final List<Integer> trackIndices;

    public TrackSelectionOverride(TrackGroup mediaTrackGroup, List<Integer> trackIndices) {
        this.mediaTrackGroup = mediaTrackGroup;
        this.trackIndices = Collections.unmodifiableList(trackIndices);
    }

    public int getType() {
        return mediaTrackGroup.type;
    }
}
