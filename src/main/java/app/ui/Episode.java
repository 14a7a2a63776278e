package app.ui;

/**
 * One episode of a series as EpisodeParser reads it from get_series_info; duration is in seconds
 * (0 when unknown).
 */
public final class Episode {
    public final int id;
    public final int season;
    public final int number;
    public final String title;
    public final String extension;
    public final String image;
    public final String plot;
    public final int duration;

    public Episode(int id, int season, int number, String title, String extension, String image, String plot, int duration) {
        this.id = id;
        this.season = season;
        this.number = number;
        this.title = title;
        this.extension = extension;
        this.image = image;
        this.plot = plot;
        this.duration = duration;
    }
}
