/*
 * Long-press handler for item lists that toggles a favorite and always consumes the event. For a
 * ChannelView, the channel at the pressed position goes to onFavoriteToggled. For a CategoryPanel,
 * the item's details and the panel's category go to ViewFactory.toggleFavorite, and a long toast
 * reports whether the item entered or left "Minha lista".
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.parental.ParentalUtils;

import kotlin.collections.CollectionsKt;

import com.dalvolix.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 expects a ChannelView owner and kind 1 a CategoryPanel. Any other owner type fails the
 * cast.
 */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final FocusableScreen owner;
    public final int kind;

    public ItemLongClickListener(FocusableScreen owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                ChannelView liveTvScreen = (ChannelView) this.owner;
                // getOrNull passes null for a position outside the list, so onFavoriteToggled can
                // receive null here.
                liveTvScreen.onFavoriteToggled((MediaItem) CollectionsKt.getOrNull(liveTvScreen.getChannels(), position));
                return true;
            default:
                CategoryPanel panel = (CategoryPanel) this.owner;
                MediaItem item = (MediaItem) CollectionsKt.getOrNull(panel.items, position);
                // A null item skips both the toggle and the toast, but the press is still
                // consumed.
                if (item != null) {
                    String cover = item.cover;
                    String extension = item.extension;
                    String category = panel.category;
                    int itemId = item.id;
                    String name = item.name;
                    // The boolean from toggleFavorite picks the wording: true gives the name
                    // followed by " entrou na Minha lista.", false the name followed by " saiu da
                    // Minha lista.".
                    String message = name + (ViewFactory.toggleFavorite(category, itemId, name, cover, extension) ? " entrou na Minha lista." : " saiu da Minha lista.");

                    MainActivity context = panel.activity;
                    Intrinsics.checkNotNullParameter(context, "ctx");
                    Intrinsics.checkNotNullParameter(message, "msg");
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                return true;
        }
    }
}
