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

import org.json.JSONObject;

/**
 * The first constructor sets mode 2 with the activity as context. The general constructor stores
 * its first argument as payload and its second as context, and each mode casts them to its own
 * types.
 */
public final class PlaybackActionHandler implements Function1 {
    public final int mode;
    public final Object context;
    public final Object payload;

    public PlaybackActionHandler(MainActivity mainActivity, String str) {
        this.mode = 2;
        this.context = mainActivity;
        this.payload = str;
    }

    @Override
    public Object invoke(Object obj) {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.payload;
        Object obj3 = this.context;
        switch (i) {
            case 0:
                View view = (View) obj;
                int i2 = DetalheActivity.defaultValue;
                Intrinsics.checkNotNullParameter(view, "it");
                String str = (String) obj2;
                int length = str.length();
                DetalheActivity detalheActivity = (DetalheActivity) obj3;
                // A non-empty trailer key opens that video's page directly. An empty one searches
                // for the cleaned title followed by " trailer".
                if (length > 0) {
                    str = "https://www.youtube.com/watch?v=".concat(str);
                } else {
                    String str2 = CatalogRepository.baseUrl;
                    str = "https://www.youtube.com/results?search_query=" + (Uri.encode(CatalogRepository.cleanTitle(detalheActivity.title).concat(" trailer")));
                }
                ViewFactory.defaultInstance.openUrl(detalheActivity, str);
                return unit;
            case 1:
                File file = (File) obj;
                int i3 = MainActivity.DEFAULT_FLAGS;
                // Nothing is shown when no file arrived or the activity is finishing, since a
                // dialog cannot be shown then.
                if (file != null) {
                    MainActivity mainActivity = (MainActivity) obj2;
                    if (!mainActivity.isFinishing()) {
                        ViewFactory appUtils = ViewFactory.helperInstance;
                        JSONObject jSONObject = (JSONObject) obj3;
                        String optString = jSONObject.optString("nome");
                        String optString2 = jSONObject.optString("notas");
                        Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                        // Release notes are appended after a blank line only when they are
                        // non-empty. The version name is shown as read, even when empty.
                        ViewFactory.showOptionsDialog(mainActivity, "Nova versão pronta", "A versão " + optString + " do app já foi baixada." + (optString2.length() > 0 ? "\n\n" + jSONObject.optString("notas") : ""), (java.util.List) CollectionsKt.listOf(new Pair[]{new Pair("Instalar agora", new ActionOnClick(mainActivity, file, 5)), new Pair("Depois", new ActionTask(5))}));
                    }
                }
                return unit;
            case 2:
                View view2 = (View) obj;
                int i4 = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(view2, "it");
                ((MainActivity) obj3).showScreen((String) obj2);
                return unit;
            case 3:
                View view3 = (View) obj;
                int i5 = PlayerActivity.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(view3, "it");
                ((PlayerActivity) obj2).playEpisode((Episode) obj3);
                return unit;
            case 4:
                Intrinsics.checkNotNullParameter((View) obj, "it");
                ((HomeView) obj2).activity.openPlayer((JSONObject) obj3);
                return unit;
            default:
                Intrinsics.checkNotNullParameter((View) obj, "it");
                ((MyListSection) obj2).activity.openPlayer((JSONObject) obj3);
                return unit;
        }
    }

    public PlaybackActionHandler(Object obj, Object obj2, int i) {
        this.mode = i;
        this.payload = obj;
        this.context = obj2;
    }
}
