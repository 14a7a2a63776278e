/*
 * Shows profile selection and editing screens on the themed background. onCreate shows only a
 * spinner and starts ProfileLoader off the main thread. exibirSeletorPerfis replaces the content
 * with a scrollable grid of profile cards plus an add card. Click handling goes to
 * ProfileClickListener and ProfileSelectAction. mostrarEditorPerfil opens a dialog with a name
 * field and a five-colour palette. The chosen colour is kept in one Ref.ObjectRef that is shared
 * by every swatch listener and the save task. voltarMain runs ViewFactory.syncContinueWatching in
 * the background, then starts MainActivity in a cleared task and finishes this activity.
 */
package com.dalvolix.app;

import static app.util.LayoutUtils.dp;
import static app.util.LayoutUtils.frameParams;
import static app.util.LayoutUtils.linearParams;

import app.ui.ActionTask;
import app.ui.BaseActivity;
import app.ui.ColorSwatchClickListener;
import app.ui.BackgroundTask;
import app.ui.ProfileClickListener;
import app.ui.ProfileLoader;
import app.ui.ProfileSelectAction;
import app.ui.ProfileTask;
import app.ui.HttpHelper;
import app.ui.ThemeManager;
import app.ui.ViewFactory;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class PerfilActivity extends BaseActivity {
@Override public final void onCreate(Bundle state) {
super.onCreate(state);
FrameLayout shell = new FrameLayout(this);
shell.setBackground(ThemeManager.buildBackground(this, false));
ProgressBar loading = new ProgressBar(this);
loading.setIndeterminate(true);
// The indeterminate drawable can be null, so tinting is guarded.
if (loading.getIndeterminateDrawable() != null)
loading.getIndeterminateDrawable().setTint(ThemeManager.colorPrimary);
shell.addView(loading, new FrameLayout.LayoutParams(dp(this, 40), dp(this, 40), Gravity.CENTER));
setContentView(shell);
// The flag passed to ProfileLoader is true unless the intent carries "forcar" set to true.
boolean redirect = !getIntent().getBooleanExtra("forcar", false);
HttpHelper.runInBackground(new ProfileLoader(redirect, this, false));
}

/**
 * Lays out cards three per row in list order, under a title that depends on whether manage mode is
 * on.
 */
public final void exibirSeletorPerfis(List<JSONObject> perfis, boolean gerenciar) {
LinearLayout root = new LinearLayout(this);
root.setOrientation(LinearLayout.VERTICAL);
root.setGravity(Gravity.CENTER_HORIZONTAL);
root.setPadding(dp(root, 20), dp(root, 44), dp(root, 20), dp(root, 44));
TextView title = ViewFactory.createStyledText(this, gerenciar ? "Gerenciar perfis" : "Quem está assistindo?", 26f, ThemeManager.colorText, true, 0, 32);
title.setGravity(Gravity.CENTER);
LinearLayout.LayoutParams lpTitle = linearParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
lpTitle.bottomMargin = dp(this, 30);
root.addView(title, lpTitle);
int cols = 3;
ArrayList<JSONObject> renderList = new ArrayList<>(perfis);
// A null entry is appended as the add card only when fewer than five profiles exist. For example,
// four profiles give five cards, laid out as a row of three and a row of two.
if (perfis.size() < 5) {
renderList.add(null);
}
int index = 0;
// index advances only inside the inner loop, so each row takes up to three entries and the last
// row may be short. Seven profiles, for example, give rows of 3, 3 and 1.
while (index < renderList.size()) {
LinearLayout row = new LinearLayout(this);
row.setOrientation(LinearLayout.HORIZONTAL);
row.setGravity(Gravity.CENTER);
for (int c = 0; c < cols && index < renderList.size(); c++, index++) {
final JSONObject perfil = renderList.get(index);
LinearLayout card = new LinearLayout(this);
card.setOrientation(LinearLayout.VERTICAL);
card.setGravity(Gravity.CENTER);
card.setClickable(true);
card.setFocusable(true);
TextView avatar = new TextView(this);
avatar.setGravity(Gravity.CENTER);
avatar.setTextColor(Color.WHITE);
avatar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34f);
avatar.setTypeface(Typeface.DEFAULT_BOLD);
// A null entry draws the "+" add card with a bordered surface background instead of a coloured
// initial.
if (perfil == null) {
avatar.setText("+");
avatar.setTextColor(ThemeManager.colorTextMuted);
avatar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f);
GradientDrawable bg = new GradientDrawable();
bg.setCornerRadius(dp(avatar, 16));
bg.setColor(ThemeManager.colorSurface2);
bg.setStroke(dp(avatar, 2), ThemeManager.colorBorder);
avatar.setBackground(bg);
} else {
// Uses the first character of the trimmed name, upper-cased with Locale.ROOT. A blank name turns
// into "?".
String inicial = StringsKt.take(StringsKt.trim(perfil.optString("nome")).toString(), 1).toUpperCase(Locale.ROOT);
if (inicial.length() == 0) inicial = "?";
avatar.setText(inicial);
GradientDrawable bg = new GradientDrawable();
bg.setCornerRadius(dp(avatar, 16));
String corPerfil = perfil.optString("cor");
int cor;
// An empty "cor" or one that Color.parseColor rejects falls back to the same red.
try {
    cor = Color.parseColor(corPerfil == null || corPerfil.length() == 0 ? "#E50914" : corPerfil);
} catch (Exception ignored) {
    cor = Color.parseColor("#E50914");
}
bg.setColor(cor);
avatar.setBackground(bg);
}
FrameLayout stack = new FrameLayout(this);
stack.addView(avatar, frameParams(dp(this, 96), dp(this, 96)));
// The pencil overlay appears only on real profiles in manage mode. It is added after the avatar,
// so it draws on top at the same 96dp size.
if (perfil != null && gerenciar) {
TextView editOverlay = new TextView(this);
editOverlay.setText("✎");
editOverlay.setGravity(Gravity.CENTER);
editOverlay.setTextColor(Color.WHITE);
editOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f);
GradientDrawable overlayBg = new GradientDrawable();
overlayBg.setCornerRadius(dp(editOverlay, 16));
overlayBg.setColor(Color.parseColor("#66000000"));
editOverlay.setBackground(overlayBg);
stack.addView(editOverlay, frameParams(dp(this, 96), dp(this, 96)));
}
card.addView(stack, linearParams(dp(this, 96), dp(this, 96)));
String nome = perfil == null ? "Adicionar" : perfil.optString("nome");
TextView name = ViewFactory.createStyledText(this, nome, 14f, ThemeManager.colorTextMuted, false, 1, 16);
name.setGravity(Gravity.CENTER);
LinearLayout.LayoutParams lpName = linearParams(dp(this, 108), LinearLayout.LayoutParams.WRAP_CONTENT);
lpName.topMargin = dp(this, 10);
card.addView(name, lpName);
// The listener receives the card's entry (null for the add card), the original list without the
// placeholder, and the current mode.
card.setOnClickListener(new ProfileClickListener(perfil, this, perfis, gerenciar));
LinearLayout.LayoutParams lpCard = linearParams(dp(this, 118), LinearLayout.LayoutParams.WRAP_CONTENT);
lpCard.setMargins(dp(this, 10), 0, dp(this, 10), 0);
row.addView(card, lpCard);
}
LinearLayout.LayoutParams lpRow = linearParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
lpRow.bottomMargin = dp(this, 18);
root.addView(row, lpRow);
}
// The bottom button reads "Concluído" in manage mode and "Gerenciar perfis" otherwise. Its action
// gets the same list and mode.
LinearLayout gerenciarBtn = ViewFactory.buildCategoryRowDefaults(this, gerenciar ? "Concluído" : "Gerenciar perfis", null, false, false, new ProfileSelectAction(this, perfis, gerenciar), 24);
LinearLayout.LayoutParams lpBtn = linearParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
lpBtn.topMargin = dp(this, 16);
root.addView(gerenciarBtn, lpBtn);
// The grid sits in a ScrollView so rows taller than the screen can scroll.
ScrollView scroll = new ScrollView(this);
scroll.setBackground(ThemeManager.buildBackground(this, false));
scroll.setVerticalScrollBarEnabled(false);
scroll.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
setContentView(scroll);
}

/**
 * A null source means a new profile is being created; otherwise the given profile is edited.
 */
public final void mostrarEditorPerfil(JSONObject source, List<JSONObject> all_profiles) {
    List<String> cores = CollectionsKt.listOf(new String[]{"#E50914", "#1DB954", "#0071EB", "#F5A623", "#9B51E0"});
    Ref.ObjectRef cor_selecionada = new Ref.ObjectRef();
    // Starts from the source's "cor" when it is non-empty, otherwise from the palette entry at
    // all_profiles.size() mod 5. For example, two existing profiles pick index 2, "#0071EB", and
    // five profiles wrap to index 0.
    cor_selecionada.element = source == null ? cores.get(all_profiles.size() % cores.size()) : (source.optString("cor") == null ? cores.get(all_profiles.size() % cores.size()) : source.optString("cor").length() > 0 ? source.optString("cor") : cores.get(all_profiles.size() % cores.size()));
    TextView input = ViewFactory.createEditTextDefaults(this, "Nome do perfil", false, 12);
    input.setText(source == null ? "" : source.optString("nome"));
    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)}); // max profile name
    LinearLayout palette = new LinearLayout(this);
    palette.setOrientation(LinearLayout.HORIZONTAL);
    palette.setGravity(Gravity.CENTER);
    ArrayList<View> swatches = new ArrayList<>();
    for (String opcao : cores) {
        View swatch = new View(this);
        // Only the swatch whose text equals the current selection case-sensitively gets the
        // outlined background, so "#e50914" would not outline "#E50914".
        swatch.setBackground(buildColorBackground(opcao, StringsKt.equals(opcao, (String) cor_selecionada.element, false)));
        // The same cor_selecionada holder goes to every swatch listener and to BackgroundTask.
        // The swatches list is still being filled here, but it holds all five once the loop ends.
        swatch.setOnClickListener(new ColorSwatchClickListener(cor_selecionada, opcao, swatches, this, cores));
        swatches.add(swatch);
        LinearLayout.LayoutParams lpSwatch = linearParams(dp(this, 42), dp(this, 42));
        lpSwatch.setMargins(dp(this, 6), 0, dp(this, 6), 0);
        palette.addView(swatch, lpSwatch);
    }
    LinearLayout body = new LinearLayout(this);
    body.setOrientation(LinearLayout.VERTICAL);
    body.addView(input, linearParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    LinearLayout.LayoutParams lpPaletteWrap = linearParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lpPaletteWrap.topMargin = dp(body, 16);
    body.addView(palette, lpPaletteWrap);
    // Dialog buttons keep this order: Salvar, then Excluir when allowed, then Cancelar.
    List buttons = new ArrayList<Pair>();
    buttons.add(new Pair("Salvar", new BackgroundTask(input, this, source, cor_selecionada, 3)));
    // Excluir is offered only when editing an existing profile while more than one exists, so the
    // last remaining profile cannot be deleted here.
    if (source != null && all_profiles.size() > 1) {
        buttons.add(new Pair("Excluir", new ProfileTask(this, source)));
    }
    buttons.add(new Pair("Cancelar", new ActionTask(10)));
    ViewFactory.showOptionsDialog(this, source == null ? "Novo perfil" : "Editar perfil", "", buttons, body, null, true);
}

public final void voltarMain() {
// The chosen profile's list and progress are fetched off the main thread before main opens.
HttpHelper.runInBackground(() -> {
ViewFactory.syncContinueWatching();
HttpHelper.runOnMainThread(() -> {
// NEW_TASK with CLEAR_TASK removes the activities beneath MainActivity, so back does not return to
// this picker.
startActivity(new Intent(this, MainActivity.class)
.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
finish();
return Unit.INSTANCE;
});
return Unit.INSTANCE;
});
}

/**
 * Helper function to build a rounded colored GradientDrawable.
 */
public final GradientDrawable buildColorBackground(String cor, boolean selecionado) {
    GradientDrawable bg = new GradientDrawable();
    bg.setCornerRadius(dp(this, 10));
    int color;
    try {
        // A null, empty or unparseable colour falls back to "#E50914", the same red the cards use.
        color = Color.parseColor(cor == null || cor.length() == 0 ? "#E50914" : cor);
    } catch (Exception e) {
        color = Color.parseColor("#E50914");
    }
    bg.setColor(color);
    // A selected swatch gets a 3dp stroke in the theme text colour; an unselected one has no
    // outline.
    if (selecionado) {
        bg.setStroke(dp(this, 3), ThemeManager.colorText);
    }
    return bg;
}
}
