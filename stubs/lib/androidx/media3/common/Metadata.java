// Stand-in for media3's Metadata (timed metadata of a stream): only named by a Player.Listener
// callback; the stand-in player never reports any.
package androidx.media3.common;

public final class Metadata {
    private Metadata() {}
}
