package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.dalvolix.app.PlayerActivity;

/**
 * Turns left and right key presses into relative seeks on the player.
 */
public final class PlayerKeyListener implements View.OnKeyListener {
    public final PlayerActivity activity;

    public PlayerKeyListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean consumed;
        // Key-up events and all other keys return false so normal handling continues; only
        // key-down of DPAD_LEFT and DPAD_RIGHT is consumed.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)) {
            consumed = false;
        } else {
            // Left seeks back, right seeks forward.
            this.activity.seekRelative(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -10 : 10);
            consumed = true;
        }
        return consumed;
    }
}
