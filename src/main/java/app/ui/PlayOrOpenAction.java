/*
 * Action for a movie item. Type 0 starts playback directly in PlayerActivity, and any other type
 * opens the detail screen for the same item.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlayOrOpenAction implements Function0 {
    public final int type;
    public final HomeView home;
    public final MediaItem item;

    public PlayOrOpenAction(HomeView home, MediaItem item, int type) {
        this.type = type;
        this.home = home;
        this.item = item;
    }

    @Override // Function0
    public final Object invoke() {
        int type = this.type;
        HomeView homeView = home;
        MediaItem mediaItem = item;

        switch (type) {
            case 0:
                Context context = homeView.activity;
                // Builds the PlayerActivity intent with "tipo" fixed to "vod" and the item's id,
                // name, cover and extension under the keys "id", "titulo", "capa" and "ext".
                context.startActivity(new Intent(homeView.activity, PlayerActivity.class).putExtra("tipo", "vod").putExtra("id", mediaItem.id).putExtra("titulo", mediaItem.name).putExtra("capa", mediaItem.cover).putExtra("ext", mediaItem.extension));
                break;
            default:
                MainActivity mainActivity = homeView.activity;
                // The adult flag is always passed as false here; the item is not checked against
                // any catalog.
                mainActivity.openDetail("vod", mediaItem.id, mediaItem.name, mediaItem.cover, mediaItem.extension, false);
                break;
        }
        return Unit.INSTANCE;
    }
}
