/*
 * Switches MainActivity to the screen whose name was given at construction. Mode 0 also moves
 * focus into a screen by calling requestInitialFocus; other modes only switch screens.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.MainActivity;

public final class NavClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String name;

    public NavClickListener(MainActivity activity, String name, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.showScreen(this.name);
                // currentScreen is read after showScreen returns. If it is null, the focus step is
                // skipped.
                FocusableScreen screen = mainActivity.currentScreen;
                if (screen != null) {
                    screen.requestInitialFocus();
                    return;
                }
                return;
            default:
                this.activity.showScreen(this.name);
                return;
        }
    }
}
