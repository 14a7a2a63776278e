/*
 * Runs one of three jobs chosen by kind, each returning Unit. Kind 0 posts a profile create or
 * edit to the server and hands the JSON reply to a ProfileTask on the main thread. Kind 1 stores a
 * series' episode list, page count, title and cover in EpisodeParser's static fields and asks the
 * PlayerActivity to refresh its titles. Any other kind builds a programme-guide dialog for a
 * channel. Checked exceptions from any branch leave through rethrow without being declared.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import app.util.AppUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.parental.ParentalUtils;
import app.util.LayoutUtils;

import com.dalvolix.app.PerfilActivity;
import com.dalvolix.app.PlayerActivity;

import java.util.List;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * What target, id, data and extra hold depends on kind: name, color and PerfilActivity for kind 0;
 * episode list, page count and series JSON plus PlayerActivity for kind 1; PlayerActivity, channel
 * id, programme list and MediaItem for the guide.
 */
public final class EpgLoadTask implements Function0 {
    public final int kind;
    public final int id;
    public final Object target;
    public final Object data;
    public final Object extra;

    /**
     * Always builds kind 0; a positive profileId means edit, anything else means create.
     */
    public EpgLoadTask(int profileId, String name, String color, PerfilActivity activity) {
        this.kind = 0;
        this.id = profileId;
        this.target = name;
        this.data = color;
        this.extra = activity;}

    public EpgLoadTask(Object target, int id, Object data, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.id = id;
        this.data = data;
        this.extra = extra;}

    @Override
    public final Object invoke() {
    // The try covers every branch so a JSONException from put or postAction passes through rethrow
    // without a throws clause.
    try {
    switch (this.kind) {
    case 0: {
        // Envia a criação ou a edição do perfil e trata a resposta na thread principal
        int profileId = id;
        // Example: id 7 sends perfil_editar with id 7; id 0 or a negative id sends perfil_criar.
        String action = (profileId > 0) ? "perfil_editar" : "perfil_criar";
        JSONObject request = new JSONObject().put("id", profileId).put("nome", (String) this.target).put("cor", (String) this.data);
        // The reply is not inspected here; ProfileTask receives it as is on the main thread.
        JSONObject response = AppConfig.postAction(action, request);
        HttpHelper.runOnMainThread(new ProfileTask(response, (PerfilActivity) this.extra));
        return Unit.INSTANCE;
    }
                case 1: {
        // Guarda os episódios e o título e a capa da série
        List list = (List) this.target;

        // An empty list leaves every EpisodeParser field and the player's titles unchanged.
        if (!list.isEmpty()) {
            EpisodeParser.seriesList = list;
            EpisodeParser.pageCount = id;
            JSONObject infoObject = (JSONObject) this.data;
            JSONObject info;
            String name;
            if (infoObject != null && (info = infoObject.optJSONObject("info")) != null) {
                name = info.optString("name");
            } else {
                name = null;
            }
            // A missing info object or name becomes an empty string before cleaning; if cleaning
            // leaves nothing, the earlier defaultTitle is kept, so a reply without a name never
            // blanks the title.
            String cleanTitle = CatalogRepository.cleanTitle(name == null ? "" : name);

            if (cleanTitle.length() == 0) {
                cleanTitle = EpisodeParser.defaultTitle;
    }

            EpisodeParser.defaultTitle = cleanTitle;
            JSONObject info2;
            String cover;
            if (infoObject != null && (info2 = infoObject.optJSONObject("info")) != null) {
                cover = info2.optString("cover");
            } else {
                cover = null;
            }
            // The cover follows the same rule: null or empty keeps the earlier defaultSerie.
            if (cover == null) {
                cover = "";
            }

            if (cover.length() == 0) {
                cover = EpisodeParser.defaultSerie;
    }

            EpisodeParser.defaultSerie = cover;
            ((PlayerActivity) this.extra).updateTitles();
        }
      return Unit.INSTANCE;
    }

                default: {
                    // Monta o diálogo com a programação do canal
                    PlayerActivity playerActivity = (PlayerActivity) this.target;
                    int channelId = id;
                    List epgList = (List) this.data;
                    MediaItem channel = (MediaItem) this.extra;

                    // The result is dropped when the activity is closing or the player has moved
                    // to another channel since the request, so a late reply cannot show the wrong
                    // guide.
                    if (!playerActivity.isFinishing() && channelId == playerActivity.contentId) {
                        LinearLayout content = new LinearLayout(playerActivity);
                        content.setOrientation(LinearLayout.VERTICAL);

                        // An empty list still yields a dialog, holding this notice plus the logo
                        // when one is cached.
                        if (epgList.isEmpty()) {
                            content.addView(ViewFactory.createStyledText(playerActivity,
                                    "Este canal n\u00e3o tem programa\u00e7\u00e3o no guia.", 15.0F,
                                    ThemeManager.colorTextMuted, false, 0, 48));
                        }

                        // The header image exists only when EpgCache holds a non-empty icon for
                        // this channel; otherwise imageView stays null and the dialog gets none.
                        CacheEntry cacheEntry = EpgCache.getEntry(channelId);
                        String icon = cacheEntry != null ? cacheEntry.icon : null;
                        if (icon == null) {
                            icon = "";
                        }

                        ImageView imageView;
                        if (icon.length() > 0) {
                            imageView = new ImageView(playerActivity);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            String channelName;
                            if (channel == null || (channelName = channel.name) == null) {
                                channelName = playerActivity.contentTitle;
                            }
                            // An initials tile built from the channel name, or the player's
                            // content title when the channel or its name is null, fills the
                            // background until ImageCache loads the icon; both use the theme
                            // corner radius.
                            imageView.setBackground(AppUtils.initialsTile(channelName,
                                    LayoutUtils.dp(imageView, ThemeManager.cornerRadius)));
                            LayoutUtils.clipToRadius(imageView, LayoutUtils.dp(imageView, ThemeManager.cornerRadius));
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutUtils.dp(imageView, 150)));
                            ImageCache.loadImage(imageView, icon, LayoutUtils.dp(imageView, 400), null, 24);
                        } else {
                            imageView = null;
                        }

                        // Each programme becomes a rounded row: the one on air gets a primary tint
                        // at 16% alpha, an AGORA prefix on its times and a progress bar, the
                        // others a 5% text-color tint.
                        for (EpgProgramme program : (List<EpgProgramme>) epgList) {
                            boolean active = program.isActive();
                            LinearLayout row = new LinearLayout(playerActivity);
                            row.setOrientation(LinearLayout.VERTICAL);
                            row.setPadding(LayoutUtils.dp(row, 14), LayoutUtils.dp(row, 10),
                                    LayoutUtils.dp(row, 14), LayoutUtils.dp(row, 10));

                            int color;
                            float alpha;
                            if (active) {
                                color = ThemeManager.colorPrimary;
                                alpha = 0.16F;
                            } else {
                                color = ThemeManager.colorText;
                                alpha = 0.05F;
                            }
                            int background = ThemeManager.withAlpha(alpha, color);
                            row.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(row, 10), background, 0, 0));

                            String prefix = active ? "AGORA  \u00b7  " : "";
                            String time = prefix + EpgCache.formatTime(program.start) + " \u2013 " + EpgCache.formatTime(program.end);
                            int timeColor = active ? ThemeManager.colorPrimary : ThemeManager.colorTextMuted;
                            row.addView(ViewFactory.createStyledText(playerActivity, time, 12.0F, timeColor, true, 0, 32));
                            TextView titleView = ViewFactory.createTextView(playerActivity, program.title, 15.0F, ThemeManager.colorText, true, 2);
                            LinearLayout.LayoutParams titleParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            LayoutUtils.setMargins(titleParams, 0, LayoutUtils.dp(row, 3), 0, 0);
                            row.addView(titleView, titleParams);

                            // The description view is added only for a non-empty description,
                            // which must be non-null here.
                            if (program.description.length() > 0) {
                            TextView descriptionView = ViewFactory.createStyledText(playerActivity, program.description,
                                    12.5F, ThemeManager.colorTextMuted, false, 3, 16);
                            LinearLayout.LayoutParams descriptionParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            LayoutUtils.setMargins(descriptionParams, 0, LayoutUtils.dp(row, 4), 0, 0);
                            row.addView(descriptionView, descriptionParams);
                        }

                            if (active) {
                            ProgressBar bar = new ProgressBar(playerActivity, null, android.R.attr.progressBarStyleHorizontal);
                            // Progress is scaled to 0..1000: a progress() of 0.25 sets 250.
                            bar.setMax(1000);
                            bar.setProgress((int) (program.progress() * 1000));
                            Drawable progressDrawable = bar.getProgressDrawable();
                            // getProgressDrawable can return null, in which case the tint is
                            // skipped.
                            if (progressDrawable != null) {
                                progressDrawable.setTint(ThemeManager.colorPrimary);
                            }
                            LinearLayout.LayoutParams barParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(row, 4));
                            LayoutUtils.setMargins(barParams, 0, LayoutUtils.dp(row, 8), 0, 0);
                            row.addView(bar, barParams);
                        }

                            LinearLayout.LayoutParams rowParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            LayoutUtils.setMargins(rowParams, 0, 0, 0, LayoutUtils.dp(playerActivity, 8));
                            content.addView(row, rowParams);
                    }

                            // The dialog title uses the same fallback name as the logo tile.
                            String channelName;
                            if (channel == null || (channelName = channel.name) == null) {
                                channelName = playerActivity.contentTitle;
                            }
                            String title = "Programa\u00e7\u00e3o \u00b7 " + channelName;
                            // The only option, Fechar, runs ActionTask(11); the rows and the
                            // optional logo are passed to showOptionsDialog.
                            ActionTask closeAction = new ActionTask(11);
                            ViewFactory.showOptionsDialog(playerActivity, title, "",
                                    ParentalUtils.listOf(new Pair<String, Function0<Unit>>("Fechar", closeAction)), content, imageView);

                    }
                    return Unit.INSTANCE;
                }

                }
    } catch (Throwable throwable) {
        // rethrow never returns normally; the throw keyword here only satisfies Java's rule that
        // this path must end.
        throw rethrow(throwable);
    }
                }

    // Repassa exceções verificadas (como JSONException) sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased at run time, so the cast checks nothing and the original Throwable, checked
        // or not, propagates unchanged.
        throw (T) thrown;
    }
                }
