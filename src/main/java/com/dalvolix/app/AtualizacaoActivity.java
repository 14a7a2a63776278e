/*
 * Full-screen card that offers the pending app update read from AppUtils.currentUpdate(), or moves
 * on when there is none. onCreate builds the card: version line, optional notes, a hidden progress
 * bar, a status line and the action buttons, which run UpdateCallback. accept listens for config
 * changes and leaves once the "atualizacao" entry stops being valid. Back press and leaving both
 * go through openNextScreen. The one exception is a mandatory update, where back closes the app.
 */
package com.dalvolix.app;

import app.ui.AppConfig;
import app.ui.BaseActivity;
import app.ui.ButtonKind;
import app.ui.ThemeManager;
import app.ui.UpdateCallback;
import app.ui.ViewFactory;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.AppUtils;

import app.util.LayoutUtils;

import java.util.Set;

import org.json.JSONObject;

public final class AtualizacaoActivity extends BaseActivity {
    /**
     * These are assigned in onCreate. They stay null if onCreate leaves early because there is no
     * update.
     */
    public LinearLayout botao;
    public ProgressBar progresso;
    public TextView status;

    // Sai da tela quando a atualização deixa de ser válida.
    @Override
    public final void accept(Set changes) {
        // Other changed keys are ignored. The entry counts as valid only when codigo is above 1
        // and url is non-empty, so codigo 1 or a blank url sends the user onward.
        if (!changes.contains("atualizacao")) return;
        JSONObject atualizacao = AppConfig.config.optJSONObject("atualizacao");
        boolean valid = atualizacao != null && atualizacao.optInt("codigo") > 1
                && atualizacao.optString("url").length() > 0;
        if (!valid) {
            openNextScreen();
        }
    }

    /**
     * Picks the main screen when a saved login exists and the login screen otherwise. finish()
     * removes this screen, so back from the next one does not return here.
     */
    public final void openNextScreen() {
        Intent next = new Intent(this, ViewFactory.defaultInstance.isConfigured() ? MainActivity.class : LoginActivity.class);
        startActivity(next);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Atualização obrigatória fecha o app em vez de seguir adiante.
        JSONObject atualizacao = AppConfig.config.optJSONObject("atualizacao");
        // Uses the same validity test as accept plus the obrigatoria flag. finishAffinity closes
        // this activity and those beneath it in the task, so back cannot skip a required update.
        boolean obrigatoria = atualizacao != null && atualizacao.optInt("codigo") > 1
                && atualizacao.optString("url").length() > 0
                && atualizacao.optBoolean("obrigatoria");
        if (obrigatoria) {
            finishAffinity();
        } else {
            openNextScreen();
        }
    }

    @Override public final void onCreate(Bundle state) {
        super.onCreate(state);

        JSONObject update = AppUtils.currentUpdate();
        // No pending update: skip straight to the next screen and build no views, leaving the
        // fields null.
        if (update == null) {
            openNextScreen();
            return;
        }

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // The corner is the theme radius plus 6 dp, drawn on the surface colour at 95% alpha with
        // a 1 dp border.
        content.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(content, ThemeManager.cornerRadius + 6), ThemeManager.withAlpha(0.95f, ThemeManager.colorSurface), ThemeManager.colorBorder, LayoutUtils.dp(content, 1)));
        content.setPadding(LayoutUtils.dp(content, 32), LayoutUtils.dp(content, 30), LayoutUtils.dp(content, 32), LayoutUtils.dp(content, 28));

        // Cabeçalho do cartão.
        View titleBlock = createTitleView(40, 220);
        LinearLayout.LayoutParams titleParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(titleParams, 0, 0, 0, LayoutUtils.dp(this, 22));
        content.addView(titleBlock, titleParams);

        content.addView(ViewFactory.createStyledText(this, "Nova versão disponível", 26, ThemeManager.colorText, true, 0, 32));
        // A mandatory update appends a note to the version name saying it is required to continue.
        TextView versao = ViewFactory.createStyledText(this,
                "Versão " + update.optString("nome")
                        + (update.optBoolean("obrigatoria") ? " · necessária para continuar" : ""),
                15, ThemeManager.colorPrimary, true, 0, 32);
        LinearLayout.LayoutParams versaoParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(versaoParams, 0, LayoutUtils.dp(this, 6), 0, 0);
        content.addView(versao, versaoParams);

        String notas = update.optString("notas");
        // The notes view is added only when notes are non-empty, so an update without notes leaves
        // no blank gap.
        if (notas.length() > 0) {
            TextView notes = ViewFactory.createStyledText(this, notas, 15, ThemeManager.colorTextMuted, false, 0, 48);
            notes.setLineSpacing(0, 1.35f);
            LinearLayout.LayoutParams notesParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(notesParams, 0, LayoutUtils.dp(this, 16), 0, 0);
            content.addView(notes, notesParams);
        }

        // The horizontal bar works in percent from 0 to 100, is tinted with the primary colour and
        // starts hidden. The status text below it starts empty.
        progresso = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progresso.setMax(100);
        progresso.setProgress(0);
        Drawable progressDrawable = progresso.getProgressDrawable();
        if (progressDrawable != null) progressDrawable.setTint(ThemeManager.colorPrimary);
        progresso.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.dp(this, 10));
        LayoutUtils.setMargins(progressParams, 0, LayoutUtils.dp(this, 22), 0, 0);
        content.addView(progresso, progressParams);

        status = ViewFactory.createStyledText(this, "", 14, ThemeManager.colorTextMuted, false, 0, 48);
        LinearLayout.LayoutParams statusParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(statusParams, 0, LayoutUtils.dp(this, 10), 0, 0);
        content.addView(status, statusParams);

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);

        // The "update now" and "not now" buttons share the UpdateCallback class. Its second
        // argument, 0 or 1, tells the two buttons apart.
        botao = ViewFactory.buildCategoryRowDefaults(this, "Atualizar agora", ButtonKind.ATUALIZAR, true, false, new UpdateCallback(this, 0), 16);
        actions.addView(botao);

        // "Not now" exists only for optional updates, so a mandatory one shows a single button.
        if (!update.optBoolean("obrigatoria")) {
            View laterBtn = ViewFactory.buildCategoryRowDefaults(this, "Agora não", null, false, false, new UpdateCallback(this, 1), 28);
            LinearLayout.LayoutParams laterParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(laterParams, LayoutUtils.dp(this, 12), 0, 0, 0);
            actions.addView(laterBtn, laterParams);
        }

        LinearLayout.LayoutParams actionsParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(actionsParams, 0, LayoutUtils.dp(this, 20), 0, 0);
        content.addView(actions, actionsParams);

        FrameLayout root = new FrameLayout(this);
        root.setBackground(ThemeManager.buildBackground(this, false));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        // Limita a largura a 560dp ou a 92% da tela, o que for menor.
        int maxW = LayoutUtils.dp(root, Integer.valueOf(560));
        int screenW = (int) (root.getResources().getDisplayMetrics().widthPixels * 0.92);
        int width = Math.min(maxW, screenW);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(scroll, params);
        setContentView(root);
        // Starts keyboard or D-pad focus on the update button.
        botao.requestFocus();

        // An APK that was already downloaded is reported as ready to install, instead of the
        // status line staying empty.
        if (AppUtils.downloadedApk(this) != null) {
            status.setText("Pronta para instalar.");
        }
    }
}
