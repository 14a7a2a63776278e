// Stand-in for media3's text Cue (a subtitle cue): only named by a Player.Listener callback; the
// stand-in player shows no subtitles.
package androidx.media3.common.text;

public final class Cue {
    private Cue() {}
}
