/*
 * Runs a full-screen video player for a film, a series episode or a live channel, whose kind, id,
 * title and start position come from the launching intent's extras. onCreate builds one
 * FrameLayout stacked from bottom to top: the video, a touch layer, the loading spinner, the
 * gesture panel, the notice text and the controls overlay. Panels for errors, the resume offer,
 * the next-episode offer and the side list are added on top later and removed again. startPlayback
 * creates the ExoPlayer on its first call and reuses it each time the episode or channel changes.
 * The listeners, runnables and timer tasks in app.ui get this activity and read and write its
 * public fields. Episode and channel navigation relies on the static lists in EpisodeParser.
 */
package com.dalvolix.app;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.ui.AppConfig;
import app.ui.BaseActivity;
import app.ui.ButtonKind;
import app.ui.CatalogRepository;
import app.ui.ClickActionListener;
import app.ui.ControlClickListener;
import app.ui.DialogDismissHandler;
import app.ui.Episode;
import app.ui.EpisodeParser;
import app.ui.HttpHelper;
import app.ui.IconDrawable;
import app.ui.ItemClickListener;
import app.ui.EpisodeOrResultClickListener;
import app.ui.ItemListAdapter;
import app.ui.LayoutChangeListener;
import app.ui.ListItemBinder;
import app.ui.ListItemFactory;
import app.ui.LoadTask;
import app.ui.MediaItem;
import app.ui.PlaybackActionHandler;
import app.ui.PlayerClickHandler;
import app.ui.PlayerEventListener;
import app.ui.PlayerGestureListener;
import app.ui.PlayerKeyListener;
import app.ui.PlayerMenuAction;
import app.ui.PlayerRunnable;
import app.ui.PlayerSeekListener;
import app.ui.PlayerTimerTask;
import app.ui.PlayerTouchListener;
import app.ui.ThemeManager;
import app.ui.ViewClickHandler;
import app.ui.ViewFactory;
import app.ui.WatchedToggleHandler;
import app.util.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Full-screen player for a film ("vod"), an episode ("serie") or a live channel ("live"). The
 * listeners and timers in app.ui read and write its public fields.
 */
public final class PlayerActivity extends BaseActivity {
    public static final int DEFAULT_FLAGS = 0;

    // Created by the first startPlayback; null until then.
    public ExoPlayer player;
    /**
     * The view the player is attached to when startPlayback creates it.
     */
    public PlayerView videoView;
    /**
     * Set by buildControls. hideControls fades its alpha to 0, so isControlsVisible checks both
     * visibility and alpha.
     */
    public View controlsLayout;
    /**
     * Made visible on every startPlayback and hidden again by showError.
     */
    public View loadingBar;
    /**
     * Reset to 0 whenever playEpisode or selectChannel changes the content.
     */
    public int attempts;
    /**
     * When true, startPlayback swaps the live format between m3u8 and ts. It is reset to false on
     * each content change.
     */
    public boolean useAltFormat;
    /**
     * Taken from the "tipo" extra. Any value other than "live" or "serie" falls through to the
     * movie URL in startPlayback.
     */
    public String contentType = "vod";
    /**
     * The id of the stream now playing. playEpisode and selectChannel replace it, and progress is
     * saved under it.
     */
    public int contentId;
    public String contentTitle = "";
    public String cover = "";
    /**
     * Passed to the series and movie URL builders; live streams ignore it.
     */
    public String extension = "";
    /**
     * Compared with EpisodeParser.pageCount to tell whether the loaded episode list belongs to
     * this series.
     */
    public int seriesId;
    public int seasonNumber;
    public int episodeNumber;
    /**
     * Index into EpisodeParser.episodeList; channel up and down step from it.
     */
    public int channelIndex;
    /**
     * Set to 10 each time the next-episode offer opens.
     */
    public int countdownSeconds;
    // Its tag holds the countdown TextView.
    public View nextEpisodePanel;
    /**
     * Cleared by playEpisode so that the next episode can show its own offer.
     */
    public boolean nextEpisodeAutoShown;
    public TextView currentTimeView;
    public TextView durationView;
    public SeekBar seekBar;
    /**
     * While true, updateProgress leaves the seek bar and the current-time label untouched.
     */
    public boolean seeking;
    /**
     * These tasks are fields so that the instance later passed to removeCallback is the same one
     * that was posted. scheduleHideControls posts this one after 5 s.
     */
    public final PlayerRunnable hideControlsTask = new PlayerRunnable(this, 1);
    /**
     * Posted 2.5 s after each showMessage.
     */
    public final PlayerRunnable noticeHideTask = new PlayerRunnable(this, 4);
    /**
     * Posted 1 s after the next-episode offer opens; removed when the offer closes and in
     * onDestroy.
     */
    public final PlayerTimerTask countdownTask = new PlayerTimerTask(this, 0);
    /**
     * Posted 500 ms after onResume and removed in onPause.
     */
    public final PlayerTimerTask progressTask = new PlayerTimerTask(this, 1);
    /**
     * Posted 15 s after onResume and removed in onPause.
     */
    public final PlayerTimerTask saveTask = new PlayerTimerTask(this, 2);
    /**
     * Starts at alpha 0; showMessage raises it to 1.
     */
    public TextView noticeText;
    public View gesturePanel;
    public ProgressBar gestureBar;
    public ImageView gestureIcon;
    // The AudioManager, fetched on first use by the volume gesture.
    public final Lazy<Object> audioManager = LazyKt.lazy(new PlayerMenuAction(this, 6));
    public TextView titleView;
    public TextView subtitulo;
    /**
     * Created only for live content and null otherwise, which is why refreshInfo checks it.
     */
    public ProgressBar liveProgress;
    /**
     * Applied to the player when startPlayback creates it.
     */
    public float playbackSpeed = 1f;
    /**
     * Only created for non-live content.
     */
    public LinearLayout btVelocidade;
    /**
     * Null for live content; updatePlayButton returns early in that case.
     */
    public LinearLayout playButton;
    /**
     * Only created for live content. refreshInfo swaps its star icon.
     */
    public LinearLayout favoriteButton;
    /**
     * Every panel that comes and goes is added to this layout and removed from it.
     */
    public FrameLayout root;
    /**
     * Each of these three panels is non-null only while it is on screen. onKeyDown and
     * onBackPressed decide what a key does by testing them.
     */
    public View sidePanel;
    public View resumePanel;
    public View errorPanel;

    /**
     * Reads the extras, builds the view stack, finds the channel or loads the series as needed,
     * and then starts playback.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("tipo");
        // A missing extra falls back to "vod" for the kind and to "" for the strings; missing ints
        // default to 0.
        contentType = extra == null ? "vod" : extra;
        contentId = getIntent().getIntExtra("id", 0);
        extra = getIntent().getStringExtra("titulo");
        contentTitle = extra == null ? "" : extra;
        extra = getIntent().getStringExtra("capa");
        cover = extra == null ? "" : extra;
        extra = getIntent().getStringExtra("ext");
        extension = extra == null ? "" : extra;
        seriesId = getIntent().getIntExtra("serie_id", 0);
        seasonNumber = getIntent().getIntExtra("temporada", 0);
        episodeNumber = getIntent().getIntExtra("episodio", 0);
        // Read in ms and used directly as the seek target.
        long start = getIntent().getLongExtra("inicio", 0L);
        boolean live = Intrinsics.areEqual(contentType, "live");
        // -1 resumes from the stored progress: past 30 s and not finished, else from the start.
        if (start == -1L) {
            JSONObject entry = ViewFactory.findProgress(contentId, contentType);
            // The stored position is in seconds. For example, posicao 95 with concluido 0 gives a
            // start of 95000 ms. A posicao of exactly 30 gives 0, because the test is strictly
            // greater than 30.
            start = entry != null && entry.optInt("concluido") == 0 && entry.optLong("posicao") > 30 ? entry.optLong("posicao") * 1000L : 0L;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Keeps the display awake for as long as this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 28) {
            // The video also fills the notch area.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Immersive sticky mode hides the status and navigation bars; they only come back briefly
        // when the user swipes from an edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Children added later draw above earlier ones, so the order of the addView calls below
        // sets the stacking.
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(0xFF000000);
        root = frame;
        PlayerView video = new PlayerView(this);
        video.setUseController(false);
        // 3 is RESIZE_MODE_FILL.
        video.setResizeMode(3);
        video.addOnLayoutChangeListener(new LayoutChangeListener(0, this));
        videoView = video;
        frame.addView(video, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Swipes and taps land on this layer, over the video and under everything else.
        View touchLayer = new View(this);
        // The Ref cells are fresh mutable holders that the touch listener keeps between events.
        // The GestureDetector gets a second listener bound to the same layer.
        touchLayer.setOnTouchListener(new PlayerTouchListener(new Ref.FloatRef(), new Ref.FloatRef(), new Ref.IntRef(), this, touchLayer,
                new Ref.FloatRef(), new GestureDetector(this, new PlayerGestureListener(this, touchLayer))));
        frame.addView(touchLayer, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ProgressBar loading = new ProgressBar(this);
        loading.setIndeterminate(true);
        Drawable indeterminateDrawable = loading.getIndeterminateDrawable();
        if (indeterminateDrawable != null) {
            indeterminateDrawable.setTint(ThemeManager.colorPrimary);
        }
        loadingBar = loading;
        // A 48 dp spinner in the centre of the screen.
        frame.addView(loading, new FrameLayout.LayoutParams(LayoutUtils.dp(this, 48), LayoutUtils.dp(this, 48), Gravity.CENTER));
        // Brightness and volume panel of the swipe gestures; it shows only while a swipe runs.
        LinearLayout gesture = new LinearLayout(this);
        gesture.setOrientation(LinearLayout.HORIZONTAL);
        gesture.setGravity(Gravity.CENTER_VERTICAL);
        gesture.setPadding(LayoutUtils.dp(this, 16), LayoutUtils.dp(this, 12), LayoutUtils.dp(this, 16), LayoutUtils.dp(this, 12));
        gesture.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(this, ThemeManager.cornerRadius), ThemeManager.withAlpha(0.8F, ThemeManager.colorSurface), 0, 0));
        // Hidden by alpha rather than visibility, so the panel keeps its size and position while
        // it is invisible.
        gesture.setAlpha(0.0F);
        ImageView gestureIcon = new ImageView(this);
        this.gestureIcon = gestureIcon;
        gesture.addView(gestureIcon, LayoutUtils.linearParams(LayoutUtils.dp(this, 28), LayoutUtils.dp(this, 28)));
        ProgressBar gestureBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Its progress runs from 0 to 100.
        gestureBar.setMax(100);
        gestureBar.setProgressTintList(ColorStateList.valueOf(ThemeManager.colorPrimary));
        this.gestureBar = gestureBar;
        LinearLayout.LayoutParams gestureBarLp = LayoutUtils.linearParams(LayoutUtils.dp(this, 160), LayoutUtils.dp(this, 6));
        LayoutUtils.setMargins(gestureBarLp, LayoutUtils.dp(this, 12), 0, 0, 0);
        gesture.addView(gestureBar, gestureBarLp);
        gesturePanel = gesture;
        frame.addView(gesture, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView notice = ViewFactory.createStyledText(this, "", 15.0F, ThemeManager.colorText, true, 2, 0);
        notice.setPadding(LayoutUtils.dp(this, 16), LayoutUtils.dp(this, 10), LayoutUtils.dp(this, 16), LayoutUtils.dp(this, 10));
        notice.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(this, ThemeManager.cornerRadius), ThemeManager.withAlpha(0.85F, ThemeManager.colorSurface), 0, 0));
        // Invisible until showMessage sets its alpha to 1.
        notice.setAlpha(0.0F);
        noticeText = notice;
        FrameLayout.LayoutParams noticeLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        noticeLp.topMargin = LayoutUtils.dp(this, 24);
        frame.addView(notice, noticeLp);
        // The controls must exist before refreshInfo or updateTitles runs below, because both
        // write to titleView.
        frame.addView(buildControls(live), LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContentView(frame);
        if (live) {
            // The channel's place in the list it was opened from, for channel up and down.
            List channels = EpisodeParser.episodeList;
            for (int i = 0; i < channels.size(); i++) {
                if (((MediaItem) channels.get(i)).id == contentId) {
                    channelIndex = i;
                }
            }
            refreshInfo();
        } else if (Intrinsics.areEqual(contentType, "serie")) {
            // The series' episodes are needed for the next episode and the episode list.
            if (EpisodeParser.pageCount != seriesId || EpisodeParser.seriesList.isEmpty()) {
                HttpHelper.runInBackground(new LoadTask(seriesId, this, 0));
            }
            updateTitles();
        }
        // A channel always starts at its default position; the start value only applies to vod and
        // serie.
        startPlayback(live ? -1L : start);
        if (start > 0) {
            showResumePanel(start);
        }
        // Focuses the seek bar, or the controls when there is none, and arms the 5 s auto-hide.
        showControls(true);
    }

    /**
     * Builds the controls overlay: a scrim that hides it when tapped, the title on top, and the
     * seek bar and buttons at the bottom.
     */
    public final View buildControls(boolean live) {
        FrameLayout controls = new FrameLayout(this);
        View scrim = new View(this);
        // The gradient is 75 % black at the top, clear in the middle and 85 % black at the bottom,
        // so the title and buttons stay readable.
        scrim.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ThemeManager.withAlpha(0.75F, 0xFF000000), 0, ThemeManager.withAlpha(0.85F, 0xFF000000)}));
        scrim.setOnClickListener(new ClickActionListener(2, this));
        controls.addView(scrim, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The same 24 dp inset is used for the top and bottom blocks.
        int margin = LayoutUtils.dp(this, 24);
        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.VERTICAL);
        top.setPadding(margin, LayoutUtils.dp(this, 18), margin, 0);
        titleView = ViewFactory.createStyledText(this, contentTitle, 20.0F, ThemeManager.colorText, true, 1, 0);
        top.addView(titleView, LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        subtitulo = ViewFactory.createStyledText(this, "", 13.0F, ThemeManager.colorTextMuted, false, 2, 0);
        LinearLayout.LayoutParams subtitleLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(subtitleLp, 0, LayoutUtils.dp(this, 6), 0, 0);
        top.addView(subtitulo, subtitleLp);
        if (live) {
            // Progress of the programme now on air, in thousandths.
            ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(1000);
            bar.setProgressTintList(ColorStateList.valueOf(ThemeManager.colorPrimary));
            liveProgress = bar;
            LinearLayout.LayoutParams barLp = LayoutUtils.linearParams(LayoutUtils.dp(this, 240), LayoutUtils.dp(this, 4));
            LayoutUtils.setMargins(barLp, 0, LayoutUtils.dp(this, 8), 0, 0);
            top.addView(bar, barLp);
        }
        controls.addView(top, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setPadding(margin, 0, margin, LayoutUtils.dp(this, 18));
        // For live content no seek row is built, so seekBar, currentTimeView and durationView stay
        // null and updateProgress returns early.
        if (!live) {
            LinearLayout seekRow = new LinearLayout(this);
            seekRow.setOrientation(LinearLayout.HORIZONTAL);
            seekRow.setGravity(Gravity.CENTER_VERTICAL);
            currentTimeView = ViewFactory.createStyledText(this, "0:00", 13.0F, ThemeManager.colorText, false, 1, 0);
            seekRow.addView(currentTimeView, LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The bar is in thousandths of the duration.
            SeekBar bar = new SeekBar(this);
            bar.setMax(1000);
            bar.setProgressTintList(ColorStateList.valueOf(ThemeManager.colorPrimary));
            bar.setThumbTintList(ColorStateList.valueOf(ThemeManager.colorPrimary));
            bar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
            bar.setOnKeyListener(new PlayerKeyListener(this));
            seekBar = bar;
            // A weight of 1 with zero width makes the bar fill the space between the two time
            // labels.
            seekRow.addView(bar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
            durationView = ViewFactory.createStyledText(this, "0:00", 13.0F, ThemeManager.colorText, false, 1, 0);
            seekRow.addView(durationView, LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            bottom.addView(seekRow, LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        // Each code passed to addButton picks the PlayerMenuAction that the button runs.
        if (live) {
            addButton(buttons, "", ButtonKind.ANTERIOR, 1);
            addButton(buttons, "", ButtonKind.PROXIMO, 3);
            // Kept so that refreshInfo can show a filled or empty star.
            favoriteButton = addButton(buttons, "", ButtonKind.ESTRELA, 9);
            addButton(buttons, "Programação", ButtonKind.RELOGIO, 10);
            // The channel list opens through ViewClickHandler's side-panel kind.
            LinearLayout channelsButton = ViewFactory.buildCategoryRowDefaults(this, "Canais", ButtonKind.LISTA, false, true, new ViewClickHandler(0, 2, this), 0);
            LinearLayout.LayoutParams lp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(lp, 0, 0, LayoutUtils.dp(this, 10), 0);
            buttons.addView(channelsButton, lp);
        } else {
            addButton(buttons, "", ButtonKind.VOLTA10, 4);
            // Starts with the pause icon because playback starts right away; updatePlayButton
            // swaps it later.
            playButton = addButton(buttons, "", ButtonKind.PAUSA, 2);
            addButton(buttons, "", ButtonKind.AVANCA10, 5);
            if (Intrinsics.areEqual(contentType, "serie")) {
                addButton(buttons, "", ButtonKind.ANTERIOR, 1);
                addButton(buttons, "", ButtonKind.PROXIMO, 3);
                addButton(buttons, "Episódios", ButtonKind.LISTA, 8);
            }
            // Child 1 is the label that SpeedOption rewrites.
            btVelocidade = addButton(buttons, "1x", ButtonKind.VELOCIDADE, 11);
        }
        // Both layouts end with the audio and back buttons.
        addButton(buttons, "Áudio", ButtonKind.AUDIO, 12);
        addButton(buttons, "", ButtonKind.VOLTAR, 7);
        // The row scrolls sideways so that extra buttons do not overflow on narrow screens.
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(buttons);
        LinearLayout.LayoutParams scrollLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(scrollLp, 0, LayoutUtils.dp(this, 10), 0, 0);
        bottom.addView(scroll, scrollLp);
        controls.addView(bottom, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controlsLayout = controls;
        return controls;
    }

    /**
     * Wraps one action code in a PlayerMenuAction inside a PlayerClickHandler and gives it a 10 dp
     * right margin. The button is returned so callers can keep it; its child 0 is the icon
     * ImageView that updatePlayButton and refreshInfo replace.
     */
    public final LinearLayout addButton(LinearLayout row, String label, ButtonKind kind, int action) {
        LinearLayout button = ViewFactory.buildCategoryRowDefaults(this, label, kind, false, true, new PlayerClickHandler(new PlayerMenuAction(this, action), this, action), 0);
        LinearLayout.LayoutParams lp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(lp, 0, 0, LayoutUtils.dp(this, 10), 0);
        row.addView(button, lp);
        return button;
    }

    /**
     * Plays the current content from posMs; -1 starts at the default position (the live edge for
     * a channel). The player is created on the first call.
     */
    public final void startPlayback(long posMs) {
        // A retry removes the old error panel first. showError returns early while errorPanel is
        // set, so a stale panel would block a new one.
        if (errorPanel != null) {
            root.removeView(errorPanel);
            errorPanel = null;
        }
        // The player and its listener are set up once and reused for every later episode or
        // channel.
        if (player == null) {
            ExoPlayer exoPlayer = new ExoPlayer.Builder(this).build();
            player = exoPlayer;
            videoView.setPlayer(exoPlayer);
            exoPlayer.addListener(new PlayerEventListener(this));
            exoPlayer.setPlaybackSpeed(playbackSpeed);
        }
        String url;
        if (Intrinsics.areEqual(contentType, "live")) {
            String fmt = AppConfig.getLiveFormat();
            // After a second live error the other format is tried.
            if (useAltFormat) {
                // For example, a configured "m3u8" with useAltFormat set becomes "ts", and any
                // other value becomes "m3u8".
                fmt = fmt.equals("m3u8") ? "ts" : "m3u8";
            }
            url = CatalogRepository.liveStreamUrl(contentId, fmt);
        } else if (Intrinsics.areEqual(contentType, "serie")) {
            url = CatalogRepository.seriesUrl(contentId, extension);
        } else {
            url = CatalogRepository.movieUrl(contentId, extension);
        }
        // Shown until PlayerEventListener sees the player ready.
        loadingBar.setVisibility(View.VISIBLE);
        androidx.media3.common.MediaItem.Builder builder = new androidx.media3.common.MediaItem.Builder().setUri(url);
        // The MIME type is set from the URL ending so that the player picks HLS or MPEG-TS
        // handling. Other endings leave it unset for the player to infer.
        if (url.endsWith(".m3u8")) {
            builder.setMimeType("application/x-mpegURL");
        } else if (url.endsWith(".ts")) {
            builder.setMimeType("video/mp2t");
        }
        // Replaces whatever item was loaded before, then prepares the new one.
        player.setMediaItem(builder.build());
        player.prepare();
        // A posMs of 0 seeks to the start; -1 skips the seek.
        if (posMs >= 0) {
            player.seekTo(posMs);
        }
        player.setPlayWhenReady(true);
    }

    /**
     * Shows a centred error panel with retry and close buttons. It is built at most once while it
     * is on screen.
     */
    public final void showError() {
        loadingBar.setVisibility(View.GONE);
        if (errorPanel != null) {
            return;
        }
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        // Being clickable lets the panel take taps itself instead of passing them to the touch
        // layer below.
        panel.setClickable(true);
        panel.setPadding(LayoutUtils.dp(this, 26), LayoutUtils.dp(this, 22), LayoutUtils.dp(this, 26), LayoutUtils.dp(this, 22));
        panel.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(this, ThemeManager.cornerRadius), ThemeManager.withAlpha(0.92F, ThemeManager.colorSurface), 0, 0));
        panel.addView(ViewFactory.createStyledText(this, "Não foi possível reproduzir este conteúdo.", 17.0F, ThemeManager.colorText, true, 0, 32));
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // ControlClickListener kind 0 drives the retry button and kind 1 the close button.
        LinearLayout retry = ViewFactory.buildCategoryRowDefaults(this, "Tentar de novo", ButtonKind.ATUALIZAR, true, true, new ControlClickListener(this, 0), 0);
        LinearLayout.LayoutParams retryLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(retryLp, 0, 0, LayoutUtils.dp(this, 10), 0);
        row.addView(retry, retryLp);
        row.addView(ViewFactory.buildCategoryRowDefaults(this, "Fechar", ButtonKind.VOLTAR, false, true, new ControlClickListener(this, 1), 0));
        LinearLayout.LayoutParams rowLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(rowLp, 0, LayoutUtils.dp(this, 18), 0, 0);
        panel.addView(row, rowLp);
        errorPanel = panel;
        root.addView(panel, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Focus goes to retry so a remote can act on it at once.
        retry.requestFocus();
    }

    /**
     * Stores the position in seconds; a finished item is stored at its full duration. Live
     * channels keep no progress.
     */
    public final void saveProgress(boolean ended) {
        if (player == null || Intrinsics.areEqual(contentType, "live")) {
            return;
        }
        // Uses seconds, and 0 while the duration is unknown. For example, an ended item of 2700000
        // ms stores a position of 2700 and a duration of 2700.
        long duration = getDuration() / 1000L;
        long position = ended ? duration : player.getCurrentPosition() / 1000L;
        ViewFactory.saveProgress(contentType, contentId, seriesId, contentTitle, cover, seasonNumber, episodeNumber, extension, position, duration);
    }

    // In ms; 0 while unknown.
    public final long getDuration() {
        if (player == null) {
            return 0L;
        }
        // ExoPlayer reports a negative value while the duration is unknown, so anything not
        // positive becomes 0.
        long duration = player.getDuration();
        return duration > 0 ? duration : 0L;
    }

    // The episode offset places from the current one in the series list, or null.
    public final Episode getEpisodeAtOffset(int offset) {
        // Returns null unless the loaded list belongs to this series.
        if (!Intrinsics.areEqual(contentType, "serie") || EpisodeParser.pageCount != seriesId) {
            return null;
        }
        List episodes = EpisodeParser.seriesList;
        for (int i = 0; i < episodes.size(); i++) {
            if (((Episode) episodes.get(i)).id == contentId) {
                // getOrNull gives null past either end. For example, for the third of five
                // episodes an offset of 1 gives index 3; for the fifth it gives null.
                return (Episode) CollectionsKt.getOrNull(episodes, i + offset);
            }
        }
        return null;
    }

    /**
     * Switches to another episode of the same series, starting from its beginning.
     */
    public final void playEpisode(Episode episode) {
        // Saves before contentId changes; otherwise the old position would be stored under the new
        // episode's id.
        saveProgress(false);
        contentId = episode.id;
        seasonNumber = episode.season;
        episodeNumber = episode.number;
        extension = episode.extension;
        // The new episode starts with fresh error state and may show its own next-episode offer.
        attempts = 0;
        useAltFormat = false;
        nextEpisodeAutoShown = false;
        closeNextEpisodeOverlay();
        closeSidePanel();
        closeResumePanel();
        updateTitles();
        // Always plays from the start, without consulting stored progress.
        startPlayback(0L);
        showControls(false);
    }

    public final void seekRelative(int seconds) {
        if (player == null) {
            return;
        }
        // For example, at 50 s a step of -10 targets 40000 ms. At 5 s the target is -5000, which
        // max clamps to 0. The end clamp applies only when the duration is known.
        long target = player.getCurrentPosition() + seconds * 1000L;
        long duration = getDuration();
        if (duration > 0 && target > duration) {
            target = duration;
        }
        player.seekTo(Math.max(0L, target));
        // Refreshes the bar at once instead of waiting for progressTask.
        updateProgress();
    }

    /**
     * Offers the next episode with a 10 s countdown; atEnd (the episode has ended) makes the
     * second button leave the player instead of only closing the offer.
     */
    public final void showNextEpisodeOverlay(Episode next, boolean atEnd) {
        // Removes any earlier offer, so only one is ever shown.
        closeNextEpisodeOverlay();
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setClickable(true);
        panel.setPadding(LayoutUtils.dp(this, 20), LayoutUtils.dp(this, 16), LayoutUtils.dp(this, 20), LayoutUtils.dp(this, 16));
        panel.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(this, ThemeManager.cornerRadius), ThemeManager.withAlpha(0.92F, ThemeManager.colorSurface), 0, 0));
        panel.addView(ViewFactory.createStyledText(this, "Próximo episódio", 13.0F, ThemeManager.colorPrimary, true, 1, 0));
        // For example, season 2 episode 5 gives "T2:E5 · " followed by the episode title.
        String title = "T" + next.season + ":E" + next.number + " · " + EpisodeParser.episodeTitle(next, EpisodeParser.defaultTitle);
        LinearLayout.LayoutParams titleLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(titleLp, 0, LayoutUtils.dp(this, 6), 0, 0);
        panel.addView(ViewFactory.createStyledText(this, title, 17.0F, ThemeManager.colorText, true, 2, 0), titleLp);
        countdownSeconds = 10;
        TextView countdown = ViewFactory.createStyledText(this, "Começa em " + countdownSeconds + " s", 13.0F, ThemeManager.colorTextMuted, false, 1, 0);
        LinearLayout.LayoutParams countdownLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(countdownLp, 0, LayoutUtils.dp(this, 4), 0, 0);
        panel.addView(countdown, countdownLp);
        // The tag lets countdownTask find the countdown label to rewrite.
        panel.setTag(countdown);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout watch = ViewFactory.buildCategoryRowDefaults(this, "Assistir agora", ButtonKind.PLAY, true, true, new PlaybackActionHandler(this, next, 3), 0);
        LinearLayout.LayoutParams watchLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(watchLp, 0, 0, LayoutUtils.dp(this, 10), 0);
        row.addView(watch, watchLp);
        // WatchedToggleHandler gets atEnd, which matches the "Sair" or "Cancelar" label chosen
        // here.
        row.addView(ViewFactory.buildCategoryRowDefaults(this, atEnd ? "Sair" : "Cancelar", null, false, true, new WatchedToggleHandler(atEnd, this), 0));
        LinearLayout.LayoutParams rowLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(rowLp, 0, LayoutUtils.dp(this, 14), 0, 0);
        panel.addView(row, rowLp);
        nextEpisodePanel = panel;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        lp.rightMargin = LayoutUtils.dp(this, 24);
        lp.bottomMargin = LayoutUtils.dp(this, 110);
        root.addView(panel, lp);
        watch.requestFocus();
        // The first countdown tick comes 1 s after the offer appears.
        HttpHelper.postDelayed(1000L, countdownTask);
    }

    public final void closeNextEpisodeOverlay() {
        // The pending tick is cancelled before the panel goes, so it cannot run against a removed
        // panel.
        HttpHelper.removeCallback(countdownTask);
        if (nextEpisodePanel != null) {
            root.removeView(nextEpisodePanel);
            nextEpisodePanel = null;
        }
    }

    public final void updatePlayButton() {
        if (playButton == null) {
            return;
        }
        // Uses playWhenReady rather than actual playback, so buffering still shows the pause icon.
        boolean playing = player != null && player.getPlayWhenReady();
        ((ImageView) playButton.getChildAt(0)).setImageDrawable(new IconDrawable(playing ? ButtonKind.PAUSA : ButtonKind.PLAY, ThemeManager.colorText));
    }

    public final void updateProgress() {
        if (player == null || seekBar == null) {
            return;
        }
        long duration = getDuration();
        long position = player.getCurrentPosition();
        // While the bar is dragged, PlayerSeekListener owns the bar and the time label.
        if (!seeking) {
            if (duration > 0) {
                // For example, 90000 ms into 3600000 ms gives 90000 * 1000 / 3600000 = 25.
                seekBar.setProgress((int) (position * 1000L / duration));
            }
            currentTimeView.setText(ViewFactory.formatTime(position / 1000L));
        }
        // The duration label updates even during a drag, since dragging does not change it.
        durationView.setText(ViewFactory.formatTime(duration / 1000L));
    }

    public final void scheduleHideControls() {
        // Removing before reposting makes each call restart the full 5 s window.
        HttpHelper.removeCallback(hideControlsTask);
        HttpHelper.postDelayed(5000L, hideControlsTask);
    }

    // Fades the controls out; PlayerRunnable 0 then sets them GONE unless they were shown again.
    public final void hideControls() {
        // Cancels any pending auto-hide so it does not fire again during the fade.
        HttpHelper.removeCallback(hideControlsTask);
        controlsLayout.animate().alpha(0.0F).setDuration(250L).withEndAction(new PlayerRunnable(this, 0)).start();
    }

    public final void showControls(boolean focus) {
        // The layout is made visible before the fade-in because a finished hide may have set it to
        // GONE.
        controlsLayout.setVisibility(View.VISIBLE);
        controlsLayout.animate().alpha(1.0F).setDuration(250L).start();
        updateProgress();
        updatePlayButton();
        if (focus) {
            if (seekBar != null) {
                seekBar.requestFocus();
            } else {
                // Live content has no seek bar, so focus moves down into the controls.
                controlsLayout.requestFocus(View.FOCUS_DOWN);
            }
        }
        scheduleHideControls();
    }

    public final boolean isControlsVisible() {
        // A layout faded to alpha 0 but not yet GONE counts as hidden.
        return controlsLayout.getVisibility() == View.VISIBLE && controlsLayout.getAlpha() > 0.0F;
    }

    public final void togglePlayPause() {
        if (player == null) {
            return;
        }
        // Toggles playWhenReady, so a buffering player is paused too.
        if (player.getPlayWhenReady()) {
            player.pause();
        } else {
            player.play();
        }
        updatePlayButton();
    }

    public final boolean isPaused() {
        // With no player, this reports paused.
        return player == null || !player.getPlayWhenReady();
    }

    // "Continuando de mm:ss" with a "Do início" button; PlayerRunnable 5 closes it after 8 s.
    public final void showResumePanel(long start) {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setClickable(true);
        panel.setPadding(LayoutUtils.dp(this, 18), LayoutUtils.dp(this, 10), LayoutUtils.dp(this, 10), LayoutUtils.dp(this, 10));
        panel.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(this, ThemeManager.cornerRadius), ThemeManager.withAlpha(0.9F, ThemeManager.colorSurface), 0, 0));
        panel.addView(ViewFactory.createStyledText(this, "Continuando de " + ViewFactory.formatTime(start / 1000L), 14.0F, ThemeManager.colorText, false, 1, 0));
        LinearLayout.LayoutParams buttonLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(buttonLp, LayoutUtils.dp(this, 14), 0, 0, 0);
        // ControlClickListener kind 2 runs the restart button.
        panel.addView(ViewFactory.buildCategoryRowDefaults(this, "Do início", ButtonKind.RECOMECAR, false, true, new ControlClickListener(this, 2), 0), buttonLp);
        resumePanel = panel;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        lp.leftMargin = LayoutUtils.dp(this, 24);
        lp.bottomMargin = LayoutUtils.dp(this, 110);
        root.addView(panel, lp);
        // This runnable is a fresh instance each time rather than a shared field.
        HttpHelper.postDelayed(8000L, new PlayerRunnable(this, 5));
    }

    public final void closeResumePanel() {
        if (resumePanel != null) {
            root.removeView(resumePanel);
            resumePanel = null;
        }
    }

    /**
     * Side panel: the channel list for live, else the season tabs and the episodes of season.
     */
    public final void showSidePanel(int season) {
        // Replaces any open panel, so only one is ever shown.
        closeSidePanel();
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setClickable(true);
        panel.setPadding(LayoutUtils.dp(this, 16), LayoutUtils.dp(this, 16), LayoutUtils.dp(this, 16), LayoutUtils.dp(this, 16));
        panel.setBackgroundColor(ThemeManager.withAlpha(0.95F, ThemeManager.colorSurface));
        boolean live = Intrinsics.areEqual(contentType, "live");
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(ViewFactory.createStyledText(this, live ? "Canais" : "Episódios", 18.0F, ThemeManager.colorText, true, 1, 0), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        header.addView(ViewFactory.buildCategoryRowDefaults(this, "", ButtonKind.VOLTAR, false, true, new ControlClickListener(this, 3), 0));
        panel.addView(header, LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(this);
        list.setDivider(null);
        // Rows take focus as whole items, so the D-pad moves between rows rather than their
        // children.
        list.setItemsCanFocus(false);
        if (live) {
            list.setAdapter(new ItemListAdapter(EpisodeParser.episodeList, new ListItemFactory(1, this)));
            list.setOnItemClickListener(new ItemClickListener(1, this));
            // Scrolls the list to the channel now playing.
            list.setSelection(channelIndex);
        } else {
            ArrayList<Integer> seasons = new ArrayList<>();
            ArrayList<Episode> seasonEpisodes = new ArrayList<>();
            // Seasons are listed in order of first appearance. For example, episodes of seasons 1,
            // 1, 2, 2 give the tabs 1 and 2.
            for (Object item : EpisodeParser.seriesList) {
                Episode episode = (Episode) item;
                if (!seasons.contains(episode.season)) {
                    seasons.add(episode.season);
                }
                if (episode.season == season) {
                    seasonEpisodes.add(episode);
                }
            }
            LinearLayout tabs = new LinearLayout(this);
            tabs.setOrientation(LinearLayout.HORIZONTAL);
            for (int number : seasons) {
                LinearLayout.LayoutParams tabLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(tabLp, 0, 0, LayoutUtils.dp(this, 8), 0);
                // The tab for the season shown is highlighted. The tab handler uses the same kind
                // 2 as the channels button, with the tab's season number.
                tabs.addView(ViewFactory.buildCategoryRowDefaults(this, "Temporada " + number, null, number == season, true, new ViewClickHandler(number, 2, this), 0), tabLp);
            }
            HorizontalScrollView tabScroll = new HorizontalScrollView(this);
            tabScroll.setHorizontalScrollBarEnabled(false);
            tabScroll.addView(tabs);
            LinearLayout.LayoutParams tabScrollLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(tabScrollLp, 0, LayoutUtils.dp(this, 12), 0, LayoutUtils.dp(this, 8));
            panel.addView(tabScroll, tabScrollLp);
            // The binder gets this series' entry from mapEpisodesBySeries for its rows.
            list.setAdapter(new ItemListAdapter(seasonEpisodes, new ListItemBinder(ViewFactory.mapEpisodesBySeries(seriesId), this)));
            list.setOnItemClickListener(new EpisodeOrResultClickListener(this, seasonEpisodes, 0));
            // If an id appears more than once, the last match sets the selection.
            for (int i = 0; i < seasonEpisodes.size(); i++) {
                if (seasonEpisodes.get(i).id == contentId) {
                    list.setSelection(i);
                }
            }
        }
        panel.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
        // For example, a 1920 px screen at density 2 gives min(840, 1728) = 840 px.
        int width = Math.min(LayoutUtils.dp(this, 420), (int) (getResources().getDisplayMetrics().widthPixels * 0.9F));
        sidePanel = panel;
        root.addView(panel, new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.END));
        // The controls are hidden so that focus stays in the panel.
        hideControls();
        list.requestFocus();
    }

    public final void closeSidePanel() {
        if (sidePanel != null) {
            root.removeView(sidePanel);
            sidePanel = null;
        }
    }

    /**
     * The same as showSidePanel, under the name the episodes button uses.
     */
    public final void showEpisodeList(int season) {
        showSidePanel(season);
    }

    // Plays the channel at pos of the list the player was opened from.
    public final void selectChannel(int pos) {
        // An index outside the list does nothing.
        MediaItem channel = (MediaItem) CollectionsKt.getOrNull(EpisodeParser.episodeList, pos);
        if (channel == null) {
            return;
        }
        channelIndex = pos;
        contentId = channel.id;
        contentTitle = channel.name;
        cover = channel.cover;
        attempts = 0;
        useAltFormat = false;
        // A channel always starts at the live edge.
        startPlayback(-1L);
        refreshInfo();
    }

    // Steps through the channel list, wrapping around at both ends.
    public final void switchChannel(int delta) {
        int size = EpisodeParser.episodeList.size();
        if (size == 0) {
            return;
        }
        // Java's % can be negative, so size is added before a second %. For example, with 10
        // channels, index 0 and delta -1 gives (-1 + 10) % 10 = 9, and index 9 with +1 gives 0.
        selectChannel(((channelIndex + delta) % size + size) % size);
        showControls(false);
    }

    public final void showMessage(String message) {
        noticeText.setText(message);
        noticeText.setAlpha(1.0F);
        // Each new message restarts the 2.5 s hide timer.
        HttpHelper.removeCallback(noticeHideTask);
        HttpHelper.postDelayed(2500L, noticeHideTask);
    }

    // Live: title, favourite star, and the programme now and next (LoadTask 1).
    public final void refreshInfo() {
        titleView.setText(contentTitle);
        if (favoriteButton != null) {
            // The star icon is chosen from the favourites check for this channel id.
            ButtonKind star = ViewFactory.isFavorite(contentId, "live") ? ButtonKind.ESTRELA_CHEIA : ButtonKind.ESTRELA;
            ((ImageView) favoriteButton.getChildAt(0)).setImageDrawable(new IconDrawable(star, ThemeManager.colorText));
        }
        // Cleared until the background load fills in the programme.
        subtitulo.setText("");
        if (liveProgress != null) {
            liveProgress.setProgress(0);
        }
        HttpHelper.runInBackground(new LoadTask(contentId, this, 1));
    }

    // Series: the title from the series name that EpisodeParser holds.
    public final void updateTitles() {
        // For example, series title "X", season 2, episode 5 gives "X · T2:E5". While the title is
        // empty, the intent's title stays.
        if (Intrinsics.areEqual(contentType, "serie") && EpisodeParser.defaultTitle.length() > 0) {
            contentTitle = EpisodeParser.defaultTitle + " · T" + seasonNumber + ":E" + episodeNumber;
        }
        titleView.setText(contentTitle);
    }

    /**
     * A dialog with one row per option; the selected one is highlighted and checked. A row closes
     * the dialog and runs its action.
     */
    public final void showOptions(String title, List<Triple<String, Boolean, Function0<Unit>>> options) {
        // Each option is a Triple of label, selected flag and the action to run.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(LayoutUtils.dp(this, 22), LayoutUtils.dp(this, 20), LayoutUtils.dp(this, 22), LayoutUtils.dp(this, 20));
        box.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(this, ThemeManager.cornerRadius + 4), ThemeManager.colorSurface, ThemeManager.colorBorder, LayoutUtils.dp(this, 1)));
        box.addView(ViewFactory.createStyledText(this, title, 19.0F, ThemeManager.colorText, true, 0, 32), LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View selectedRow = null;
        for (Triple<String, Boolean, Function0<Unit>> option : options) {
            boolean selected = option.getSecond();
            // Flag 4 leaves the check icon off the rows that are not selected.
            LinearLayout row = ViewFactory.buildCategoryRowDefaults(this, option.getFirst(), ButtonKind.CHECK, selected, true, new DialogDismissHandler(dialog, option.getThird(), 0), selected ? 0 : 4);
            LinearLayout.LayoutParams rowLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LayoutUtils.setMargins(rowLp, 0, LayoutUtils.dp(this, 8), 0, 0);
            box.addView(row, rowLp);
            if (selected) {
                // If several options are selected, the last one gets focus.
                selectedRow = row;
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(box);
        dialog.setContentView(scroll);
        // A transparent window background lets the rounded box show its corners.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        // Sized after show: the width is min(360 dp, 90 % of the screen) and the height wraps the
        // content.
        dialog.getWindow().setLayout(Math.min(LayoutUtils.dp(this, 360), (int) (getResources().getDisplayMetrics().widthPixels * 0.9F)), LayoutParams.WRAP_CONTENT);
        if (selectedRow != null) {
            selectedRow.requestFocus();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Media keys are always consumed. Channel keys are consumed only for live content. D-pad
        // keys may be consumed or passed on.
        switch (keyCode) {
            // The media keys run the duplicate menu codes 13, 14 and 15.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                new PlayerMenuAction(this, 13).invoke();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                new PlayerMenuAction(this, 14).invoke();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                new PlayerMenuAction(this, 15).invoke();
                return true;
            // For non-live content this key falls through to the default handling.
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (Intrinsics.areEqual(contentType, "live")) {
                    switchChannel(1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (Intrinsics.areEqual(contentType, "live")) {
                    switchChannel(-1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With nothing on screen, the first D-pad press brings the controls back.
                if (!isControlsVisible() && sidePanel == null && nextEpisodePanel == null && errorPanel == null) {
                    showControls(true);
                    return true;
                }
                // When something is already on screen, the key only restarts the auto-hide and
                // then moves focus as usual.
                scheduleHideControls();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        // Back closes the side panel, the next-episode offer and the controls before the player.
        if (sidePanel != null) {
            closeSidePanel();
            // Closing the panel brings the controls back with focus.
            showControls(true);
        } else if (nextEpisodePanel != null) {
            closeNextEpisodeOverlay();
        } else if (isControlsVisible()) {
            hideControls();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Progress refresh starts after 500 ms and saving after 15 s.
        HttpHelper.postDelayed(500L, progressTask);
        HttpHelper.postDelayed(15000L, saveTask);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Timers stop before saving so that no save task runs while paused.
        HttpHelper.removeCallback(progressTask);
        HttpHelper.removeCallback(saveTask);
        saveProgress(false);
        if (player != null) {
            // Pauses instead of releasing, so the same player continues on resume.
            player.pause();
        }
    }

    @Override
    public final void onDestroy() {
        // Pending UI callbacks are cancelled before the player is released.
        HttpHelper.removeCallback(hideControlsTask);
        HttpHelper.removeCallback(noticeHideTask);
        HttpHelper.removeCallback(countdownTask);
        if (player != null) {
            // Released and set to null, so any later call that checks player returns early.
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
