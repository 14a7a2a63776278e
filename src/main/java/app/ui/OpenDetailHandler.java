package app.ui;

import android.view.View;

import com.dalvolix.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class OpenDetailHandler implements Function1<Object, Object> {
    public final String type;
    public final int id;
    public final MainActivity activity;
    public final String title;
    public final String cover;
    public final JSONObject payload;

    public OpenDetailHandler(String type, int id, MainActivity activity, String title, String cover, JSONObject payload) {
        this.type = type;
        this.id = id;
        this.activity = activity;
        this.title = title;
        this.cover = cover;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object view) {
        View it = (View) view;
        Intrinsics.checkNotNullParameter(it, "it");
        String serverUrl = CatalogRepository.baseUrl;
        String tipo = type;
        Intrinsics.checkNotNull(tipo);
        CategoryData catalogData = CatalogRepository.memoryCatalog(tipo);
        // id is looked up among the cached entries of this type. With no cached catalog there is
        // no match.
        MediaItem match = catalogData != null ? catalogData.findById(id) : null;
        String nome = title;
        Intrinsics.checkNotNull(nome);
        String capa = cover;
        Intrinsics.checkNotNull(capa);
        String ext = payload.optString("ext");
        // An empty ext in the payload falls back to the matched item's extension, or else to "", so
        // ext is never null here.
        if (ext.length() == 0) {
            ext = match != null ? match.extension : null;
            ext = (ext == null) ? "" : ext;
        }
        MainActivity mainActivity = activity;
        // True only when the item was found and its category is adult in that catalog.
        boolean adult = match != null && catalogData.isAdult(match);
        mainActivity.openDetail(tipo, id, nome, capa, ext, adult);
        return Unit.INSTANCE;
    }
}
