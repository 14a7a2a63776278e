/*
 * Callback for the home view: actions 0 to 4 switch the activity to a named screen, with actions 2
 * and 3 both opening "live". Any other action refreshes the home cards instead: fallback channel
 * views are redrawn through ViewFactory.updateCard, and main channel cards get the current
 * programme title from EpgCache. Every branch returns Unit.INSTANCE.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import java.util.Map;
import java.util.Set;

public final class ViewUpdater implements Function0 {

    public final int action;

    public final HomeView homeView;

    public ViewUpdater(HomeView homeView, int action) {

        super();
        this.action = action;
        this.homeView = homeView;
    }

    @Override

    public final Object invoke() {

        switch (this.action) {

            case 0:

                this.homeView.activity.showScreen("series");
                return Unit.INSTANCE;

            case 1:

                this.homeView.activity.showScreen("vod");
                return Unit.INSTANCE;

            case 2:

                this.homeView.activity.showScreen("live");
                return Unit.INSTANCE;

            case 3:

                this.homeView.activity.showScreen("live");
                return Unit.INSTANCE;

            case 4:

                this.homeView.activity.showScreen("lista");
                return Unit.INSTANCE;

            default:

                HomeView homeView = this.homeView;

                // Map keys are numeric channel ids, read as int for both updateCard and the EPG
                // lookup.
                for (Map.Entry entry : (Set<Map.Entry>) homeView.fallbackChannelViews.entrySet()) {

                    int channelId = ((Number) entry.getKey()).intValue();
                    ViewFactory.updateCard((View) entry.getValue(), channelId);
                }

                for (Map.Entry cardEntry : (Set<Map.Entry>) homeView.channelViews.entrySet()) {

                    int channelId = ((Number) cardEntry.getKey()).intValue();
                    View view = (View) cardEntry.getValue();

                    // Card views that are not a LinearLayout are skipped.
                    ViewGroup card = view instanceof LinearLayout ? (LinearLayout) view : null;

                    if (card == null) {
                        continue;
                    }

                    // The third child of a card shows the current programme title.
                    View titleChild = card.getChildAt(2);

                    // A missing third child, or one that is not a TextView, leaves the card
                    // untouched.
                    TextView titleView = titleChild instanceof TextView ? (TextView) titleChild : null;

                    if (titleView != null) {

                        CacheEntry cacheEntry = EpgCache.getEntry(channelId);
                        EpgProgramme program = cacheEntry == null ? null : cacheEntry.current;

                        // A missing cache entry, current programme or title becomes an empty
                        // string, which clears any previous title.
                        String title = (program == null || program.title == null) ? "" : program.title;
                        if (title.length() > 0) {
                            titleView.setText(title);

                        } else {
                            titleView.setText("");
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }


}
