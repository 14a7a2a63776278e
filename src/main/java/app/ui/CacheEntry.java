package app.ui;

/**
 * One channel's entry in EpgCache: the programme airing now and the next one (either may be null),
 * the image to show for it ("" when none) and the time it was stored, in milliseconds.
 */
public final class CacheEntry {
    public final PromoWindow current;
    public final PromoWindow next;
    public final String icon;
    public final long loadedAt;

    public CacheEntry(PromoWindow current, PromoWindow next, String icon, long loadedAt) {
        this.current = current;
        this.next = next;
        this.icon = icon;
        this.loadedAt = loadedAt;
    }
}
