// Stand-in for media3's CueGroup (the subtitle cues at one time): only named by a Player.Listener
// callback; the stand-in player shows no subtitles.
package androidx.media3.common.text;

public final class CueGroup {
    private CueGroup() {}
}
