// Stand-in for media3's Format: the fields of a track that the app reads (language, label, channel
// count), made with its Builder.
package androidx.media3.common;

public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final String label;
    public final String language;
    public final String sampleMimeType;
    public final int channelCount;

    private Format(Builder builder) {
        this.id = builder.id;
        this.label = builder.label;
        // Stored as given; media3's Format normalizes the language code, so its value can differ
        // from what was set.
        this.language = builder.language;
        this.sampleMimeType = builder.sampleMimeType;
        this.channelCount = builder.channelCount;
    }

    public static final class Builder {
        private String id;
        private String label;
        private String language;
        private String sampleMimeType;
        private int channelCount = NO_VALUE;

        public Builder() {}

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setSampleMimeType(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
