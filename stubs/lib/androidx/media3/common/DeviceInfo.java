// Stand-in for media3's DeviceInfo: only named by a Player.Listener callback; the stand-in player
// never reports it.
package androidx.media3.common;

public final class DeviceInfo {
    private DeviceInfo() {}
}
