package app.ui;

public final class EpisodeInfo
{
    public final String label;
    public final String source;
    public final boolean isLive;
    public final int position;

    /**
     * Position comes first in the constructor, unlike the field order.
     */
    public EpisodeInfo(int position, String label, String source, boolean isLive)
    {
        this.label = label;
        this.source = source;
        this.isLive = isLive;
        this.position = position;
    }
}
