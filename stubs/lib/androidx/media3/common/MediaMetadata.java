// Stand-in for media3's MediaMetadata: only named by a Player.Listener callback; the stand-in
// player never reports metadata.
package androidx.media3.common;

public final class MediaMetadata {
    private MediaMetadata() {}
}
