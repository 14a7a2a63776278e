/*
 * Holds one EPG programme: its title, description and image URL, and its start and end times. The
 * code compares those times with the current time in epoch seconds. The class can say whether the
 * programme is on air now and what fraction of it has elapsed.
 */
package app.ui;

import app.parental.ParentalUtils;

public final class EpgProgramme
{
    public final String title;
    public final String description;
    public final long start;
    public final long end;
    public final String imageUrl;

    public EpgProgramme(long start, long end, String title, String description, String imageUrl)
    {
        this.title = title;
        this.description = description;
        this.start = start;
        this.end = end;
        this.imageUrl = imageUrl;
    }

    public final boolean isActive()
    {
        long now = System.currentTimeMillis() / 1000L;
        // The window is half-open: the start second counts as active, and the end second does not.
        return this.start <= now && now < this.end;
    }

    /**
     * Elapsed share of the window, clamped to [0, 1].
     */
    public final float progress()
    {
        long end = this.end;
        long start = this.start;
        // An empty or reversed window returns 0, which avoids dividing by zero.
        if (end <= start)
        {
            return 0.0F;
        }
        else
        {
            // Example: start 100, end 200, now 150 gives 0.5. Now 250 gives 1.5, which is clamped
            // to 1.
            float elapsed = (float) (System.currentTimeMillis() / 1000L - start) / (float) (end - start);
            return ParentalUtils.clamp(elapsed, 0.0F, 1.0F);
        }
    }
}
