package app.ui;

import android.view.View;

import com.dalvolix.app.MainActivity;

/**
 * Mode 0 also moves focus into the new screen. Other modes only switch screens.
 */
public final class NavClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String name;

    public NavClickListener(MainActivity mainActivity, String str, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.name = str;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                int i = MainActivity.DEFAULT_FLAGS;
                MainActivity mainActivity = this.activity;
                mainActivity.showScreen(this.name);
                FocusableScreen basePanel = mainActivity.currentScreen;
                // currentScreen can be null after the switch, in which case focus is left alone.
                if (basePanel != null) {
                    basePanel.requestInitialFocus();
                    return;
                }
                return;
            default:
                int i2 = MainActivity.DEFAULT_FLAGS;
                this.activity.showScreen(this.name);
                return;
        }
    }
}
