/*
 * Sign-in screen with username and password fields, an Entrar button, a message line, a
 * forgot-data link, and an optional notice and support row. submit trims both inputs, rejects
 * empty ones, locks further submissions, and runs RecoverPasswordTask in the background with the
 * trimmed values. showMessage turns the message line into a visible danger-colored error. On TV
 * the form sits in a fixed-width column beside a headline column; on other devices it fills one
 * centered ScrollView. A theme or app-config change rebuilds the activity.
 */
package com.dalvolix.app;

import app.ui.HttpHelper;
import app.ui.AppConfig;
import app.ui.ThemeManager;
import app.ui.RecoverPasswordTask;
import app.ui.BaseActivity;
import app.ui.ClickActionListener;
import app.ui.EditorActionHandler;
import app.ui.ButtonKind;
import app.ui.LoginClickHandler;
import app.ui.ViewFactory;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.LayoutUtils;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.Set;

public final class LoginActivity extends BaseActivity {

    /**
     * The view fields are set only in onCreate; submit and showMessage throw
     * UninitializedPropertyAccessException if called earlier.
     */
    public EditText usuario;
    public EditText senha;
    public LinearLayout entrar;
    public TextView msg;
    /**
     * Once true, every further submit call returns immediately; the Entrar button is disabled at
     * the same moment.
     */
    public boolean submitting;
    // Read by callers only to load this class (see RecoverPasswordTask, LoginAction).
    public static final int NONE = 0;
    public static final int stability = 0;

    @Override
    public final void accept(Set changed) {
        // recreate rebuilds the whole layout, so new theme colors and app values such as the login
        // notice take effect; other keys are ignored.
        if (changed.contains("tema") || changed.contains("app")) {
            recreate();
        }
    }

    public final void submit() {
        if (submitting) {
            return;
        }

        EditText usernameField = this.usuario;
        if (usernameField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("usuario");
            throw null;
        }
        // Trimming means a value like "  name " is sent as "name", and a value of only spaces
        // counts as empty.
        String username = StringsKt.trim(usernameField.getText().toString()).toString();

        EditText passwordField = this.senha;
        if (passwordField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("senha");
            throw null;
        }
        String password = StringsKt.trim(passwordField.getText().toString()).toString();

        // Validation runs before the lock, so a rejected attempt leaves the button enabled and the
        // form usable.
        if (username.length() == 0 || password.length() == 0) {
            showMessage("Preencha o usuário e a senha.");
            return;
        }

        // Set before the button is disabled and the task is queued, so a second tap or editor
        // action in between is already refused.
        submitting = true;
        
        View entrarBtn = this.entrar;
        if (entrarBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("entrar");
            throw null;
        }
        entrarBtn.setEnabled(false);

        View msgView = this.msg;
        if (msgView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("msg");
            throw null;
        }
        // The error line doubles as a status line; the muted color marks "Conectando…" as progress
        // rather than an error.
        msgView.setVisibility(View.VISIBLE);

        TextView msgText = this.msg;
        if (msgText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("msg");
            throw null;
        }
        msgText.setTextColor(ThemeManager.colorTextMuted);

        TextView msgLabel = this.msg;
        if (msgLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("msg");
            throw null;
        }
        msgLabel.setText("Conectando…");

        HttpHelper helper = HttpHelper.INSTANCE;
        // RecoverPasswordTask receives the trimmed values, not the raw field text.
        HttpHelper.runInBackground(new RecoverPasswordTask(username, password, this, 2));
    }

    /**
     * Shows text as an error: sets it, colors it with colorDanger and makes it visible. It does
     * not clear submitting or re-enable the button.
     */
    public final void showMessage(String text) {
        TextView msgText = this.msg;
        if (msgText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("msg");
            throw null;
        }
        msgText.setText(text);

        TextView msgColorView = this.msg;
        if (msgColorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("msg");
            throw null;
        }
        msgColorView.setTextColor(ThemeManager.colorDanger);

        View msgVisibView = this.msg;
        if (msgVisibView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("msg");
            throw null;
        }
        msgVisibView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The keyboard shrinks the window so the ScrollView can
        // bring the fields into view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final ViewFactory viewFactoryHelper = ViewFactory.defaultInstance;
        // Decides both the side padding and which container wraps the form.
        boolean isTv = ViewFactory.isTvDevice(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The side padding is 44 dp on TV and 24 dp elsewhere; the top is 36 dp and the bottom 30
        // dp.
        root.setPadding(LayoutUtils.dp(root, isTv ? 44 : 24), LayoutUtils.dp(root, 36), LayoutUtils.dp(root, isTv ? 44 : 24), LayoutUtils.dp(root, 30));

        // Header
        View titleView = createTitleView(46, 260);
        LinearLayout.LayoutParams titleLp = LayoutUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(titleLp, 0, 0, 0, LayoutUtils.dp(this, 30));
        root.addView(titleView, titleLp);

        TextView title = ViewFactory.createStyledText(this, "Entre na sua conta", 27.0F, ThemeManager.colorText, true, 0, 32);
        root.addView(title);

        TextView subtitle = ViewFactory.createStyledText(this, "Use o usuário e a senha que você recebeu.", 15.0F, ThemeManager.colorTextMuted, false, 0, 48);
        LinearLayout.LayoutParams subLp = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(subLp, 0, LayoutUtils.dp(this, 8), 0, LayoutUtils.dp(this, 26));
        root.addView(subtitle, subLp);

        // Inputs
        EditText usuarioEditText = ViewFactory.createEditTextDefaults(this, "Usuário", false, 12);
        // The username is prefilled from the saved preference; the password field below starts
        // empty.
        usuarioEditText.setText(ViewFactory.getPrefString("usuario"));
        // Next moves on, and no
        // full-screen editor covers the form in landscape.
        usuarioEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        usuarioEditText.setOnEditorActionListener(new EditorActionHandler(0, this));
        this.usuario = usuarioEditText;

        // Each field gets its own EditorActionHandler code (0 and 1), so keyboard actions from the
        // two fields can be handled differently.
        EditText senhaEditText = ViewFactory.createEditTextDefaults(this, "Senha", true, 8);
        senhaEditText.setOnEditorActionListener(new EditorActionHandler(1, this));
        this.senha = senhaEditText;

        EditText usuarioField = this.usuario;
        if (usuarioField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("usuario");
            throw null;
        }
        root.addView(usuarioField, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        EditText senhaField = this.senha;
        if (senhaField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("senha");
            throw null;
        }
        LinearLayout.LayoutParams senhaLp = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(senhaLp, 0, LayoutUtils.dp(this, 12), 0, 0);
        root.addView(senhaField, senhaLp);

        // Message
        TextView msgView = ViewFactory.createStyledText(this, "", 14.0F, ThemeManager.colorDanger, false, 0, 48);
        // GONE keeps the empty message line from taking space until submit or showMessage reveals
        // it.
        msgView.setVisibility(View.GONE);
        this.msg = msgView;
        LinearLayout.LayoutParams msgLp = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(msgLp, 0, LayoutUtils.dp(this, 14), 0, 0);
        root.addView(msgView, msgLp);

        // Entrar Button
        LinearLayout btn = ViewFactory.buildCategoryRowDefaults(this, "Entrar", ButtonKind.PLAY, true, false, new LoginClickHandler(this, 0), 16);
        // Kept so submit can disable the button while a login is in progress.
        this.entrar = btn;
        LinearLayout.LayoutParams btnLp = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(btnLp, 0, LayoutUtils.dp(this, 20), 0, 0);
        root.addView(btn, btnLp);

        // Forgot data link
        TextView esqueci = ViewFactory.createStyledText(this, "Esqueci meus dados", 14.0F, ThemeManager.colorPrimary, true, 0, 32);
        esqueci.setGravity(Gravity.CENTER);
        esqueci.setOnClickListener(new ClickActionListener(1, this));
        LinearLayout.LayoutParams esqueciLp = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(esqueciLp, 0, LayoutUtils.dp(this, 16), 0, 0);
        root.addView(esqueci, esqueciLp);

        // Custom App messages
        // The optional login notice is shown only when the config holds a non-empty value.
        String mensagemAviso = AppConfig.getAppValue("mensagem_login");
        if (mensagemAviso.length() > 0) {
            TextView aviso = ViewFactory.createStyledText(this, mensagemAviso, 14.0F, ThemeManager.colorTextMuted, false, 0, 48);
            LinearLayout.LayoutParams avisoLp = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(avisoLp, 0, LayoutUtils.dp(this, 22), 0, 0);
            root.addView(aviso, avisoLp);
        }

        // Support row
        if (AppConfig.getAppValue("suporte_whatsapp").length() > 0) {
            LinearLayout suporte = ViewFactory.buildCategoryRowDefaults(this, "Falar com o suporte", ButtonKind.CONVERSA, false, false, new LoginClickHandler(this, 1), 24);
            LinearLayout.LayoutParams suporteLp = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(suporteLp, 0, LayoutUtils.dp(this, 14), 0, 0);
            root.addView(suporte, suporteLp);
        }

        // Container Render
        ViewGroup rootRender;
        // On TV the hero column (weight 1) takes the width left beside the 480 dp form column, and
        // both columns span the full height.
        if (isTv) {
            LinearLayout split = new LinearLayout(this);
            split.setOrientation(LinearLayout.HORIZONTAL);
            split.setBackground(ThemeManager.buildBackground(this, true));

            LinearLayout hero = new LinearLayout(this);
            hero.setOrientation(LinearLayout.VERTICAL);
            // The headline sits at the bottom of the hero column.
            hero.setGravity(Gravity.BOTTOM);
            hero.setPadding(LayoutUtils.dp(hero, 56), LayoutUtils.dp(hero, 40), LayoutUtils.dp(hero, 40), LayoutUtils.dp(hero, 56));
            TextView headline = ViewFactory.createStyledText(this, "Canais, filmes e séries", 40.0F, ThemeManager.colorText, true, 0, 32);
            // Spacing multiplier 1 with no extra gives the default line height for the two-line
            // headline.
            headline.setLineSpacing(0.0F, 1.0F);
            hero.addView(headline);
            TextView tagline = ViewFactory.createStyledText(this, "na sua TV e no seu celular.", 40.0F, ThemeManager.colorPrimary, true, 0, 32);
            LinearLayout.LayoutParams taglineLp = LayoutUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(taglineLp, 0, LayoutUtils.dp(hero, 2), 0, 0);
            hero.addView(tagline, taglineLp);
            split.addView(hero, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

            ScrollView formScroll = new ScrollView(this);
            formScroll.setFillViewport(true);
            // Radius 0 gives a square panel, filled with the surface color at 94% alpha over the
            // split's background.
            formScroll.setBackground(ViewFactory.createRoundedDrawable(0.0F, ThemeManager.withAlpha(0.94F, ThemeManager.colorSurface), 0, 0));
            // With fillViewport, the form is centered when it is shorter
            // than the screen.
            formScroll.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

            split.addView(formScroll, LayoutUtils.linearParams(LayoutUtils.dp(split, 480), ViewGroup.LayoutParams.MATCH_PARENT));
            rootRender = split;
        } else {
            ScrollView mainScroll = new ScrollView(this);
            mainScroll.setFillViewport(true);
            mainScroll.setBackground(ThemeManager.buildBackground(this, true));
            mainScroll.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            rootRender = mainScroll;
        }

        setContentView(rootRender);

        // Focus goes to the first field still to fill. With no saved username the username field
        // gets focus; with one saved, focus goes to the password field.
        View focus = ViewFactory.getPrefString("usuario").length() == 0 ? this.usuario : this.senha;
        if (focus == null) {
            if (ViewFactory.getPrefString("usuario").length() == 0) {
                Intrinsics.throwUninitializedPropertyAccessException("usuario");
                throw null;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("senha");
                throw null;
            }
        }
        focus.requestFocus();

        // An "aviso" extra on the launching Intent is shown as an error-styled message as soon as
        // the form appears.
        String aviso = getIntent().getStringExtra("aviso");
        if (aviso != null && aviso.length() > 0) {
            showMessage(aviso);
        }
    }
}
