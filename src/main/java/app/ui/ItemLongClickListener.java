package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.util.Strings;

import V1.g_2;

import com.dalvolix.app.MainActivity;

import e2.b_2;

/**
 * Kind 0 expects a LiveTvScreen owner and kind 1 a CategoryPage. Any other owner type fails the
 * cast.
 */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final FocusableScreen owner;
    public final int kind;

    public ItemLongClickListener(FocusableScreen cardLayoutParams, int kind) {
        this.kind = kind;
        this.owner = cardLayoutParams;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            // Both branches return true, which consumes the long press so no click follows it.
            case 0:
                LiveTvScreen liveTvScreen = (LiveTvScreen) this.owner;
                liveTvScreen.onFavoriteToggled((MediaItem) g_2.Z(position, liveTvScreen.channels));
                return true;
            default:
                CategoryPage sweepRow = (CategoryPage) this.owner;
                MediaItem item = (MediaItem) g_2.Z(position, sweepRow.items);
                if (item != null) {
                    String cover = item.cover;
                    String genre = item.genre;
                    String category = sweepRow.category;
                    int itemId = item.id;
                    String name = item.name;
                    // The toast wording follows toggleFavorite's result: true means the item was
                    // added, false means it was removed.
                    String message = Strings.append(name, ViewFactory.toggleFavorite(category, itemId, name, cover, genre) ? " entrou na Minha lista." : " saiu da Minha lista.");

                    MainActivity context = sweepRow.activity;
                    b_2.e(context, "ctx");
                    b_2.e(message, "msg");
                    // 1 is Toast.LENGTH_LONG.
                    Toast.makeText(context, message, 1).show();
                }
                return true;
        }
    }
}
