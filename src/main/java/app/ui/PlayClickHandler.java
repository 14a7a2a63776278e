package app.ui;

import android.view.View;

import com.dalvolix.app.MainActivity;

import org.json.JSONObject;

public final class PlayClickHandler implements d2.b_2 {
    public final String type;
    public final int id;
    public final MainActivity activity;
    public final String title;
    public final String cover;
    public final JSONObject payload;

    public PlayClickHandler(String type, int id, MainActivity activity, String title, String cover, JSONObject payload) {
        this.type = type;
        this.id = id;
        this.activity = activity;
        this.title = title;
        this.cover = cover;
        this.payload = payload;
    }

    @Override
    public final Object b(Object obj) {
        View it = (View) obj;
        int i = MainActivity.DEFAULT_FLAGS;
        e2.b_2.e(it, "it");
        String serverUrl = CatalogRepository.serverUrl;
        String tipo = type;
        e2.b_2.b(tipo);
        CategoryData catalogData = CatalogRepository.getMemoryCatalog(tipo);
        // id is looked up among the cached entries of this type. With no cached catalog there is
        // no match.
        MediaItem match = catalogData != null ? catalogData.findByNumber(id) : null;
        String nome = title;
        e2.b_2.b(nome);
        String capa = cover;
        e2.b_2.b(capa);
        String genero = payload.optString("ext");
        // An empty ext in the payload falls back to the matched item's genre, or else to "", so
        // genero is never null here.
        if (genero.length() == 0) {
            genero = match != null ? match.genre : null;
            genero = (genero == null) ? "" : genero;
        }
        MainActivity mainActivity = activity;
        // True only when the item was found and its category is enabled in that catalog.
        boolean z = match != null && catalogData.contains(match);
        mainActivity.openDetail(tipo, id, nome, capa, genero, z);
        return U1.i_2.a;
    }
}
