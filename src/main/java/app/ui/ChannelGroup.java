package app.ui;

import java.util.List;

/**
 * One entry of the config's "abertos": a featured channel group. keys, excludes and preferred are
 * normalized name words; a channel belongs to the group when its name holds a key and no exclude,
 * and a preferred word ranks it first. color, cover and logo style the group's card.
 */
public final class ChannelGroup {
    public final String name;
    public final List keys;
    public final List excludes;
    public final List preferred;
    public final int color;
    public final String cover;
    public final String logo;

    public ChannelGroup(String name, List keys, List excludes, List preferred, int color, String cover, String logo) {
        this.name = name;
        this.keys = keys;
        this.excludes = excludes;
        this.preferred = preferred;
        this.color = color;
        this.cover = cover;
        this.logo = logo;
    }
}
