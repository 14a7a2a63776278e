// Stand-in for media3's Tracks: the current track groups, with which tracks are supported and
// selected.
package androidx.media3.common;

import java.util.Collections;
import java.util.List;

public final class Tracks {

    public static final Tracks EMPTY = new Tracks(Collections.emptyList());

    private final List<Group> groups;

    public Tracks(List<Group> groups) {
        // Wrapped, not copied as in media3, so the caller's later changes show through.
        this.groups = Collections.unmodifiableList(groups);
    }

    public List<Group> getGroups() {
        return groups;
    }

    public static final class Group {
        public final int length;
        private final TrackGroup mediaTrackGroup;
        private final int[] trackSupport;
        private final boolean[] trackSelected;

        public Group(TrackGroup mediaTrackGroup, boolean adaptiveSupported, int[] trackSupport, boolean[] trackSelected) {
            // adaptiveSupported is ignored and the array lengths go unchecked; media3 checks them.
            this.length = mediaTrackGroup.length;
            this.mediaTrackGroup = mediaTrackGroup;
            this.trackSupport = trackSupport.clone();
            this.trackSelected = trackSelected.clone();
        }

        public TrackGroup getMediaTrackGroup() {
            return mediaTrackGroup;
        }

        public int getType() {
            return mediaTrackGroup.type;
        }

        public Format getTrackFormat(int trackIndex) {
            return mediaTrackGroup.getFormat(trackIndex);
        }

        public boolean isTrackSupported(int trackIndex) {
            return trackSupport[trackIndex] == C.FORMAT_HANDLED;
        }

        public boolean isTrackSelected(int trackIndex) {
            return trackSelected[trackIndex];
        }
    }
}
