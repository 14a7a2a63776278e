package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.dalvolix.app.PlayerActivity;

/**
 * Turns left and right key presses into relative seeks on the player.
 */
public final class PlayerKeyListener implements View.OnKeyListener {
    public final PlayerActivity activity;

    public PlayerKeyListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean consumed;
        // Key-up events and all other keys return false so normal handling continues; only
        // key-down of 21 (DPAD_LEFT) and 22 (DPAD_RIGHT) is consumed.
        if (keyEvent.getAction() != 0 || (keyCode != 21 && keyCode != 22)) {
            consumed = false;
        } else {
            // Left seeks back, right seeks forward.
            this.activity.seekRelative(keyCode == 21 ? -10 : 10);
            consumed = true;
        }
        return consumed;
    }
}
