/*
 * Builds the "My list" screen as a vertical column inside a ScrollView: a title, then a "continue
 * watching" shelf and one shelf for each saved favorite type. rebuildContent throws away and
 * recreates every child each time it runs. refresh, onReturn and an account change in settings all
 * call it, so each of those paths redraws the screen from the current ViewFactory lists. The
 * scroller, which wraps content, is the view that receives focus.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.parental.ParentalUtils;
import app.util.LayoutUtils;

import com.dalvolix.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/** Seção "Minha lista": continuar assistindo + canais/filmes/séries salvos. */
public final class MyListSection extends FocusableScreen {

  /**
   * Column that holds the title and every shelf; rebuildContent empties it first, so nothing in it
   * survives from one rebuild to the next.
   */
  public final LinearLayout content;
  public final ScrollView scroller;

  public MyListSection(MainActivity activity) {
    super(activity);
    LinearLayout coluna = new LinearLayout(activity);
    coluna.setOrientation(LinearLayout.VERTICAL);
    // Clipping is turned off so children may draw past the column's edges.
    coluna.setClipChildren(false); coluna.setClipToPadding(false);
    coluna.setPadding(0, LayoutUtils.dp(activity, 24), 0, LayoutUtils.dp(activity, 40));
    content = coluna;
    ScrollView rolagem = new ScrollView(activity);
    rolagem.setVerticalScrollBarEnabled(false);
    rolagem.setClipChildren(false);
    rolagem.addView(coluna);
    scroller = rolagem;
  }

  @Override public void refresh() { rebuildContent(); }

  @Override public void onSettingsChanged(Set<String> keys) {
    // Só reconstrói quando a conta mudou.
    if (keys.contains("conta")) rebuildContent();
  }

  @Override public void onReturn() { rebuildContent(); }

  @Override public View getFocusTarget() { return scroller; }

  public void rebuildContent() {
    // Clearing first keeps repeated rebuilds from stacking duplicate titles and shelves.
    content.removeAllViews();

    TextView titulo = ViewFactory.createStyledText(activity, "Minha lista", 26f, ThemeManager.colorText, true, 0, 32);
    LinearLayout.LayoutParams tituloParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // The left margin uses the same edge padding as ShelfView headers and rows, so the title lines
    // up with the shelves below it.
    LayoutUtils.setMargins(tituloParams, LayoutUtils.dp(activity, ParentalUtils.edgePaddingDp(activity)), 0, 0, LayoutUtils.dp(activity, 8));
    content.addView(titulo, tituloParams);

    List<JSONObject> continuar = ViewFactory.getContinueList();
    List<JSONObject> favoritos = ViewFactory.getFavoritesList();

    // With both lists empty, only the title and a hint are added, and the method returns before
    // building any shelf.
    if (continuar.isEmpty() && favoritos.isEmpty()) {
      TextView vazio = ViewFactory.createStyledText(activity,
          "Sua lista está vazia.\nNos detalhes de um filme ou série, use \"Minha lista\". Nos canais, segure OK (ou o dedo) sobre o canal.", 16f, ThemeManager.colorTextMuted, false, 0, 48);
      vazio.setLineSpacing(0, 1.4f);
      LinearLayout.LayoutParams vazioParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      LayoutUtils.setMargins(vazioParams, LayoutUtils.dp(activity, ParentalUtils.edgePaddingDp(activity)), LayoutUtils.dp(activity, 20),
          LayoutUtils.dp(activity, ParentalUtils.edgePaddingDp(activity)), 0);
      content.addView(vazio, vazioParams);
      return;
    }

    // Continuar assistindo — faixa no topo (cards com progresso quando há duração).
    if (!continuar.isEmpty()) {
      ShelfView faixa = new ShelfView(activity, "Continuar assistindo", null);
      for (JSONObject item : continuar) {
        long dur = item.optLong("duracao"), pos = item.optLong("posicao");
        // Card height is 270 on TV and 230 otherwise, and is passed straight to buildPosterCard.
        int altura = activity.isTv() ? 270 : 230;
        // Progress is the watched fraction: posicao 1200 with duracao 4800 gives 0.25. A missing
        // or zero duracao gives -1 instead, so no division by zero happens.
        float progresso = dur > 0 ? (float) pos / (float) dur : -1f;
        ShelfView.addItem(faixa, ViewFactory.buildPosterCard(activity, item.optString("titulo"), "", item.optString("capa"), altura, progresso,
            new PlaybackActionHandler(this, item, 5)));
      }
      LinearLayout.LayoutParams faixaParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      LayoutUtils.setMargins(faixaParams, 0, LayoutUtils.dp(activity, 14), 0, 0);
      content.addView(faixa, faixaParams);
    }

    // Favorite shelves always appear in the order live, vod, series. A favorite whose tipo matches
    // none of these is never shown, and a type with no favorites gets no shelf.
    for (Pair tipoETitulo : (List<Pair>) CollectionsKt.listOf(new Pair[]{new Pair("live", "Canais"), new Pair("vod", "Filmes"), new Pair("series", "Séries")})) {
      String kind = (String) tipoETitulo.getFirst();
      String tituloFaixa = (String) tipoETitulo.getSecond();
      List<JSONObject> lista = new ArrayList<>();
      for (JSONObject fav : favoritos)
        if (Intrinsics.areEqual(fav.optString("tipo"), kind)) lista.add(fav);
      if (lista.isEmpty()) continue;
      ShelfView faixa = new ShelfView(activity, tituloFaixa, null);
      // Favorite cards come from MainActivity.buildCard, unlike the continue-watching cards, which
      // carry their own PlaybackActionHandler.
      for (JSONObject fav : lista) ShelfView.addItem(faixa, activity.buildCard(fav));
      LinearLayout.LayoutParams faixaParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      LayoutUtils.setMargins(faixaParams, 0, LayoutUtils.dp(activity, 14), 0, 0);
      content.addView(faixa, faixaParams);
    }
  }
}
