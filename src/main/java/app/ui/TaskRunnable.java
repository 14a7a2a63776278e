/*
 * Runs one of seven UI jobs picked by kind, with target, arg and index reinterpreted per job:
 * highlighting a category tab, handling a profile server reply, refreshing the live now/next
 * subtitle, fetching a channel's guide, starting a channel preview, listing a channel's guide in a
 * panel, and dismissing an account alert. Kind 3 hands its fetched list to EpgLoadTask kind 2 on
 * the main thread; kind 1 queues a ProfileLoader in the background. The three constructors differ
 * only in argument order.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import androidx.media3.exoplayer.ExoPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.parental.ParentalUtils;
import app.tasks.CategoryList;
import app.util.LayoutUtils;

import app.util.AppUtils;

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
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONObject;

// Tarefas da interface, escolhidas pelo campo kind
public final class TaskRunnable implements Function0<Unit> {
    public final Object target;
    public final Object arg;
    public final int index;
    public final int kind;

    public TaskRunnable(Object target, Object arg, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.index = index;}

public TaskRunnable(int index, PlayerActivity activity, Object arg, int kind) {
        this.kind = kind;
        this.index = index;
        this.target = activity;
        this.arg = arg;} public TaskRunnable(Object target, int index, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.arg = arg;}

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0: {
                // Marca o item escolhido e destaca a aba correspondente
                CategoryList self = (CategoryList) target;
                // index serves as both the list position and the tab position, so list items and
                // tab children must share the same order.
                int selected = this.index;
                ListView listView = self.listView;
                // A missing listView is tolerated, but tabs must exist.
                if (listView != null) listView.setItemChecked(selected, true);
                LinearLayout tabs = self.tabs;
                int childCount = tabs.getChildCount();
                // Every tab is redrawn on each call; afterwards onSelect receives arg as the
                // chosen CategoryEntry.
                for (int tab = 0; tab < childCount; tab++) {
                    View child = tabs.getChildAt(tab);
                    // Selected tab: primary color at 25% alpha with a 1 dp primary border; others:
                    // text color at 10% alpha with no border. The second drawable given to the
                    // state selector is a solid primary fill with the same corner radius.
                    int color = (tab == selected) ? ThemeManager.colorPrimary : ThemeManager.colorText;
                    float alpha = (tab == selected) ? 0.25f : 0.1f;
                    int colorWithAlpha = ThemeManager.withAlpha(alpha, color);
                    MainActivity activity = (MainActivity) self.activity;
                    GradientDrawable normal = ViewFactory.createRoundedDrawable(LayoutUtils.dp(activity, ThemeManager.cornerRadius),
                            colorWithAlpha, tab == selected ? ThemeManager.colorPrimary : 0,
                            tab == selected ? LayoutUtils.dp(activity, 1) : 0);
                    int colorPrimary = ThemeManager.colorPrimary;
                    child.setBackground(ViewFactory.createStateSelector(normal,
                            ViewFactory.createRoundedDrawable(LayoutUtils.dp(activity, ThemeManager.cornerRadius), colorPrimary, 0, 0)));}
                        ((Function1) self.onSelect).invoke((CategoryEntry) arg);
                        return Unit.INSTANCE; }

            case 1: {
                JSONObject response = (JSONObject) this.target;
                PerfilActivity perfilActivity = (PerfilActivity) arg;
                // A toast appears only for a non-null reply with ok false that carries msg; the
                // rest runs in every case.
                if (response != null && !response.optBoolean("ok") && response.has("msg")) {
                    Toast.makeText(perfilActivity, response.optString("msg"), Toast.LENGTH_LONG).show();
                }
                // Se o perfil afetado é o atual, volta ao perfil 0
                int current = ViewFactory.defaultInstance.getProfile();
                // index is the affected profile id; when it is the active one, the saved profile
                // falls back to 0 before the list reloads in the background.
                if (this.index == current) ViewFactory.saveString("perfil", String.valueOf(0));
                HttpHelper.runInBackground(new ProfileLoader(false, perfilActivity, true));
                return Unit.INSTANCE; }

            case 2: {
                // Atualiza o subtítulo e a barra de progresso da transmissão ao vivo
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                // Ignored unless the player still shows this channel id as live content, so a
                // stale result cannot overwrite another channel's subtitle.
                if (this.index == playerActivity.contentId && Intrinsics.areEqual(playerActivity.contentType, "live")) {
                    List programs = (List) arg;
                    // The first entry is taken as the current programme and the second as the
                    // next; getOrNull yields null for a shorter list.
                    EpgProgramme now = (EpgProgramme) CollectionsKt.getOrNull(programs, 0);
                    EpgProgramme next = (EpgProgramme) CollectionsKt.getOrNull(programs, 1);
                    DateFormat format = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
                    TextView subtitulo = playerActivity.subtitulo;
                    String nowText;
                    if (now != null) {
                        // start and end are Unix seconds, multiplied to milliseconds for Date.
                        String start = format.format(new Date(now.start * 1000L));
                        String end = format.format(new Date(now.end * 1000L));
                        nowText = "Agora: " + now.title + " (" + start + "\u2013" + end + ")";
                    } else {
                        nowText = null;
                    }
                    // Missing parts are dropped before joining, e.g. "Agora: News (20:00–21:00)
                    // ·   Depois: Sports"; with neither, the subtitle becomes empty.
                    String[] parts = {nowText, next != null ? "Depois: " + next.title : null};
                    ArrayList list = new ArrayList<>();
                    for (int i = 0; i < 2; i++) {
                        String part = parts[i];
                        if (part != null) {
                            list.add(part);
                        }
                    }
                    subtitulo.setText(CollectionsKt.joinToString(list, "   \u00b7   ", "", "", -1, "...", null));
                    if (now != null) {
                        long start = now.start;
                        long end = now.end;
                        // Only a positive span is used, so the division below never divides by
                        // zero.
                        if (end > start) {
                            ProgressBar liveProgress = playerActivity.liveProgress;
                            long currentTimeMillis = System.currentTimeMillis();
                            // Elapsed share in thousandths, clamped to 0..1000; e.g. start 1000,
                            // end 4600 and now 2800 seconds give 1800*1000/3600 = 500.
                            liveProgress.setProgress(ParentalUtils.clamp(
                                    (int) ((currentTimeMillis / 1000L - start) * 1000L / (end - start)), 0, 1000));
                        }
                    }
                }
                return Unit.INSTANCE; }

            case 3: {
                // Busca a programação do canal e monta o guia na thread principal
                int channelId = this.index;
                // Requests the guide for channelId with 10 as the second argument; the list, even
                // when empty, goes to EpgLoadTask kind 2, which builds the dialog on the main
                // thread.
                List list = CatalogRepository.shortEpg(channelId, 10);
                HttpHelper.runOnMainThread(new EpgLoadTask((PlayerActivity) this.target, channelId, list, (MediaItem) arg, 2));
                return Unit.INSTANCE; }

            case 4: {
                // Toca o canal escolhido, criando o player na primeira vez
                ChannelView panel = (ChannelView) target;
                MediaItem channel = (MediaItem) arg;
                panel.setSelectedChannel(channel);
                panel.getChannelList().setItemChecked(this.index, true);
                ExoPlayer player = panel.getPlayerSession();
                // The player is created only once per panel and reused afterwards, so the
                // PlayerErrorListener stays bound to the channel from that first call.
                if (player == null) {
                    player = AppUtils.createPreviewPlayer(panel.activity);
                    panel.setPlayerSession(player);
                    androidx.media3.ui.PlayerView playerView = panel.getPlayerView();
                    if (playerView != null) {
                        playerView.setPlayer(player);
                    }
                    player.setVolume(1.0F);
                    player.addListener(new PlayerErrorListener(panel, channel));
                }
                panel.setPlayingChannelId(channel.id);
                View placeholder = panel.getPlayerContainer();
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }
                String base = AppConfig.getLiveFormat();
                String url = CatalogRepository.liveStreamUrl(channel.id, base);
                // The query string is cut off before the extension check: ".../12.m3u8?t=1"
                // becomes HLS, ".../12.ts" MPEG-TS, and any other ending leaves the MIME type
                // null, giving no hint.
                String path = StringsKt.substringBefore(url, '?', url);
                String mimeType = StringsKt.endsWith(path, ".m3u8", false) ? "application/x-mpegURL"
                        : StringsKt.endsWith(path, ".ts", false) ? "video/mp2t" : null;
                androidx.media3.common.MediaItem item = new androidx.media3.common.MediaItem.Builder().setUri(url)
                        .setMimeType(mimeType).build();
                // setMediaItem replaces whatever was playing; prepare and setPlayWhenReady start
                // the new stream, then the panel is told the channel started.
                player.setMediaItem(item);
                player.prepare();
                player.setPlayWhenReady(true);
                panel.onChannelStarted(channel);
                return Unit.INSTANCE; }

            case 5: {
                // Lista a programação do canal selecionado no painel
                ChannelView panel = (ChannelView) target;
                MediaItem selected = panel.getSelectedChannel();
                // Skipped when the panel's selection has changed to another channel since the
                // request.
                if (selected != null && selected.id == this.index) {
                    ViewGroup epgContainer = panel.epgContainer;
                    // Old rows are cleared first so each result replaces the list instead of
                    // appending to it.
                    epgContainer.removeAllViews();
                    List programs = (List) arg;
                    if (programs.isEmpty()) {
                        panel.epgContainer.addView(ViewFactory.createStyledText(panel.activity,
                                "Sem programa\u00e7\u00e3o para este canal.", 14.0F, ThemeManager.colorTextMuted, false, 0,
                                48));
                    } else {
                        DateFormat format = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
                        for (EpgProgramme program : (List<EpgProgramme>) programs) {
                            MainActivity activity = panel.activity;
                            LinearLayout row = new LinearLayout(activity);
                            row.setOrientation(LinearLayout.VERTICAL);
                            row.setPadding(LayoutUtils.dp(activity, 12), LayoutUtils.dp(activity, 8),
                                    LayoutUtils.dp(activity, 12), LayoutUtils.dp(activity, 8));
                            // The airing programme gets a 14% primary tint with 10 dp corners and
                            // an AGORA tag after its start time; other rows have no background.
                            if (program.isActive()) {
                                int background = ThemeManager.withAlpha(0.14F, ThemeManager.colorPrimary);
                                float radius = LayoutUtils.dp(activity, 10);
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setColor(background);
                                drawable.setCornerRadius(radius);
                                row.setBackground(drawable);
                            }
                            String time = format.format(new Date(program.start * 1000L)) + "  "
                                    + (program.isActive() ? "AGORA" : "");
                            int timeColor = program.isActive() ? ThemeManager.colorPrimary : ThemeManager.colorTextMuted;
                            row.addView(ViewFactory.createStyledText(panel.activity, time, 11.0F, timeColor, true,
                                    0, 32));
                            TextView title = ViewFactory.createStyledText(panel.activity, program.title, 14.0F,
                                    ThemeManager.colorText, false, 1, 16);
                            LinearLayout.LayoutParams params = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            LayoutUtils.setMargins(params, 0, LayoutUtils.dp(activity, 3), 0, 0);
                            row.addView(title, params);
                            LinearLayout.LayoutParams rowParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            LayoutUtils.setMargins(rowParams, 0, 0, 0, LayoutUtils.dp(activity, 4));
                            panel.epgContainer.addView(row, rowParams);
                        }
                    }
                }
                return Unit.INSTANCE; }

            default: {
                // index is the alert id recorded as dismissed; arg holds the alert's view, which
                // is removed from accountBox.
                HomeView overlay = (HomeView) target;
                overlay.dismissedAlertIds.add(this.index);
                overlay.accountBox.removeView((View) ((Ref.ObjectRef) arg).element);
                return Unit.INSTANCE; }
        }
    }
}
