package app.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.media.session.SessionUtils;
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
 * The first constructor always gives kind 0, for profile saves. Other kinds use the second
 * constructor.
 */
public final class EpgLoadTask implements Function0 {
    public final int kind;
    public final int id;
    public final Object target;
    public final Object data;
    public final Object extra;

    public EpgLoadTask(int i, String str, String str2, PerfilActivity perfilActivity) {
        this.kind = 0;
        this.id = i;
        this.target = str;
        this.data = str2;
        this.extra = perfilActivity;}

    public EpgLoadTask(Object obj, int i, Object obj2, Object obj3, int i2) {
        this.kind = i2;
        this.target = obj;
        this.id = i;
        this.data = obj2;
        this.extra = obj3;}

    @Override
    public final Object invoke() {
    // Checked exceptions such as JSONException from put are passed on unchanged through rethrow.
    try {
    switch (this.kind) {
    case 0: {
        // Envia a criação ou a edição do perfil e trata a resposta na thread principal
        int i = id;
        // An id above 0 edits that profile. 0 or less creates a new one.
        String str = (i > 0) ? "perfil_editar" : "perfil_criar";
        JSONObject jSONObject = new JSONObject().put("id", i).put("nome", (String) this.target).put("cor", (String) this.data);
        JSONObject requestJson = AppConfig.postAction(str, jSONObject);
        HttpHelper.runOnMainThread(new ProfileTask(requestJson, (PerfilActivity) this.extra));
        return Unit.INSTANCE;
    }
                case 1: {
        // Guarda os episódios e o título e a capa da série
        List list = (List) this.target;

        // An empty list leaves the stored episodes, title and cover untouched, and the titles are
        // not refreshed.
        if (!list.isEmpty()) {
            EpisodeParser.seriesList = list;
            // id is stored as the page count.
            EpisodeParser.pageCount = id;
            JSONObject infoObject = (JSONObject) this.data;
            JSONObject info;
            String name;
            if (infoObject != null && (info = infoObject.optJSONObject("info")) != null) {
                name = info.optString("name");
            } else {
                name = null;
            }
            // A missing name becomes empty, which then keeps the previous title.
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
            if (cover == null) {
                cover = "";
            }

            // An empty cover keeps the previous default cover.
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

                    // Skipped when the activity is closing or now shows another content. The list
                    // was fetched off the main thread and may arrive late.
                    if (!playerActivity.isFinishing() && channelId == playerActivity.contentId) {
                        LinearLayout linearLayout = new LinearLayout(playerActivity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                        // An empty guide still opens the dialog, with a notice and the channel
                        // image if one is cached.
                        if (epgList.isEmpty()) {
                            linearLayout.addView(ViewFactory.createStyledText(playerActivity,
                                    "Este canal n\u00e3o tem programa\u00e7\u00e3o no guia.", 15.0F,
                                    ThemeManager.colorTextMuted, false, 0, 48));
                        }

                        CacheEntry cacheEntry = EpgCache.getEntry(channelId);
                        String icon = cacheEntry != null ? cacheEntry.icon : null;
                        if (icon == null) {
                            icon = "";
                        }

                        ImageView imageView;
                        // The header image appears only when the cache holds a non-empty icon.
                        // Otherwise the dialog gets a null image.
                        if (icon.length() > 0) {
                            imageView = new ImageView(playerActivity);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            String channelName;
                            // Falls back to the content title when the channel or its name is
                            // missing.
                            if (channel == null || (channelName = channel.name) == null) {
                                channelName = playerActivity.contentTitle;
                            }
                            imageView.setBackground(SessionUtils.C(channelName,
                                    LayoutUtils.dp(imageView, ThemeManager.cornerRadius)));
                            LayoutUtils.clipToRadius(imageView, LayoutUtils.dp(imageView, ThemeManager.cornerRadius));
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(-1,
                                    LayoutUtils.dp(imageView, Integer.valueOf(150))));
                            ImageCache.loadImage(imageView, icon, LayoutUtils.dp(imageView, 400), null, 24);
                        } else {
                            imageView = null;
                        }

                        for (EpgProgramme programInfo : (List<EpgProgramme>) epgList) {
                            boolean active = programInfo.isActive();
                            LinearLayout linearLayout2 = new LinearLayout(playerActivity);
                            linearLayout2.setOrientation(LinearLayout.VERTICAL);
                            linearLayout2.setPadding(LayoutUtils.dp(linearLayout2, 14), LayoutUtils.dp(linearLayout2, 10),
                                    LayoutUtils.dp(linearLayout2, 14), LayoutUtils.dp(linearLayout2, 10));

                            int color;
                            float alpha;
                            // The running program is tinted primary at 16% alpha. The others get
                            // text color at 5%.
                            if (active) {
                                color = ThemeManager.colorPrimary;
                                alpha = 0.16F;
                            } else {
                                color = ThemeManager.colorText;
                                alpha = 0.05F;
                            }
                            int background = ThemeManager.withAlpha(alpha, color);
                            linearLayout2.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(linearLayout2, 10), background, 0, 0));

                            String prefix = active ? "AGORA  \u00b7  " : "";
                            String time = prefix + EpgCache.formatTime(programInfo.start) + " \u2013 " + EpgCache.formatTime(programInfo.end);
                            int timeColor = active ? ThemeManager.colorPrimary : ThemeManager.colorTextMuted;
                            linearLayout2.addView(ViewFactory.createStyledText(playerActivity, time, 12.0F, timeColor, true, 0, 32));
                            TextView textView = ViewFactory.createTextView(playerActivity, programInfo.title, 15.0F, ThemeManager.colorText, true, 2);
                            LinearLayout.LayoutParams layoutParams = LayoutUtils.linearParams(-1, -2);
                            LayoutUtils.setMargins(layoutParams, 0, LayoutUtils.dp(linearLayout2, 3), 0, 0);
                            linearLayout2.addView(textView, layoutParams);

                            // description is read without a null check, so every program must
                            // carry a non-null one.
                            if (programInfo.description.length() > 0) {
                            TextView descriptionView = ViewFactory.createStyledText(playerActivity, programInfo.description,
                                    12.5F, ThemeManager.colorTextMuted, false, 3, 16);
                            LinearLayout.LayoutParams descriptionParams = LayoutUtils.linearParams(-1, -2);
                            LayoutUtils.setMargins(descriptionParams, 0, LayoutUtils.dp(linearLayout2, 4), 0, 0);
                            linearLayout2.addView(descriptionView, descriptionParams);
                        }

                            if (active) {
                            ProgressBar bar = new ProgressBar(playerActivity, null, android.R.attr.progressBarStyleHorizontal);
                            bar.setMax(1000);
                            // The bar runs 0..1000, so progress() is scaled by 1000 and truncated;
                            // 0.375 gives 375.
                            bar.setProgress((int) (programInfo.progress() * 1000));
                            Drawable progressDrawable = bar.getProgressDrawable();
                            if (progressDrawable != null) {
                                progressDrawable.setTint(ThemeManager.colorPrimary);
                            }
                            LinearLayout.LayoutParams barParams = LayoutUtils.linearParams(-1, LayoutUtils.dp(linearLayout2, 4));
                            LayoutUtils.setMargins(barParams, 0, LayoutUtils.dp(linearLayout2, 8), 0, 0);
                            linearLayout2.addView(bar, barParams);
                        }

                            LinearLayout.LayoutParams rowParams = LayoutUtils.linearParams(-1, -2);
                            LayoutUtils.setMargins(rowParams, 0, 0, 0, LayoutUtils.dp(playerActivity, 8));
                            linearLayout.addView(linearLayout2, rowParams);
                    }

                            String channelName;
                            // The same fallback as for the image: channel name, else the content
                            // title.
                            if (channel == null || (channelName = channel.name) == null) {
                                channelName = playerActivity.contentTitle;
                            }
                            String h2 = "Programa\u00e7\u00e3o \u00b7 " + channelName;
                            ActionTask closeAction = new ActionTask(11);
                            ViewFactory.showOptionsDialog(playerActivity, h2, "",
                                    ParentalUtils.listOf(new Pair<String, Function0<Unit>>("Fechar", closeAction)), linearLayout, imageView);

                    }
                    return Unit.INSTANCE;
                }

                }
    } catch (Throwable throwable) {
        // Every Throwable, checked or not, leaves unchanged.
        throw rethrow(throwable);
    }
                }

    // Repassa exceções verificadas (como JSONException) sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
                }
