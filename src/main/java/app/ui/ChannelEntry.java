package app.ui;

/**
 * Holds a featured channel group, the channel picked for it and a logo URL; all fields are final.
 */
public final class ChannelEntry {

    public final ChannelGroup group;

    public final MediaItem channel;

    public final String logoUrl;

    public ChannelEntry(ChannelGroup group, MediaItem channel, String logo) {

        super();

        this.group = group;

        this.channel = channel;

        logoUrl = logo;

    }

}
