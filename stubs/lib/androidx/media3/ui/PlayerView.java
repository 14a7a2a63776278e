// Stand-in for media3's PlayerView: a FrameLayout holding the SurfaceView the player draws into and
// a shutter in the shutter colour that covers it until the first frame. It has no controller, and
// the surface always fills the view, which is RESIZE_MODE_FILL (3), the mode the app sets.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import androidx.media3.common.Player;

public class PlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final View shutterView;
    private final Player.Listener shutterListener = new Player.Listener() {
        @Override
        public void onRenderedFirstFrame() {
            shutterView.setVisibility(View.INVISIBLE);
        }
    };
    private Player player;
    private boolean useController = true;
    private int resizeMode;

    public PlayerView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shutterView = new View(context);
        shutterView.setBackgroundColor(Color.BLACK);
        addView(shutterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(shutterListener);
            this.player.clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        shutterView.setVisibility(View.VISIBLE);
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
            player.addListener(shutterListener);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public boolean getUseController() {
        return useController;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setShutterBackgroundColor(int color) {
        shutterView.setBackgroundColor(color);
    }
}
