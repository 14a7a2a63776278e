/*
 * Turns vertical drags on the player surface into brightness or volume changes and passes other
 * touches to a gesture detector. The gesture state is kept in Ref holders given at construction:
 * start point, mode and starting level. ACTION_DOWN resets that state and later ACTION_MOVE events
 * read it. Mode 0 means no slide has been chosen yet, 1 means brightness and 2 means volume. Once
 * a slide is chosen, each move sets the level, updates the on-screen indicator and restarts its
 * hide timer.
 */
package app.ui;

import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.parental.ParentalUtils;

import app.util.LayoutUtils;

public final class PlayerTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef startLevel;
    public final Ref.FloatRef startX;
    public final Ref.FloatRef startY;
    public final Ref.IntRef gestureMode;
    public final PlayerActivity player;
    public final View view;
    public final GestureDetector detector;

    public PlayerTouchListener(Ref.FloatRef startX, Ref.FloatRef startY, Ref.IntRef gestureMode, PlayerActivity player, View view, Ref.FloatRef startLevel, GestureDetector detector) {
        this.startX = startX;
        this.startY = startY;
        this.gestureMode = gestureMode;
        this.player = player;
        this.view = view;
        this.startLevel = startLevel;
        this.detector = detector;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        int actionMasked = event.getActionMasked();
        Ref.FloatRef startX = this.startX;
        Ref.FloatRef startY = this.startY;
        Ref.IntRef mode = this.gestureMode;
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                // deltaY is positive when the finger moves up, because screen y grows downward.
                float deltaY = startY.element - event.getY();
                float deltaX = event.getX() - startX.element;
                PlayerActivity playerActivity = this.player;
                View gestureView = this.view;
                Ref.FloatRef startLevel = this.startLevel;
                // A slide is chosen once per gesture. The vertical travel must exceed 24 dp and be
                // over 1.5 times the horizontal travel: dy 60 px against dx 30 px passes, since 60
                // > 45, if 24 dp is under 60 px.
                if (mode.element == 0 && Math.abs(deltaY) > LayoutUtils.dp(playerActivity, 24) && Math.abs(deltaY) > Math.abs(deltaX) * 1.5f) {
                    // Left half controls brightness, right half controls volume
                    mode.element = startX.element < ((float) gestureView.getWidth()) / 2.0f ? 1 : 2;
                    if (mode.element == 1) {
                        float level = playerActivity.getWindow().getAttributes().screenBrightness;
                        // A negative window brightness (the default override of -1 means follow
                        // the system), or NaN, falls back to the system setting scaled from 0–255
                        // to 0–1. If that read throws, the level is 0.5.
                        if (!(level >= 0.0f)) {
                            level = 0.5f;
                            try {
                                level = Settings.System.getInt(playerActivity.getContentResolver(), "screen_brightness") / 255.0f;
                            } catch (Exception unused) {
                            }
                        }
                        startLevel.element = level;
                    } else {
                        // The volume start level is the music stream's current volume as a
                        // fraction of its maximum, so 6 of 15 gives 0.4.
                        startLevel.element = (((AudioManager) playerActivity.audioManager.getValue()).getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f) / ((AudioManager) playerActivity.audioManager.getValue()).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                if (mode.element != 0) {
                    // A drag across 70% of the view's height covers the whole 0–1 range; from 0.4,
                    // moving up 350 px on a 1000 px view adds 0.5 and gives 0.9, which clamp then
                    // bounds to 0 and 1.
                    float value = ParentalUtils.clamp(startLevel.element + (deltaY / (gestureView.getHeight() * 0.7f)), 0.0f, 1.0f);
                    // Brightness is written to the window attributes. Volume sets the music stream
                    // to the value times its maximum, truncated, so 0.9 of 15 gives 13; flags 0
                    // means no system volume panel is requested.
                    if (mode.element == 1) {
                        Window window = playerActivity.getWindow();
                        WindowManager.LayoutParams attributes = playerActivity.getWindow().getAttributes();
                        // Brightness never goes below 0.02, even when the drag reaches 0.
                        attributes.screenBrightness = value < 0.02f ? 0.02f : value;
                        window.setAttributes(attributes);
                    } else {
                        ((AudioManager) playerActivity.audioManager.getValue()).setStreamVolume(AudioManager.STREAM_MUSIC, (int) (((AudioManager) playerActivity.audioManager.getValue()).getStreamMaxVolume(AudioManager.STREAM_MUSIC) * value), 0);
                    }
                    ImageView gestureIcon = playerActivity.gestureIcon;
                    if (gestureIcon == null) {
                        // The indicator icon, bar and panel must already be initialised on the
                        // activity; an unset one throws here.
                        Intrinsics.throwUninitializedPropertyAccessException("gestoIcone");
                        throw null;
                    }
                    gestureIcon.setImageDrawable(new IconDrawable(mode.element == 1 ? ButtonKind.BRILHO : ButtonKind.AUDIO, ThemeManager.colorText));
                    ProgressBar gestureBar = playerActivity.gestureBar;
                    if (gestureBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gestoBarra");
                        throw null;
                    }
                    // The bar shows the level as a percentage, so 0.9 becomes 90.
                    gestureBar.setProgress((int) (value * 100));
                    View gesturePanel = playerActivity.gesturePanel;
                    if (gesturePanel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gestoBox");
                        throw null;
                    }
                    gesturePanel.setAlpha(1.0f);
                    PlayerRunnable playerRunnable = playerActivity.noticeHideTask;
                    // The hide task is removed and posted again 900 ms out, so it runs only after
                    // 900 ms without a slide move.
                    HttpHelper.removeCallback(playerRunnable);
                    HttpHelper.postDelayed(900L, playerRunnable);
                    // Returning here keeps slide moves away from the detector.
                    return true;
                }
            }
        } else {
            // Each new touch records its start point and clears the mode, so every gesture chooses
            // its slide afresh.
            startX.element = event.getX();
            startY.element = event.getY();
            mode.element = 0;
        }
        // Down events, moves before a slide is chosen, and all other actions reach the detector.
        return this.detector.onTouchEvent(event);
    }
}
