// Stand-in for media3's TrackSelectionParameters: the disabled track types and the track overrides,
// changed through buildUpon() and its Builder.
package androidx.media3.common;

import android.content.Context;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TrackSelectionParameters {

    public final Map<TrackGroup, TrackSelectionOverride> overrides;
    public final Set<Integer> disabledTrackTypes;

    protected TrackSelectionParameters(Builder builder) {
        this.overrides = Collections.unmodifiableMap(new LinkedHashMap<>(builder.overrides));
        this.disabledTrackTypes = Collections.unmodifiableSet(new HashSet<>(builder.disabledTrackTypes));
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public static class Builder {
        private final Map<TrackGroup, TrackSelectionOverride> overrides = new LinkedHashMap<>();
        private final Set<Integer> disabledTrackTypes = new HashSet<>();

        /**
         * The context is ignored; media3's Builder reads the captioning language and the display
         * viewport size from it.
         */
        public Builder(Context context) {}

        private Builder(TrackSelectionParameters parameters) {
            overrides.putAll(parameters.overrides);
            disabledTrackTypes.addAll(parameters.disabledTrackTypes);
        }

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) {
                disabledTrackTypes.add(trackType);
            } else {
                disabledTrackTypes.remove(trackType);
            }
            return this;
        }

        /** Adds an override, replacing any override for the same track group. */
        public Builder addOverride(TrackSelectionOverride override) {
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(this);
        }
    }
}
