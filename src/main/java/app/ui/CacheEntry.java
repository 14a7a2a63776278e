package app.ui;

/**
 * One channel's entry in EpgCache: the programme airing now and the next one (either may be null),
 * the image to show for it ("" when none) and the time it was stored, in milliseconds.
 */
public final class CacheEntry {
    public final EpgProgramme current;
    public final EpgProgramme next;
    public final String icon;
    public final long loadedAt;

    public CacheEntry(EpgProgramme current, EpgProgramme next, String icon, long loadedAt) {
        this.current = current;
        this.next = next;
        this.icon = icon;
        this.loadedAt = loadedAt;
    }
}
