/*
 * Recolours a row's indicator drawable and label whenever the row gains or loses focus, taking the
 * container's activated state into account.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FocusTintListener implements View.OnFocusChangeListener {
    public final IconDrawable indicator;
    public final LinearLayout container;
    public final TextView label;

    public FocusTintListener(IconDrawable indicator, LinearLayout container, TextView label) {
        this.indicator = indicator;
        this.container = container;
        this.label = label;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        LinearLayout layout = this.container;
        // Focus wins and gives colorOnPrimary. An unfocused activated row gives colorPrimary, and
        // anything else colorTextMuted. invalidateSelf makes the indicator redraw with the new
        // colour.
        int targetColor = hasFocus ? ThemeManager.colorOnPrimary
                : layout.isActivated() ? ThemeManager.colorPrimary
                : ThemeManager.colorTextMuted;
        IconDrawable barDrawable = this.indicator;
        barDrawable.color = targetColor;
        barDrawable.invalidateSelf();
        TextView labelView = this.label;
        // A focused or non-activated row gets a state list: colorOnPrimary when focused, pressed
        // or selected, and colorTextMuted otherwise. The empty state set must stay last, because
        // the first matching entry wins. An unfocused activated row gets plain colorText instead.
        if (hasFocus || !layout.isActivated()) {
            int focusedColor = ThemeManager.colorOnPrimary;
            int pressedColor = ThemeManager.colorOnPrimary;
            int selectedColor = ThemeManager.colorOnPrimary;
            int defaultColor = ThemeManager.colorTextMuted;
            int[] colors = new int[]{focusedColor, pressedColor, selectedColor, defaultColor};
            int[] emptyState = new int[]{};
            int[][] states = new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_pressed}, {android.R.attr.state_selected}, emptyState};
            labelView.setTextColor(new ColorStateList(states, colors));
            return;
        }
        labelView.setTextColor(ThemeManager.colorText);
    }
}
