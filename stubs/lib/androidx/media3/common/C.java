// Stand-in for media3's C: the constants that the app and the stand-in player use, with media3's
// values.
package androidx.media3.common;

public final class C {
    private C() {}

    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    /** The player can play the track's format. */
    public static final int FORMAT_HANDLED = 4;
}
