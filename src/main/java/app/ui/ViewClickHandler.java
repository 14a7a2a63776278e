/*
 * Wraps three click actions as a one-argument callback that ignores its argument. kind chooses the
 * action, and each branch acts on target using the stored position.
 */
package app.ui;

import android.view.View;

import app.tasks.CategoryList;

import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

/**
 * kind selects the action and the target type: 0 CategoryList, 1 MainActivity opening a live favorite,
 * any other value PlayerActivity side panel.
 */
public final class ViewClickHandler implements Function1 {
    public final int kind;
    public final Object target;
    public final int position;

    /**
     * The first argument is stored as position, which kind 1 compares against channel ids rather
     * than using as a list index.
     */
    public ViewClickHandler(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int position = this.position;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ((CategoryList) target).select(position);
                return unit;
            case 1: {
                // The in-memory live catalog may be null; in that case every favorite is rebuilt
                // from its saved fields.
                CategoryData memoryCatalog = CatalogRepository.memoryCatalog("live");
                ArrayList favoritesList = ViewFactory.getFavoritesList();
                ArrayList liveFavorites = new ArrayList();
                for (Object favorite : favoritesList) {
                    if (Intrinsics.areEqual(((JSONObject) favorite).optString("tipo"), "live")) {
                        liveFavorites.add(favorite);
                    }
                }
                // items keeps the favorites' saved order and is passed whole to openLiveChannels
                // as the channel list.
                ArrayList items = new ArrayList(liveFavorites.size());
                for (JSONObject favorite : (ArrayList<JSONObject>) liveFavorites) {
                    MediaItem item;
                    // A favorite is replaced by the catalog entry with the same id when there is
                    // one. Otherwise a minimal live MediaItem is built from the saved id, titulo
                    // and capa.
                    if (memoryCatalog == null || (item = memoryCatalog.findById(favorite.optInt("id"))) == null) {
                        int itemId = favorite.optInt("id");
                        String titulo = favorite.optString("titulo");
                        String capa = favorite.optString("capa");
                        item = new MediaItem("live", itemId, titulo, capa, "", 0, "");
                    }
                    items.add(item);
                }
                // Finds the first item whose id equals position: position 42 selects the favorite
                // channel with id 42. With no match, nothing is opened.
                Iterator it = items.iterator();
                Object found;
                while (true) {
                    if (!it.hasNext()) {
                        found = null;
                        break;
                    }
                    found = it.next();
                    if (((MediaItem) found).id == position) {
                        break;
                    }
                }
                MediaItem channel = (MediaItem) found;
                if (channel != null) {
                    // The adult flag is false when there is no catalog.
                    boolean adult = memoryCatalog != null && memoryCatalog.isAdult(channel);
                    ((MainActivity) target).openLiveChannels(channel, items, adult);
                }
                return unit;
            }
            default:
                ((PlayerActivity) target).showSidePanel(position);
                return unit;
        }
    }
}
