/*
 * Click callback for home-screen cards. The meaning of item and extra depends on type. Types 0 to
 * 2 treat them as a MediaItem and its CategoryData and open the item through the activity. Any
 * other type treats them as a ChannelEntry and a list of channels and opens the live channel view.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ItemClickAction implements Function1 {
    public final int type;
    public final HomeView home;
    /**
     * Typed as Object because its class depends on type. A value of the wrong class fails the cast
     * inside invoke with ClassCastException.
     */
    public final Object item;
    public final Object extra;

    public ItemClickAction(HomeView home, Object item, Object extra, int type) {
        this.type = type;
        this.home = home;
        this.item = item;
        this.extra = extra;
    }

    @Override // Function1
    public final Object invoke(Object p0) {
        int i = type;
        // The argument is cast to View before the switch, so a non-View argument fails in every
        // branch.
        View view = (View) p0;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "it");
                MainActivity mainActivity = home.activity;
                mainActivity.openItem((MediaItem) item, (CategoryData) extra, null);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(view, "it");
                MainActivity mainActivity1 = home.activity;
                mainActivity1.openItem((MediaItem) item, (CategoryData) extra, null);
                break;
            case 2:
                Intrinsics.checkNotNullParameter(view, "it");
                MainActivity mainActivity2 = home.activity;
                mainActivity2.openItem((MediaItem) item, (CategoryData) extra, null);
                break;
            default:
                Intrinsics.checkNotNullParameter(view, "it");
                MainActivity mainActivity3 = home.activity;
                ChannelEntry channelEntry = (ChannelEntry) item;
                List allOptions = (List) extra;
                // Only the channel inside the entry is passed, together with the whole extra list
                // as the set of channels to offer.
                mainActivity3.openLiveChannels(channelEntry.channel, allOptions, false);
                break;
        }
        return Unit.INSTANCE;
    }
}
