/*
 * Serves two kinds of season-tab callback, chosen by the constructor used. Mode 0 handles a click
 * that switches the detail screen to a season, and mode 1 handles a focus change that recolors a
 * tab's text and icon. The fields are shared between the modes and change meaning with them.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvolix.app.DetalheActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.util.List;

public final class SeasonTabBinder implements Function1 {
    public final int mode;
    /**
     * Season number in mode 0, and the color int used while the tab is unfocused in mode 1.
     */
    public final int colorValue;
    /**
     * KeyEvent.Callback is implemented by both Activity and View, so this field can hold the
     * DetalheActivity in mode 0 and a TextView in mode 1.
     */
    public final KeyEvent.Callback target;
    /**
     * The season list in mode 0, and an optional icon ImageView in mode 1.
     */
    public final Object data;

    public SeasonTabBinder(DetalheActivity detalheActivity, int season, List seasons) {
        this.mode = 0;
        this.target = detalheActivity;
        this.colorValue = season;
        this.data = seasons;
    }

    @Override
    public Object invoke(Object obj) {
        IconDrawable iconDrawable;
        Drawable drawable;
        int mode = this.mode;
        ImageView imageView = null;
        Object data = this.data;
        KeyEvent.Callback target = this.target;
        int value = this.colorValue;
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                View view = (View) obj;
                Intrinsics.checkNotNullParameter(view, "it");
                DetalheActivity detalheActivity = (DetalheActivity) target;
                // Stored before rendering, because renderEpisodes takes no season and works from
                // the activity's state.
                detalheActivity.selectedSeason = value;
                List seasons = (List) data;
                detalheActivity.renderSeasons(seasons);
                detalheActivity.renderEpisodes();
                ViewGroup seasonsContainer = detalheActivity.seasonsContainer;
                if (seasonsContainer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("temporadas");
                    throw null;
                }
                // Tabs are found by the season's index in the list: seasons [1, 2, 3] and season 2
                // give child 1. A season missing from the list gives -1, for which getChildAt
                // returns null, and focus does not move.
                View tab = seasonsContainer.getChildAt(seasons.indexOf(Integer.valueOf(value)));
                if (tab != null) {
                    tab.requestFocus();
                }
                return unit;
            default:
                boolean hasFocus = ((Boolean) obj).booleanValue();
                if (hasFocus) {
                    // Focused tabs use ThemeManager.colorOnPrimary, and unfocused ones fall back
                    // to the stored color.
                    value = ThemeManager.colorOnPrimary;
                }
                ((TextView) target).setTextColor(value);
                ImageView iconView = (ImageView) data;
                if (iconView != null) {
                    drawable = iconView.getDrawable();
                } else {
                    drawable = null;
                }
                if (drawable instanceof IconDrawable) {
                    iconDrawable = (IconDrawable) drawable;
                } else {
                    iconDrawable = null;
                }
                if (iconDrawable != null) {
                    // The icon is tinted with the text color, but only when its drawable is an
                    // IconDrawable.
                    iconDrawable.color = value;
                }
                if (iconView != null) {
                    imageView = iconView;
                }
                if (imageView != null) {
                    // Setting the drawable's color field does not redraw anything by itself, so
                    // the view is invalidated.
                    imageView.invalidate();
                }
                return unit;
        }
    }

    public SeasonTabBinder(int color, TextView textView, ImageView imageView) {
        this.mode = 1;
        this.colorValue = color;
        this.target = textView;
        this.data = imageView;
    }
}
