package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.parental.ParentalUtils;
import app.tasks.SeriesDetailView;
import app.util.LayoutUtils;

import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PerfilActivity;
import com.dalvolix.app.PlayerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

// Tarefas da interface, escolhidas pelo campo kind
public final class TaskRunnable implements d2.a_2 {
    public final Object target;
    public final Object arg;
    public final int index;
    public final int kind;

    /**
     * All three constructors fill the same four fields and differ only in argument order. kind is
     * always the last argument.
     */
    public TaskRunnable(Object obj, Object obj1, int i, int j) {
        this.kind = j;
        target = obj;
        arg = obj1;
        this.index = i;}

public TaskRunnable(int i, PlayerActivity playeractivity, Object obj, int j) {
        this.kind = j;
        this.index = i;
        target = playeractivity;
        arg = obj;} public TaskRunnable(Object obj, int i, Object obj1, int j) {
        this.kind = j;
        target = obj;
        this.index = i;
        arg = obj1;}

    @Override
    public final Object d() {
        switch (this.kind) {
            case 0: {
                // Marca o item escolhido e destaca a aba correspondente
                SeriesDetailView self = (SeriesDetailView) target;
                // index is both the list position to check and the tab to highlight, so list rows
                // and tab children must share the same order.
                int i = this.index;
                // listView may be null, but tabs is used without a check and must be set.
                ListView listView = (ListView) self.listView;
                if (listView != null) listView.setItemChecked(i, true);
                LinearLayout linearLayout = (LinearLayout) self.tabs;
                int childCount = linearLayout.getChildCount();
                for (int i2 = 0; i2 < childCount; i2++) {
                    View child = linearLayout.getChildAt(i2);
                    // The selected tab gets primary at 25% alpha with a 1 dp primary border. The
                    // others get text color at 10% and no border.
                    int color = (i2 == i) ? ThemeManager.colorPrimary : ThemeManager.colorText;
                    float alpha = (i2 == i) ? 0.25f : 0.1f;
                    int colorWithAlpha = ThemeManager.withAlpha(alpha, color);
                    MainActivity ra = (MainActivity) self.activity;
                    GradientDrawable gradientDrawable = ViewFactory.roundedRect(LayoutUtils.dp(ra, ThemeManager.cornerRadius),
                            colorWithAlpha, i2 == i ? ThemeManager.colorPrimary : 0,
                            i2 == i ? LayoutUtils.dp(ra, Integer.valueOf(1)) : 0);
                    int colorPrimary = ThemeManager.colorPrimary;
                    child.setBackground(ViewFactory.focusSelector(ViewFactory.INSTANCE, gradientDrawable,
                            ViewFactory.roundedRect(LayoutUtils.dp(ra, ThemeManager.cornerRadius), colorPrimary, 0, 0)));}
                        ((d2.b_2) self.onSelect).b((EpisodeInfo) arg);
                        return U1.i_2.a; }

            case 1: {
                JSONObject response = (JSONObject) this.target;
                PerfilActivity perfilActivity = (PerfilActivity) arg;
                // A toast appears only for a response that is not ok and carries msg. A null
                // response shows nothing.
                if (response != null && !response.optBoolean("ok") && response.has("msg")) {
                    Toast.makeText(perfilActivity, response.optString("msg"), Toast.LENGTH_LONG).show();
                }
                // Se o perfil afetado é o atual, volta ao perfil 0
                int current = ViewFactory.settings.getProfile();
                // index is the id of the affected profile.
                if (this.index == current) ViewFactory.saveString("perfil", String.valueOf(0));
                // The profile list reloads whether or not the request succeeded.
                HttpHelper.runInBackground(new ProfileLoadTask(false, perfilActivity, true));
                return U1.i_2.a; }

            case 2: {
                // Atualiza o subtítulo e a barra de progresso da transmissão ao vivo
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                // Late results are ignored. They apply only while the player still shows this
                // content id as live.
                if (this.index == playerActivity.contentId && e2.b_2.a(playerActivity.contentType, "live")) {
                    List programs = (List) arg;
                    PromoWindow now = (PromoWindow) V1.g_2.Z(0, programs);
                    PromoWindow next = (PromoWindow) V1.g_2.Z(1, programs);
                    DateFormat format = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
                    TextView subtitulo = playerActivity.subtitulo;
                    String nowText;
                    if (now != null) {
                        // start and end are in seconds, so they are multiplied by 1000 for Date.
                        String start = format.format(new Date(now.start * 1000L));
                        String end = format.format(new Date(now.end * 1000L));
                        nowText = "Agora: " + now.title + " (" + start + "\u2013" + end + ")";
                    } else {
                        nowText = null;
                    }
                    // A missing now or next part is left out, so the subtitle holds two parts, one
                    // part or nothing.
                    String[] parts = {nowText, next != null ? "Depois: " + next.title : null};
                    ArrayList list = new ArrayList<>();
                    for (int i4 = 0; i4 < 2; i4++) {
                        String part = parts[i4];
                        if (part != null) {
                            list.add(part);
                        }
                    }
                    subtitulo.setText(V1.g_2.a0(list, "   \u00b7   ", null, null, null, 62));
                    if (now != null) {
                        long start = now.start;
                        long end = now.end;
                        // end > start keeps the division away from zero. Progress is in
                        // thousandths. Example: start 1000, end 4600, clock at 2800 s gives
                        // 1800*1000/3600 = 500. Values before start or past end are kept in
                        // 0..1000.
                        if (end > start) {
                            ProgressBar progLive = playerActivity.progLive;
                            long currentTimeMillis = System.currentTimeMillis();
                            progLive.setProgress(ParentalUtils.clamp(
                                    (int) ((currentTimeMillis / 1000L - start) * 1000L / (end - start)), 0, 1000));
                        }
                    }
                }
                return U1.i_2.a; }

            case 3: {
                // Busca a programação do canal e monta o guia na thread principal
                int channelId = this.index;
                // The views are built on the main thread by EpgLoadTask kind 2, which drops the
                // list if the player has moved to another content.
                List list = CatalogRepository.getEpg(channelId, 10);
                HttpHelper.runOnMainThread(new EpgLoadTask((PlayerActivity) this.target, channelId, list, (Channel) arg, 2));
                return U1.i_2.a; }

            case 4: {
                // Toca o canal escolhido, criando o player na primeira vez
                LiveTvPanel panel = (LiveTvPanel) target;
                Channel channel = (Channel) arg;
                // selectedChannel changes before playback starts. This lets kind 5 match late
                // guide results against this channel.
                panel.selectedChannel = channel;
                panel.channelList.setItemChecked(this.index, true);
                z.C_2 player = panel.player;
                // The player is created once per panel and reused for later channels. Its listener
                // is attached only here, bound to the channel chosen first.
                if (player == null) {
                    player = android.support.v4.media.session.b_2.u(panel.activity);
                    panel.player = player;
                    z0.F_2 playerView = panel.playerView;
                    if (playerView != null) {
                        playerView.setPlayer(player);
                    }
                    player.e0();
                    float volume = v.w_2.i(1.0F, 0.0F, 1.0F);
                    float currentVolume = player.a0;
                    v.l_2 listeners = player.l;
                    if (currentVolume != volume) {
                        player.a0 = volume;
                        player.R(1, 2, player.B.g * volume);
                        listeners.e(22, new z.w_2(volume));
                    }
                    listeners.a(new ChannelPlayerListener(panel, channel));
                }
                // currentChannelId is updated on every selection, not only on the first.
                panel.currentChannelId = channel.id;
                View placeholder = panel.placeholder;
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }
                // The stream URL is rebuilt from the current base on each selection.
                String base = AppConfig.getStreamBase();
                String url = CatalogRepository.buildLiveUrl(channel.id, base);
                s.s_2 clipping = new s.s_2();
                B.P_2 drm = new B.P_2();
                List list = Collections.emptyList();
                p1.a0_2 emptyList = p1.a0_2.m;
                s.w_2 liveConfig = new s.w_2();
                s.z_2 requestMetadata = s.z_2.a;
                Uri uri = Uri.parse(url);
                String path = i2.f_2.m0(url);
                // Paths of any other type get a null MIME type.
                String mimeType = i2.n_2.a0(path, ".m3u8") ? "application/x-mpegURL"
                        : i2.n_2.a0(path, ".ts") ? "video/mp2t" : null;
                v.a_2.j((Uri) drm.e == null || (UUID) drm.d != null);
                s.y_2 localConfig;
                if (uri != null) {
                    localConfig = new s.y_2(uri, mimeType, (UUID) drm.d != null ? new s.v_2(drm) : null, list, null,
                            emptyList, null, -9223372036854775807L);
                } else {
                    localConfig = null;
                }
                p1.a0_2 items = p1.I.n(new s.C_2("", new s.u_2(clipping), localConfig, new s.x_2(liveConfig), s.F_2.H,
                        requestMetadata));
                player.e0();
                ArrayList sources = player.r(items);
                player.e0();
                player.S(sources, -1, -9223372036854775807L, true);
                player.N();
                player.U(true);
                // The panel is told after the new item is set and play is requested.
                panel.onChannelStarted(channel);
                return U1.i_2.a; }

            case 5: {
                // Lista a programação do canal selecionado no painel
                LiveTvPanel panel = (LiveTvPanel) target;
                Channel selected = panel.selectedChannel;
                // Results for a channel that is no longer selected are dropped.
                if (selected != null && selected.id == this.index) {
                    ViewGroup pEpg = panel.pEpg;
                    // Old rows are cleared first so repeated loads don't stack.
                    pEpg.removeAllViews();
                    List programs = (List) arg;
                    if (programs.isEmpty()) {
                        panel.pEpg.addView(ViewFactory.label(ViewFactory.INSTANCE, panel.activity,
                                "Sem programa\u00e7\u00e3o para este canal.", 14.0F, ThemeManager.colorTextSecondary, false, 0,
                                48));
                    } else {
                        DateFormat format = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
                        for (PromoWindow program : (List<PromoWindow>) programs) {
                            MainActivity activity = panel.activity;
                            LinearLayout row = new LinearLayout(activity);
                            row.setOrientation(LinearLayout.VERTICAL);
                            row.setPadding(LayoutUtils.dp(activity, 12), LayoutUtils.dp(activity, 8),
                                    LayoutUtils.dp(activity, 12), LayoutUtils.dp(activity, 8));
                            // The running program gets a primary background at 14% alpha and the
                            // AGORA tag.
                            if (program.isActive()) {
                                int background = ThemeManager.withAlpha(0.14F, ThemeManager.colorPrimary);
                                float radius = LayoutUtils.dp(activity, 10);
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setColor(background);
                                drawable.setCornerRadius(radius);
                                row.setBackground(drawable);
                            }
                            // program.start is in seconds, so it is multiplied by 1000 for Date.
                            String time = format.format(new Date(program.start * 1000L)) + "  "
                                    + (program.isActive() ? "AGORA" : "");
                            int timeColor = program.isActive() ? ThemeManager.colorPrimary : ThemeManager.colorTextSecondary;
                            row.addView(ViewFactory.label(ViewFactory.INSTANCE, panel.activity, time, 11.0F, timeColor, true,
                                    0, 32));
                            TextView title = ViewFactory.label(ViewFactory.INSTANCE, panel.activity, program.title, 14.0F,
                                    ThemeManager.colorText, false, 1, 16);
                            LinearLayout.LayoutParams params = LayoutUtils.linearParams(-1, -2);
                            LayoutUtils.setMargins(params, 0, LayoutUtils.dp(activity, 3), 0, 0, 13);
                            row.addView(title, params);
                            LinearLayout.LayoutParams rowParams = LayoutUtils.linearParams(-1, -2);
                            LayoutUtils.setMargins(rowParams, 0, 0, 0, LayoutUtils.dp(activity, 4), 7);
                            panel.pEpg.addView(row, rowParams);
                        }
                    }
                }
                return U1.i_2.a; }

            default: {
                OverlayPanel overlay = (OverlayPanel) target;
                // index is recorded as closed before arg's view leaves the container.
                overlay.closedIds.add(this.index);
                overlay.container.removeView((View) ((e2.g_2) arg).j);
                return U1.i_2.a; }
        }
    }
}
