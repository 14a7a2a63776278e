package com.dalvolix.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import app.util.AppUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import app.parental.ParentalUtils;
import app.ui.ActionOnClick;
import app.ui.ActionTask;
import app.ui.ActivityAction;
import app.ui.ApiRequestTask;
import app.ui.AppConfig;
import app.ui.BaseActivity;
import app.ui.ButtonKind;
import app.ui.CatalogRepository;
import app.ui.CategoryData;
import app.ui.CategoryPanel;
import app.ui.ChannelView;
import app.ui.ClickHandler;
import app.ui.ContentLoadTask;
import app.ui.DeferredTask;
import app.ui.FocusTintListener;
import app.ui.FocusableScreen;
import app.ui.HomeView;
import app.ui.HttpHelper;
import app.ui.IconDrawable;
import app.ui.MainDismissListener;
import app.ui.MediaItem;
import app.ui.MyListSection;
import app.ui.NavClickListener;
import app.ui.OpenDetailHandler;
import app.ui.PlaybackActionHandler;
import app.ui.PosterLoadAction;
import app.ui.RecoverPasswordTask;
import app.ui.SearchPanel;
import app.ui.SettingsPanel;
import app.ui.ThemeManager;
import app.ui.ViewClickHandler;
import app.ui.ViewFactory;
import app.util.LayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: the sections (Início, TV ao vivo, Filmes, Séries, Minha lista, Buscar, Ajustes)
 * in a side menu or, with the theme's "topo", in a top bar, and the current section's screen beside
 * or below it. On phones the side menu opens from the "Menu" button.
 */
public final class MainActivity extends BaseActivity {
    // Read by callers only to load this class.
    public static final int DEFAULT_FLAGS = 0, stability = 0;

    public static final String[] SECTION_KEYS = {"inicio", "live", "vod", "series", "lista", "busca", "ajustes"};
    public static final String[] SECTION_LABELS = {"Início", "TV ao vivo", "Filmes", "Séries", "Minha lista", "Buscar", "Ajustes"};
    public static final ButtonKind[] SECTION_ICONS = {ButtonKind.INICIO, ButtonKind.TV, ButtonKind.FILME, ButtonKind.SERIE, ButtonKind.ESTRELA, ButtonKind.BUSCA, ButtonKind.AJUSTES};

    /**
     * Ids of the pop-up alerts already shown in this process.
     */
    public static final HashSet<Integer> shownAlertIds = new HashSet<>();

    /**
     * Screens are built on first use and kept, by section key.
     */
    public final HashMap<String, FocusableScreen> screenCache = new HashMap<>();
    public FocusableScreen currentScreen;
    public String currentScreenName = "";
    /**
     * An account warning shown at the top of Início; it wins over the config's "conta.aviso".
     */
    public String pendingScreen = "";
    /**
     * Set while a pop-up alert is open, so only one shows at a time.
     */
    public boolean alertShown;

    private FrameLayout content;
    /**
     * The side menu, or null with the top bar.
     */
    private View sideMenu;
    /**
     * The top bar's row of section buttons, or null with the side menu.
     */
    private LinearLayout topBar;
    private final HashMap<String, View> navRows = new HashMap<>();
    private final HashMap<String, FocusTintListener> navTints = new HashMap<>();

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Without a saved login there is nothing to show here.
        if (!ViewFactory.altInstance.isConfigured()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        ParentalUtils.checkAccountBlocked(this);
        FrameLayout shell = new FrameLayout(this);
        shell.setBackground(ThemeManager.buildBackground(this, false));
        FrameLayout area = new FrameLayout(this);
        area.setClipChildren(false);
        this.content = area;
        boolean tv = isTv();
        if (ThemeManager.sideMenuEnabled && tv) {
            // TV: the menu stays at the left of the screen.
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            View menu = buildSideMenu(0);
            this.sideMenu = menu;
            row.addView(menu, LayoutUtils.linearParams(LayoutUtils.dp(this, 230), MATCH_PARENT));
            row.addView(area, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1.0F));
            shell.addView(row, LayoutUtils.frameParams(MATCH_PARENT, MATCH_PARENT));
        } else if (ThemeManager.sideMenuEnabled) {
            // Phone: a header with the "Menu" button; the menu opens over the screen.
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(LayoutUtils.dp(this, 12), LayoutUtils.dp(this, 10), LayoutUtils.dp(this, 12), LayoutUtils.dp(this, 6));
            LinearLayout menuButton = ViewFactory.buildCategoryRow(this, "Menu", ButtonKind.MENU, false, true, new ClickHandler(1, this));
            LinearLayout.LayoutParams buttonParams = LayoutUtils.linearParams(WRAP_CONTENT, WRAP_CONTENT);
            LayoutUtils.setMargins(buttonParams, 0, 0, LayoutUtils.dp(this, 14), 0);
            header.addView(menuButton, buttonParams);
            header.addView(createTitleView(28, 140), LayoutUtils.linearParams(WRAP_CONTENT, WRAP_CONTENT));
            column.addView(header, LayoutUtils.linearParams(MATCH_PARENT, WRAP_CONTENT));
            column.addView(area, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1.0F));
            shell.addView(column, LayoutUtils.frameParams(MATCH_PARENT, MATCH_PARENT));
            View menu = buildSideMenu(1);
            menu.setBackgroundColor(ThemeManager.colorSurface);
            menu.setElevation(LayoutUtils.dp(this, 8));
            menu.setVisibility(View.GONE);
            this.sideMenu = menu;
            shell.addView(menu, new FrameLayout.LayoutParams(LayoutUtils.dp(this, 260), MATCH_PARENT, Gravity.START));
        } else {
            // "topo": the logo and a row of section buttons above the screen.
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            int side = LayoutUtils.dp(this, ParentalUtils.edgePaddingDp(this));
            header.setPadding(side, LayoutUtils.dp(this, 12), side, LayoutUtils.dp(this, 6));
            View title = createTitleView(tv ? 34 : 28, tv ? 160 : 140);
            LinearLayout.LayoutParams titleParams = LayoutUtils.linearParams(WRAP_CONTENT, WRAP_CONTENT);
            LayoutUtils.setMargins(titleParams, 0, 0, LayoutUtils.dp(this, 18), 0);
            header.addView(title, titleParams);
            LinearLayout bar = new LinearLayout(this);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setClipChildren(false);
            bar.setPadding(0, LayoutUtils.dp(this, 4), 0, LayoutUtils.dp(this, 4));
            this.topBar = bar;
            HorizontalScrollView scroller = new HorizontalScrollView(this);
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.setClipChildren(false);
            scroller.setClipToPadding(false);
            scroller.addView(bar);
            header.addView(scroller, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0F));
            column.addView(header, LayoutUtils.linearParams(MATCH_PARENT, WRAP_CONTENT));
            column.addView(area, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1.0F));
            shell.addView(column, LayoutUtils.frameParams(MATCH_PARENT, MATCH_PARENT));
        }
        setContentView(shell);
        showScreen("inicio");
        FocusableScreen screen = this.currentScreen;
        if (screen != null) {
            screen.requestInitialFocus();
        }
        // Re-checks the saved login; the answer comes back as ActionOnClick kind 4.
        HttpHelper.runInBackground(new DeferredTask(4, this));
        // Alerts and the update offer wait until the first screen is up.
        HttpHelper.postDelayed(1500L, new ActivityAction(this, 1));
    }

    /**
     * The logo and one row per section. Mode 0 (TV) moves focus into the chosen screen; mode 1
     * (phone) only switches.
     */
    private View buildSideMenu(int mode) {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(LayoutUtils.dp(this, 16), LayoutUtils.dp(this, 26), LayoutUtils.dp(this, 12), LayoutUtils.dp(this, 20));
        boolean tv = mode == 0;
        View title = createTitleView(tv ? 34 : 28, tv ? 160 : 140);
        LinearLayout.LayoutParams titleParams = LayoutUtils.linearParams(WRAP_CONTENT, WRAP_CONTENT);
        LayoutUtils.setMargins(titleParams, LayoutUtils.dp(this, 8), 0, 0, LayoutUtils.dp(this, 24));
        column.addView(title, titleParams);
        float radius = LayoutUtils.dp(this, ThemeManager.cornerRadius);
        for (int i = 0; i < SECTION_KEYS.length; i++) {
            String key = SECTION_KEYS[i];
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setFocusable(true);
            row.setClickable(true);
            row.setPadding(LayoutUtils.dp(this, 14), LayoutUtils.dp(this, 11), LayoutUtils.dp(this, 14), LayoutUtils.dp(this, 11));
            row.setBackground(ViewFactory.createStateSelector(ViewFactory.createRoundedDrawable(radius, Color.TRANSPARENT), ViewFactory.createRoundedDrawable(radius, ThemeManager.colorPrimary)));
            IconDrawable icon = new IconDrawable(SECTION_ICONS[i], ThemeManager.colorTextMuted);
            ImageView iconView = new ImageView(this);
            iconView.setImageDrawable(icon);
            LinearLayout.LayoutParams iconParams = LayoutUtils.linearParams(LayoutUtils.dp(this, 22), LayoutUtils.dp(this, 22));
            LayoutUtils.setMargins(iconParams, 0, 0, LayoutUtils.dp(this, 14), 0);
            row.addView(iconView, iconParams);
            TextView label = ViewFactory.createTextView(this, SECTION_LABELS[i], 16.0F, ThemeManager.colorTextMuted, true, 1);
            row.addView(label, LayoutUtils.linearParams(WRAP_CONTENT, WRAP_CONTENT));
            FocusTintListener tint = new FocusTintListener(icon, row, label);
            row.setOnFocusChangeListener(tint);
            row.setOnClickListener(new NavClickListener(this, key, mode));
            LinearLayout.LayoutParams rowParams = LayoutUtils.linearParams(MATCH_PARENT, WRAP_CONTENT);
            LayoutUtils.setMargins(rowParams, 0, 0, 0, LayoutUtils.dp(this, 6));
            column.addView(row, rowParams);
            this.navRows.put(key, row);
            this.navTints.put(key, tint);
        }
        ScrollView scroller = new ScrollView(this);
        scroller.setVerticalScrollBarEnabled(false);
        scroller.setFillViewport(true);
        scroller.addView(column);
        return scroller;
    }

    /**
     * Rebuilds the top bar's buttons with the current section selected, keeping focus on it.
     */
    private void buildTopBar(String selected) {
        LinearLayout bar = this.topBar;
        boolean hadFocus = bar.hasFocus();
        bar.removeAllViews();
        this.navRows.clear();
        for (int i = 0; i < SECTION_KEYS.length; i++) {
            String key = SECTION_KEYS[i];
            LinearLayout button = ViewFactory.buildCategoryRowDefaults(this, SECTION_LABELS[i], SECTION_ICONS[i], key.equals(selected), true, new PlaybackActionHandler(this, key), 0);
            LinearLayout.LayoutParams params = LayoutUtils.linearParams(WRAP_CONTENT, WRAP_CONTENT);
            LayoutUtils.setMargins(params, 0, 0, LayoutUtils.dp(this, 8), 0);
            bar.addView(button, params);
            this.navRows.put(key, button);
            if (hadFocus && key.equals(selected)) {
                button.requestFocus();
            }
        }
    }

    private FocusableScreen createScreen(String name) {
        switch (name) {
            case "inicio":
                return new HomeView(this);
            case "live":
                return new ChannelView(this);
            case "vod":
                return new CategoryPanel(this, "vod");
            case "series":
                return new CategoryPanel(this, "series");
            case "lista":
                return new MyListSection(this);
            case "busca":
                return new SearchPanel(this);
            case "ajustes":
                return new SettingsPanel(this);
            default:
                return null;
        }
    }

    /**
     * Switches to the section with this key: the old screen is left, the new one (built on first
     * use) takes the content area and is entered. The same key again only closes the phone menu.
     */
    public final void showScreen(String name) {
        closeMenu();
        if (name.equals(this.currentScreenName)) {
            return;
        }
        FocusableScreen screen = this.screenCache.get(name);
        if (screen == null) {
            screen = createScreen(name);
            if (screen == null) {
                return;
            }
            this.screenCache.put(name, screen);
        }
        FocusableScreen previous = this.currentScreen;
        if (previous != null) {
            previous.onLeave();
        }
        View view = screen.getFocusTarget();
        this.content.removeAllViews();
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        this.content.addView(view, LayoutUtils.frameParams(MATCH_PARENT, MATCH_PARENT));
        this.currentScreen = screen;
        this.currentScreenName = name;
        if (this.topBar != null) {
            buildTopBar(name);
        } else {
            for (String key : this.navTints.keySet()) {
                View row = this.navRows.get(key);
                row.setActivated(key.equals(name));
                this.navTints.get(key).onFocusChange(row, row.hasFocus());
            }
        }
        screen.refresh();
    }

    /**
     * The phone's "Menu" button: opens or closes the side menu over the screen.
     */
    public final void toggleSideMenu() {
        View menu = this.sideMenu;
        if (menu == null || isTv()) {
            return;
        }
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
            return;
        }
        menu.setVisibility(View.VISIBLE);
        View row = this.navRows.get(this.currentScreenName);
        if (row != null) {
            row.requestFocus();
        }
    }

    private boolean closeMenu() {
        View menu = this.sideMenu;
        if (menu != null && !isTv() && menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Card width in dp for posters and grids.
     */
    public final int getCardWidth() {
        return isTv() ? 150 : 110;
    }

    /**
     * Loads a catalog ("live", "vod" or "series") in the background; callback gets the CategoryData
     * on the main thread.
     */
    public final void loadSection(String tipo, boolean force, Function1<? super CategoryData, Unit> callback) {
        HttpHelper.runInBackground(new ContentLoadTask(force, this, tipo, callback));
    }

    /**
     * A card for a "Minha lista" entry: a channel card for live entries, else a poster that opens
     * the detail screen.
     */
    public final ViewGroup buildCard(JSONObject fav) {
        String tipo = fav.optString("tipo");
        int id = fav.optInt("id");
        String titulo = fav.optString("titulo");
        String capa = fav.optString("capa");
        if (tipo.equals("live")) {
            return ViewFactory.buildChannelCard(this, titulo, capa, isTv() ? 150 : 130, new ViewClickHandler(id, 1, this));
        }
        return ViewFactory.buildTitleCard(this, titulo, capa, getCardWidth(), "", (Function1) new OpenDetailHandler(tipo, id, this, titulo, capa, fav), 16);
    }

    /**
     * Opens a catalog item: live channels go to the player with liveList (else the channels of
     * their category), other items to the detail screen. Items of adult categories ask for access.
     */
    public final void openItem(MediaItem item, CategoryData catalog, List liveList) {
        boolean adult = catalog != null && catalog.isAdult(item);
        if (item.type.equals("live")) {
            List list = liveList;
            if (list == null) {
                list = catalog != null ? catalog.getItemsInCategory(item.category) : CollectionsKt.emptyList();
                if (list.isEmpty()) {
                    list = CollectionsKt.listOf(item);
                }
            }
            openLiveChannels(item, list, adult);
            return;
        }
        openDetail(item.type, item.id, item.name, item.cover, item.extension, adult);
    }

    public final void openDetail(String tipo, int id, String nome, String capa, String ext, boolean adult) {
        ParentalUtils.requestAccess(this, adult, new PosterLoadAction(this, tipo, id, nome, capa, ext));
    }

    /**
     * Plays channel; the player steps through list.
     */
    public final void openLiveChannels(MediaItem channel, List list, boolean adult) {
        ParentalUtils.requestAccess(this, adult, new RecoverPasswordTask(list, this, channel));
    }

    /**
     * Resumes a "Continuar assistindo" entry at its saved position. A finished episode or one
     * marked "proximo" opens its series instead, where the next episode is chosen.
     */
    public final void openPlayer(JSONObject entry) {
        String tipo = entry.optString("tipo");
        if (tipo.equals("serie") && (entry.optInt("concluido") == 1 || entry.optInt("proximo") == 1)) {
            openDetail("series", entry.optInt("serie_id"), entry.optString("titulo"), entry.optString("capa"), entry.optString("ext"), false);
            return;
        }
        Intent intent = new Intent(this, PlayerActivity.class).putExtra("tipo", tipo).putExtra("id", entry.optInt("id"))
                .putExtra("titulo", entry.optString("titulo")).putExtra("capa", entry.optString("capa")).putExtra("ext", entry.optString("ext"))
                .putExtra("inicio", entry.optLong("posicao") * 1000L);
        if (tipo.equals("serie")) {
            intent.putExtra("serie_id", entry.optInt("serie_id")).putExtra("temporada", entry.optInt("temporada")).putExtra("episodio", entry.optInt("episodio"));
        }
        startActivity(intent);
    }

    /**
     * Signs out: tells the server, forgets the login and the personal lists, and goes to the login
     * screen, which shows message when it is not empty.
     */
    public final void logout(String message) {
        HttpHelper.runInBackground(new ActionTask(6));
        ParentalUtils.blockMessage = "";
        ViewFactory.prefs.edit().remove("usuario").remove("senha").remove("dns").remove("favoritos").remove("progresso").apply();
        CatalogRepository.clearCache(this);
        Intent intent = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (message.length() > 0) {
            intent.putExtra("aviso", message);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Shows the first config alert that is not a home strip ("faixa") and was not shown yet, as a
     * dialog; its link opens from the button. The server is told it was seen. Closing it shows the
     * next one.
     */
    public final void showAlerts() {
        if (this.alertShown || isFinishing()) {
            return;
        }
        JSONArray alertas = AppConfig.config.optJSONArray("alertas");
        if (alertas == null) {
            return;
        }
        for (int i = 0; i < alertas.length(); i++) {
            JSONObject alert = alertas.optJSONObject(i);
            if (alert == null || "faixa".equals(alert.optString("modo")) || shownAlertIds.contains(alert.optInt("id"))) {
                continue;
            }
            shownAlertIds.add(alert.optInt("id"));
            ArrayList options = new ArrayList();
            String link = alert.optString("link");
            if (link.length() > 0) {
                String button = alert.optString("botao");
                options.add(new Pair(button.length() > 0 ? button : "Abrir", new ActionOnClick(this, link, 3)));
            }
            options.add(new Pair("Fechar", new ActionTask(5)));
            Dialog dialog = ViewFactory.showOptionsDialog(this, alert.optString("titulo"), alert.optString("mensagem"), options);
            dialog.setOnDismissListener(new MainDismissListener(this));
            this.alertShown = true;
            HttpHelper.runInBackground(new ApiRequestTask(alert, 1));
            return;
        }
    }

    /**
     * A mandatory update opens the update screen. Otherwise the APK is downloaded in the background
     * and, once ready, offered for install.
     */
    public final void checkUpdate() {
        JSONObject update = AppUtils.currentUpdate();
        if (update == null || isFinishing()) {
            return;
        }
        if (update.optBoolean("obrigatoria")) {
            startActivity(new Intent(this, AtualizacaoActivity.class));
            return;
        }
        AppUtils.startUpdateDownload(this, progress -> Unit.INSTANCE, new PlaybackActionHandler(this, update, 1));
    }

    @Override
    public void accept(Set changed) {
        super.accept(changed);
        for (FocusableScreen screen : this.screenCache.values()) {
            screen.onSettingsChanged(changed);
        }
        if (changed.contains("alertas")) {
            showAlerts();
        }
        // BaseActivity already opens the update screen for a mandatory update.
        JSONObject update = AppUtils.currentUpdate();
        if (changed.contains("atualizacao") && update != null && !update.optBoolean("obrigatoria")) {
            checkUpdate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FocusableScreen screen = this.currentScreen;
        if (screen != null) {
            screen.onReturn();
        }
    }

    @Override
    public void onPause() {
        FocusableScreen screen = this.currentScreen;
        if (screen != null) {
            screen.onLeave();
        }
        super.onPause();
    }

    /**
     * Back: the screen's own use first (such as stopping a preview), then the phone menu, then on
     * TV from the screen to the menu, then to Início, and from Início out of the app.
     */
    @Override
    public void onBackPressed() {
        FocusableScreen screen = this.currentScreen;
        if (screen != null && screen.consumesBack()) {
            return;
        }
        if (closeMenu()) {
            return;
        }
        View row = this.navRows.get(this.currentScreenName);
        if (isTv() && this.sideMenu != null && this.content.hasFocus() && row != null) {
            row.requestFocus();
            return;
        }
        if (!"inicio".equals(this.currentScreenName)) {
            boolean fromMenu = this.sideMenu != null && this.sideMenu.hasFocus();
            showScreen("inicio");
            View home = this.navRows.get("inicio");
            if (fromMenu && home != null) {
                home.requestFocus();
            } else if (this.currentScreen != null) {
                this.currentScreen.requestInitialFocus();
            }
            return;
        }
        finish();
    }
}
