package app.ui;

/**
 * Holds a channel source, its group and a logo URL; all fields are final.
 */
public final class ChannelEntry {

    public final ChannelGroup channelSource;

    public final MediaItem channelGroup;

    public final String logoUrl;

    public ChannelEntry(ChannelGroup source, MediaItem group, String logo) {

        super();

        channelSource = source;

        channelGroup = group;

        logoUrl = logo;

    }

}
