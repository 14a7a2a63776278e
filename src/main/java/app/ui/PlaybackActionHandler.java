/*
 * Six unrelated callbacks sit behind one Kotlin Function1, selected by mode: a trailer link on the
 * detail screen, a prompt for a downloaded update, switching a main screen, and three ways of
 * starting playback. The payload and context fields carry different types in each mode, and invoke
 * casts them to what that mode expects. Mode 1 receives a downloaded File, and every other mode
 * receives a clicked View.
 */
package app.ui;

import android.net.Uri;
import android.view.View;

import com.dalvolix.app.DetalheActivity;
import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public final class PlaybackActionHandler implements Function1 {
    public final int mode;
    public final Object context;
    public final Object payload;

    /**
     * Fixes mode 2 for screen switching; here the activity goes into context and the screen key
     * into payload.
     */
    public PlaybackActionHandler(MainActivity mainActivity, String screenKey) {
        this.mode = 2;
        this.context = mainActivity;
        this.payload = screenKey;
    }

    @Override
    public Object invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        Object payload = this.payload;
        Object context = this.context;
        switch (this.mode) {
            case 0:
                View view = (View) arg;
                Intrinsics.checkNotNullParameter(view, "it");
                // In mode 0, payload is a YouTube video id and context is the DetalheActivity
                // whose title backs the search fallback.
                String url = (String) payload;
                int length = url.length();
                DetalheActivity detalheActivity = (DetalheActivity) context;
                if (length > 0) {
                    url = "https://www.youtube.com/watch?v=".concat(url);
                } else {
                    String str2 = CatalogRepository.baseUrl;
                    // With no id, the cleaned title plus " trailer" is URL-encoded into a search,
                    // so a title cleaned to Matrix gives search_query=Matrix%20trailer.
                    url = "https://www.youtube.com/results?search_query=" + (Uri.encode(CatalogRepository.cleanTitle(detalheActivity.title).concat(" trailer")));
                }
                ViewFactory.defaultInstance.openUrl(detalheActivity, url);
                return unit;
            case 1:
                File file = (File) arg;
                // In mode 1, context is the update JSON with "nome" and "notas". A null file or a
                // finishing activity ends the call without a dialog, so nothing is attached to a
                // closing activity.
                if (file != null) {
                    MainActivity mainActivity = (MainActivity) payload;
                    if (!mainActivity.isFinishing()) {
                        ViewFactory appUtils = ViewFactory.helperInstance;
                        JSONObject update = (JSONObject) context;
                        String versionName = update.optString("nome");
                        String notes = update.optString("notas");
                        Intrinsics.checkNotNullExpressionValue(notes, "optString(...)");
                        // Non-empty notes follow the version line after a blank line, and the
                        // install action receives the downloaded file.
                        ViewFactory.showOptionsDialog(mainActivity, "Nova versão pronta", "A versão " + versionName + " do app já foi baixada." + (notes.length() > 0 ? "\n\n" + update.optString("notas") : ""), (List) CollectionsKt.listOf(new Pair[]{new Pair("Instalar agora", new ActionOnClick(mainActivity, file, 5)), new Pair("Depois", new ActionTask(5))}));
                    }
                }
                return unit;
            case 2:
                View view2 = (View) arg;
                Intrinsics.checkNotNullParameter(view2, "it");
                ((MainActivity) context).showScreen((String) payload);
                return unit;
            // Mode 3 holds the player in payload and the episode to play in context.
            case 3:
                View view3 = (View) arg;
                Intrinsics.checkNotNullParameter(view3, "it");
                ((PlayerActivity) payload).playEpisode((Episode) context);
                return unit;
            // Modes 4 and 5 open the player through the activity held by a HomeView or
            // MyListSection and pass it the item JSON from context.
            case 4:
                Intrinsics.checkNotNullParameter((View) arg, "it");
                ((HomeView) payload).activity.openPlayer((JSONObject) context);
                return unit;
            default:
                Intrinsics.checkNotNullParameter((View) arg, "it");
                ((MyListSection) payload).activity.openPlayer((JSONObject) context);
                return unit;
        }
    }

    /**
     * General constructor: payload and context must have the types the chosen mode casts to, or
     * invoke throws ClassCastException.
     */
    public PlaybackActionHandler(Object payload, Object context, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.context = context;
    }
}
