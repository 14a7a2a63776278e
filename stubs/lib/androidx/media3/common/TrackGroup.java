// Stand-in for media3's TrackGroup: tracks of one type holding the same content in different
// formats; the type follows the first format's MIME type.
package androidx.media3.common;

public final class TrackGroup {

    public final int length;
    public final int type;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
        String mime = formats.length > 0 ? formats[0].sampleMimeType : null;
        this.type = mime == null ? C.TRACK_TYPE_UNKNOWN
                : mime.startsWith("audio/") ? C.TRACK_TYPE_AUDIO
                : mime.startsWith("video/") ? C.TRACK_TYPE_VIDEO : C.TRACK_TYPE_UNKNOWN;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
