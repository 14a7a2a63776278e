/*
 * Turns taps on the player surface into control toggling and relative seeks on the bound
 * PlayerActivity. The view supplies the width used to split left taps from right taps.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

// Double tap toggles the controls on live TV and seeks 10 s back or forward otherwise.
public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PlayerActivity activity;
    public final View view;

    public PlayerGestureListener(PlayerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        PlayerActivity playerActivity = this.activity;
        // On live content a double tap only toggles the controls, like a single tap, and never
        // seeks.
        if (Intrinsics.areEqual(playerActivity.contentType, "live")) {
            if (playerActivity.isControlsVisible()) {
                playerActivity.hideControls();
            } else {
                playerActivity.showControls(false);
            }
            return true;
        }
        // Taps left of the midpoint seek back: for a 1920-pixel-wide view, x = 500 gives -10 and x
        // = 1200 gives 10, and a tap exactly at 960 goes forward.
        playerActivity.seekRelative(motionEvent.getX() < ((float) this.view.getWidth()) / 2.0f ? -10 : 10);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        // Returning true claims the touch, so the detector keeps receiving the rest of the gesture
        // and can report taps.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        // This fires only once a second tap is ruled out, so a double tap never also toggles the
        // controls here.
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        PlayerActivity playerActivity = this.activity;
        if (playerActivity.isControlsVisible()) {
            playerActivity.hideControls();
        } else {
            playerActivity.showControls(false);
        }
        return true;
    }
}
