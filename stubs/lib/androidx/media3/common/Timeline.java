// Stand-in for media3's Timeline: only named by a Player.Listener callback; the stand-in player
// never reports a timeline.
package androidx.media3.common;

public abstract class Timeline {}
