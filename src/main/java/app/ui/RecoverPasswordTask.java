/*
 * Packs several unrelated pieces of deferred work into one Function0. kind picks the branch that
 * invoke runs, and first, second and third hold captured values whose types depend on kind. The
 * branches fill the details screen from a fetched response, handle a password recovery reply, log
 * in and route to the next screen, open a live channel, load a catalogue, check a PIN, fetch and
 * cache VOD info, or send a request and open a URL. Branch 2 ends by posting a kind 3 task to the
 * main thread; branches 5 and 7 likewise post follow-up actions there. The typed constructors fix
 * kinds 8, 4 and 1, while the four-argument one accepts any kind.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolix.app.BloqueioActivity;
import com.dalvolix.app.DetalheActivity;
import com.dalvolix.app.LoginActivity;
import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PerfilActivity;
import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.text.StringsKt;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import app.util.LayoutUtils;

import app.parental.ParentalUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecoverPasswordTask implements Function0 {
    /**
     * Picks the branch in invoke; 8 and any value outside 0–7 run the default branch.
     */
    public final int kind;
    /**
     * invoke casts first, second and third to the types its branch expects, so a payload that does
     * not match the kind throws ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Builds kind 8: the default branch sends request in the background and opens url from the
     * home view's activity.
     */
    public RecoverPasswordTask(HomeView homeView, String url, JSONObject request) {
        this.kind = 8;
        this.first = homeView;
        this.second = url;
        this.third = request;
    }

    @Override
    public final Object invoke() {
        JSONObject info;
        Object obj = this.first;
        Object obj2 = this.second;
        // Scratch string used as a fallback by several branches; it starts empty, so "no value
        // found" shows up as length 0.
        String str = "";
        Object obj3 = this.third;
        // kind selects which captured action runs
        switch (this.kind) {
            case 0:
                // Kind 0 fills the details screen: first is the DetalheActivity, third the details
                // response (possibly null) and second the episode list.
                DetalheActivity detalheActivity = (DetalheActivity) obj;
                View loading = detalheActivity.loadingIndicator;
                if (loading == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("carregando");
                    throw null;
                }
                // Hides the loading view before any content is drawn.
                loading.setVisibility(View.GONE);
                // Response and episodes are stored on the activity first; later steps here read
                // details and episodes back from it.
                detalheActivity.details = (JSONObject) obj3;
                detalheActivity.episodes = (List) obj2;
                JSONObject response = (JSONObject) obj3;
                // A null response, or one without info, leaves an empty info object, so every
                // optString below yields empty text instead of failing.
                if (response == null || (info = response.optJSONObject("info")) == null) {
                    info = new JSONObject();
                }
                if (Intrinsics.areEqual(detalheActivity.contentType, "vod")) {
                    JSONObject details = detalheActivity.details;
                    if (details != null) {
                        JSONObject movieData = details.optJSONObject("movie_data");
                        if (movieData != null) {
                            // For vod, a non-empty container_extension replaces the activity's
                            // extension; an empty one keeps the current value.
                            String extension = movieData.optString("container_extension");
                            if (extension != null) {
                                if (extension.length() <= 0) {
                                    extension = null;
                                }
                                if (extension != null) {
                                    detalheActivity.extension = extension;
                                }
                            }
                        }
                    }
                }
                // Year is the first four characters of releasedate, or of releaseDate when the
                // first is empty; with neither, it comes from extractYear on the title.
                String releaseDate = info.optString("releasedate");
                if (releaseDate.length() == 0) {
                    releaseDate = info.optString("releaseDate");
                }
                Intrinsics.checkNotNullExpressionValue(releaseDate, "ifEmpty(...)");
                String year = StringsKt.take(releaseDate, 4);
                if (year.length() == 0) {
                    String serverUrl = CatalogRepository.baseUrl;
                    year = CatalogRepository.extractYear(detalheActivity.title);
                }
                // Duration is shown only for vod, and only when it is non-empty and not 00:00:00.
                String duration = info.optString("duration");
                if (Intrinsics.areEqual(detalheActivity.contentType, "vod")) {
                    Intrinsics.checkNotNull(duration);
                    if (duration.length() <= 0 || duration.equals("00:00:00")) {
                        duration = null;
                    }
                } else {
                    duration = null;
                }
                if (duration != null) {
                    // Pieces that are not integers are dropped. With exactly three numbers the
                    // text becomes hours and minutes: 01:45:00 gives 1h 45min and 00:50:00 gives
                    // 50min, with seconds ignored. Any other count keeps the raw text.
                    List<String> durationParts = StringsKt.split(duration, new String[]{":"}, false, 0);
                    ArrayList durationNumbers = new ArrayList();
                    for (String piece : durationParts) {
                        Integer part = StringsKt.toIntOrNull(piece);
                        if (part != null) {
                            durationNumbers.add(part);
                        }
                    }
                    if (durationNumbers.size() == 3) {
                        StringBuilder sb = new StringBuilder();
                        if (((Number) durationNumbers.get(0)).intValue() <= 0) {
                            duration = "";
                        } else {
                            sb.append(durationNumbers.get(0));
                            sb.append("h ");
                            duration = sb.toString();
                        }
                        duration = duration + durationNumbers.get(1) + "min";
                    }
                } else {
                    duration = null;
                }
                if (duration == null) {
                    duration = "";
                }
                String ratingText = info.optString("rating");
                Intrinsics.checkNotNullExpressionValue(ratingText, "optString(...)");
                Double rating = StringsKt.toDoubleOrNull(ratingText);
                // A rating appears only when it parses to a number above zero, as a star with one
                // decimal; a locale comma becomes a dot, so 7.84 shows ★ 7.8.
                String ratingLabel = rating != null ? (rating.doubleValue() > 0.0d ? 1 : (rating.doubleValue() == 0.0d ? 0 : -1)) > 0 ? String.format("★ %.1f", Arrays.copyOf(new Object[]{rating}, 1)).replace(',', '.') : null : null;
                if (ratingLabel == null) {
                    ratingLabel = "";
                }
                String rawGenres = info.optString("genre");
                Intrinsics.checkNotNullExpressionValue(rawGenres, "optString(...)");
                // Genres are split on commas, trimmed, emptied of blanks and cut to the first two,
                // so "Drama, , Crime, War" gives "Drama, Crime".
                List<String> genres = StringsKt.split(rawGenres, new String[]{","}, false, 0);
                ArrayList trimmedGenres = new ArrayList(genres.size());
                for (String genre : genres) {
                    trimmedGenres.add(StringsKt.trim(genre).toString());
                }
                ArrayList genreList = new ArrayList();
                for (Object genre : trimmedGenres) {
                    if (((String) genre).length() > 0) {
                        genreList.add(genre);
                    }
                }
                String genreText = CollectionsKt.joinToString(CollectionsKt.take(genreList, 2), ", ", "", "", -1, "...", null);
                List<Episode> allEpisodes = detalheActivity.episodes;
                ArrayList episodeSeasons = new ArrayList(allEpisodes.size());
                Iterator<Episode> it = allEpisodes.iterator();
                while (it.hasNext()) {
                    episodeSeasons.add(Integer.valueOf(it.next().season));
                }
                // Distinct season numbers in first-seen episode order; they drive the season count
                // label and the season selection below.
                List seasons = CollectionsKt.distinct(episodeSeasons);
                TextView metaView = detalheActivity.metaLabel;
                if (metaView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("meta");
                    throw null;
                }
                // Meta line: type label, year, duration, a series season count such as "3
                // temporadas" (singular for one), rating and genres. Empty parts are dropped
                // before joining with a middle dot.
                List metaParts = CollectionsKt.listOf(new String[]{Intrinsics.areEqual(detalheActivity.contentType, "vod") ? "Filme" : "Série", year, duration, Intrinsics.areEqual(detalheActivity.contentType, "series") && !seasons.isEmpty() ? seasons.size() + " temporada" + (seasons.size() > 1 ? "s" : "") : "", ratingLabel, genreText});
                ArrayList shownList = new ArrayList();
                for (Object part : metaParts) {
                    if (((String) part).length() > 0) {
                        shownList.add(part);
                    }
                }
                metaView.setText(CollectionsKt.joinToString(shownList, "  ·  ", "", "", -1, "...", null));
                TextView synopsisView = detalheActivity.synopsisView;
                if (synopsisView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sinopse");
                    throw null;
                }
                // Synopsis comes from plot, falling back to description when plot is empty.
                String synopsis = info.optString("plot");
                if (synopsis.length() == 0) {
                    synopsis = info.optString("description");
                }
                synopsisView.setText(synopsis);
                ViewGroup extras = detalheActivity.extraContainer;
                if (extras == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ficha");
                    throw null;
                }
                // Earlier rows are cleared so a repeated call does not stack duplicate rows.
                extras.removeAllViews();
                // The genre row uses the full genre text, not the two-genre form built for the
                // meta line.
                String allGenres = info.optString("genre");
                Intrinsics.checkNotNullExpressionValue(allGenres, "optString(...)");
                // Each row is added only when createInfoSection returns one, at full width with an 18
                // dp top margin.
                LinearLayout genreRow = detalheActivity.createInfoSection("Gênero", allGenres);
                if (genreRow != null) {
                    ViewGroup genreParent = detalheActivity.extraContainer;
                    if (genreParent == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ficha");
                        throw null;
                    }
                    LinearLayout.LayoutParams genreParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LayoutUtils.setMargins(genreParams, 0, LayoutUtils.dp(detalheActivity, 18), 0, 0);
                    genreParent.addView(genreRow, genreParams);
                }
                String cast = info.optString("cast");
                Intrinsics.checkNotNullExpressionValue(cast, "optString(...)");
                LinearLayout castRow = detalheActivity.createInfoSection("Elenco", cast);
                if (castRow != null) {
                    ViewGroup castParent = detalheActivity.extraContainer;
                    if (castParent == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ficha");
                        throw null;
                    }
                    LinearLayout.LayoutParams castParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LayoutUtils.setMargins(castParams, 0, LayoutUtils.dp(detalheActivity, 18), 0, 0);
                    castParent.addView(castRow, castParams);
                }
                String director = info.optString("director");
                Intrinsics.checkNotNullExpressionValue(director, "optString(...)");
                LinearLayout directorRow = detalheActivity.createInfoSection("Direção", director);
                if (directorRow != null) {
                    ViewGroup directorParent = detalheActivity.extraContainer;
                    if (directorParent == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ficha");
                        throw null;
                    }
                    LinearLayout.LayoutParams directorParams = LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LayoutUtils.setMargins(directorParams, 0, LayoutUtils.dp(detalheActivity, 18), 0, 0);
                    directorParent.addView(directorRow, directorParams);
                }
                // Backdrop source: the first backdrop_path entry, else movie_image, else cover.
                JSONArray backdrops = info.optJSONArray("backdrop_path");
                if (backdrops != null && backdrops.length() > 0) {
                    str = backdrops.optString(0);
                }
                if (str.length() == 0) {
                    str = info.optString("movie_image");
                    if (str.length() == 0) {
                        str = info.optString("cover");
                    }
                }
                // The backdrop loads only on TV or large screens, and only for a value starting
                // with http, at no more than 1600 px wide.
                if (detalheActivity.isTv() || ViewFactory.isLargeScreen(detalheActivity)) {
                    Intrinsics.checkNotNull(str);
                    if (str.startsWith("http")) {
                        ExecutorService executorService = ImageCache.executor;
                        ImageView backdropView = detalheActivity.backdropView;
                        if (backdropView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("fundo");
                            throw null;
                        }
                        ImageCache.loadImage(backdropView, str, Math.min(detalheActivity.getResources().getDisplayMetrics().widthPixels, 1600), new DetailFadeHandler(detalheActivity, 0), 8);
                    }
                }
                // When no poster URL is set yet, it is taken from cover, or movie_image if cover
                // is empty, then loaded at 190 dp.
                if (detalheActivity.posterUrl.length() == 0) {
                    String poster = info.optString("cover");
                    if (poster.length() == 0) {
                        poster = info.optString("movie_image");
                    }
                    detalheActivity.posterUrl = poster;
                    ExecutorService executorService2 = ImageCache.executor;
                    ImageView posterView = detalheActivity.posterView;
                    if (posterView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("poster");
                        throw null;
                    }
                    ImageCache.loadImage(posterView, detalheActivity.posterUrl, LayoutUtils.dp(detalheActivity, 190), null, 24);
                }
                // For series, the episodes, content id, cleaned title and poster URL are stored in
                // EpisodeParser's static fields before seasons and episodes render.
                if (Intrinsics.areEqual(detalheActivity.contentType, "series")) {
                    List episodeList = EpisodeParser.episodeList;
                    List<Episode> seriesEpisodes = detalheActivity.episodes;
                    Intrinsics.checkNotNullParameter(seriesEpisodes, "<set-?>");
                    EpisodeParser.seriesList = seriesEpisodes;
                    EpisodeParser.pageCount = detalheActivity.contentId;
                    String serverUrl2 = CatalogRepository.baseUrl;
                    EpisodeParser.defaultTitle = CatalogRepository.cleanTitle(detalheActivity.title);
                    String posterUrl = detalheActivity.posterUrl;
                    Intrinsics.checkNotNullParameter(posterUrl, "<set-?>");
                    EpisodeParser.defaultSerie = posterUrl;
                    JSONObject latestEpisode = ViewFactory.findLatestEpisode(detalheActivity.contentId);
                    // Resume the last watched season when it still exists, else the first one
                    Integer savedSeason = null;
                    if (latestEpisode != null) {
                        int lastSeason = latestEpisode.optInt("temporada");
                        // optInt yields 0 when temporada is missing, which matches only if a
                        // season 0 exists.
                        if (seasons.contains(lastSeason)) {
                            savedSeason = lastSeason;
                        }
                    }
                    if (savedSeason != null) {
                        detalheActivity.selectedSeason = savedSeason;
                    } else {
                        Integer firstSeason = (Integer) CollectionsKt.firstOrNull(seasons);
                        // With no episodes at all, season 1 is selected.
                        detalheActivity.selectedSeason = firstSeason != null ? firstSeason.intValue() : 1;
                    }
                    detalheActivity.renderSeasons(seasons);
                    detalheActivity.renderEpisodes();
                }
                // The actions area renders for every content type, after any season and episode
                // rendering.
                detalheActivity.renderActions();
                return Unit.INSTANCE;
            // Handles the password recovery response. On "ok" it asks for confirmation before
            // sending, passing second on to LoginAction.
            case 1:
                int loginStability = LoginActivity.stability;
                JSONObject recoveryResponse = (JSONObject) obj3;
                LoginActivity loginActivity = (LoginActivity) obj;
                if (recoveryResponse != null && recoveryResponse.optBoolean("ok")) {
                    // Destinations are joined with " e ", so two entries a and b read "a e b"; a
                    // missing array gives an empty list in the text.
                    JSONArray destinations = recoveryResponse.optJSONArray("destinos");
                    StringBuilder destinationText = new StringBuilder();
                    if (destinations != null) {
                        int length = destinations.length();
                        for (int i = 0; i < length; i++) {
                            if (i > 0) {
                                destinationText.append(" e ");
                            }
                            destinationText.append(destinations.optString(i));
                        }
                    }
                    ViewFactory viewFactory = ViewFactory.defaultInstance;
                    String confirmText = "Vamos enviar para: " + destinationText;
                    Pair confirmButton = new Pair("Confirmar", new LoginAction(loginActivity, (String) obj2));
                    // Cancel uses ActionTask(4) as its action.
                    Pair cancelButton = new Pair("Cancelar", new ActionTask(4));
                    ViewFactory.showOptionsDialog(loginActivity, "Confirmar envio", confirmText, (List) CollectionsKt.listOf(new Pair[]{confirmButton, cancelButton}), null, null, true);
                } else {
                    // On failure the toast shows the response's msg; a null response, or a null or
                    // empty msg, shows the fixed fallback text.
                    String msg = recoveryResponse != null ? recoveryResponse.optString("msg") : null;
                    if (msg != null) {
                        str = msg;
                    }
                    if (str.length() == 0) {
                        str = "Não consegui agora.";
                    }
                    Intrinsics.checkNotNullParameter(loginActivity, "ctx");
                    Toast.makeText(loginActivity, str, Toast.LENGTH_LONG).show();
                }
                return Unit.INSTANCE;
            case 2:
                // Kind 2 logs in: first is the user name, third the password and second the
                // LoginActivity. It makes the network calls here and hands the outcome to a kind 3
                // task on the main thread.
                String str6 = (String) obj;
                String str7 = (String) obj3;
                LoginActivity loginActivity2 = (LoginActivity) obj2;
                int loginStability2 = LoginActivity.stability;
                AppConfig appConfig = AppConfig.INSTANCE;
                // With no DNS URLs loaded, the config is fetched and applied first, so findServer
                // has a list to try.
                if (AppConfig.getDnsUrls().isEmpty()) {
                    JSONObject fetchConfig = AppConfig.fetchConfig(12000);
                    if (fetchConfig != null) {
                        SyncManager syncManager = SyncManager.INSTANCE;
                        SyncManager.applySettings(fetchConfig);
                    }
                }
                String serverUrl3 = CatalogRepository.baseUrl;
                ParamSet loginResult = CatalogRepository.findServer(AppConfig.getDnsUrls(), str6, str7);
                Ref.BooleanRef blocked = new Ref.BooleanRef();
                // On success the credentials and the server base are saved, remember-password is
                // set, the repository credentials are updated, the device is registered, and
                // continue-watching is synced.
                if (loginResult.enabled) {
                    ViewFactory.saveString("usuario", str6);
                    ViewFactory.saveString("senha", str7);
                    String server = loginResult.base;
                    Intrinsics.checkNotNullParameter(server, "v");
                    ViewFactory.saveString("dns", server);
                    ViewFactory.setRememberPassword(true);
                    CatalogRepository.setCredentials(loginResult.base, str6, str7);
                    JSONObject account = AppConfig.registerDevice();
                    if (account != null) {
                        SyncManager syncManager2 = SyncManager.INSTANCE;
                        SyncManager.applySettings(account);
                    }
                    ViewFactory.syncContinueWatching();
                } else {
                    int status = loginResult.value;
                    // The server rejected the login but may still report the account as blocked
                    if (status == 2 || status == 1) {
                        // For status 1 or 2, the first DNS URL is used as the server; with no
                        // URLs, str stays empty and nothing is saved.
                        String firstDns = (String) CollectionsKt.firstOrNull(AppConfig.getDnsUrls());
                        if (firstDns != null) {
                            str = firstDns;
                        }
                        if (str.length() > 0) {
                            ViewFactory.saveString("usuario", str6);
                            ViewFactory.saveString("senha", str7);
                            ViewFactory.saveString("dns", str);
                            ViewFactory.setRememberPassword(true);
                            JSONObject account2 = AppConfig.registerDevice();
                            // The user counts as blocked only when registration returns a conta
                            // object. The message is the result label for status 2 and a fixed
                            // text for status 1.
                            if (account2 != null && account2.optJSONObject("conta") != null) {
                                SyncManager syncManager3 = SyncManager.INSTANCE;
                                SyncManager.applySettings(account2);
                                CatalogRepository.setCredentials(str, str6, str7);
                                String message;
                                if (loginResult.value == 2) {
                                    message = loginResult.label;
                                } else {
                                    message = "Seu acesso está bloqueado no servidor.";
                                }
                                Intrinsics.checkNotNullParameter(message, "<set-?>");
                                ParentalUtils.blockMessage = message;
                                blocked.element = true;
                            } else {
                                // Otherwise the saved login, server, favourites and progress are
                                // removed and remember-password is turned off.
                                SharedPreferences prefs = ViewFactory.prefs;
                                if (prefs == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("p");
                                    throw null;
                                }
                                prefs.edit().remove("usuario").remove("senha").remove("dns").remove("favoritos").remove("progresso").apply();
                                ViewFactory.setRememberPassword(false);
                            }
                        }
                    }
                }
                HttpHelper httpHelper = HttpHelper.INSTANCE;
                // The four-argument constructor puts the activity in first, the blocked flag in
                // third and the login result in second, as kind 3 expects.
                HttpHelper.runOnMainThread(new RecoverPasswordTask(loginActivity2, blocked, loginResult, 3));
                return Unit.INSTANCE;
            case 3:
                LoginActivity loginActivity3 = (LoginActivity) obj;
                // Kind 3 runs on the main thread: it clears the submitting flag, re-enables the
                // login button and routes by outcome.
                loginActivity3.submitting = false;
                View view2 = loginActivity3.entrar;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("entrar");
                    throw null;
                }
                view2.setEnabled(true);
                // Blocked takes priority over the login result: profile 0 is stored and the
                // blocked screen replaces the login screen.
                if (((Ref.BooleanRef) obj3).element) {
                    String valueOf = String.valueOf(0);
                    SharedPreferences sharedPreferences = ViewFactory.prefs;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("p");
                        throw null;
                    }
                    sharedPreferences.edit().putString("perfil", valueOf).apply();
                    Intent addFlags = new Intent(loginActivity3, (Class<?>) BloqueioActivity.class).addFlags(268468224);
                    loginActivity3.startActivity(addFlags);
                    loginActivity3.finish();
                } else if (!((ParamSet) obj2).enabled) {
                    loginActivity3.showMessage(((ParamSet) obj2).label);
                } else {
                    // A successful login stores profile 0 and moves on to the profile screen.
                    String valueOf2 = String.valueOf(0);
                    SharedPreferences sharedPreferences2 = ViewFactory.prefs;
                    if (sharedPreferences2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("p");
                        throw null;
                    }
                    sharedPreferences2.edit().putString("perfil", valueOf2).apply();
                    loginActivity3.startActivity(new Intent(loginActivity3, (Class<?>) PerfilActivity.class));
                    loginActivity3.finish();
                }
                return Unit.INSTANCE;
            case 4:
                int mainStability = MainActivity.stability;
                // Kind 4 opens a live channel. The playlist is stored in EpisodeParser.episodeList
                // before PlayerActivity starts, with type live and the channel's id, name and
                // cover as extras.
                List episodeList2 = EpisodeParser.episodeList;
                List playlist = (List) obj2;
                Intrinsics.checkNotNullParameter(playlist, "<set-?>");
                EpisodeParser.episodeList = playlist;
                Intent intent = new Intent((MainActivity) obj, (Class<?>) PlayerActivity.class);
                intent.putExtra("tipo", "live");
                MediaItem channelInfo = (MediaItem) obj3;
                intent.putExtra("id", channelInfo.id);
                intent.putExtra("titulo", channelInfo.name);
                intent.putExtra("capa", channelInfo.cover);
                ((MainActivity) obj).startActivity(intent);
                return Unit.INSTANCE;
            case 5:
                int mainStability2 = MainActivity.stability;
                String serverUrl4 = CatalogRepository.baseUrl;
                // Kind 5 loads the catalogue for the key in third, then hands it to the callback
                // in second through a main-thread action.
                String catalogKey = (String) obj3;
                MainActivity mainActivity = (MainActivity) obj;
                CategoryData catalog = CatalogRepository.loadCatalog(mainActivity, catalogKey, true);
                HttpHelper httpHelper2 = HttpHelper.INSTANCE;
                HttpHelper.runOnMainThread(new CatalogDeliveryAction(mainActivity, (Function1) obj2, catalog, 0));
                return Unit.INSTANCE;
            case 6:
                ViewFactory factory = ViewFactory.defaultInstance;
                // Kind 6 checks a PIN. The trimmed EditText text is hashed and compared with the
                // stored pin hash; on a match the Function0 in third runs, otherwise a toast
                // appears on the Activity in second.
                String enteredHash = factory.hashPin(StringsKt.trim(((EditText) obj).getText().toString()).toString());
                String storedHash = ViewFactory.getPrefString("pin");
                if (enteredHash.equals(storedHash)) {
                    ((Function0) obj3).invoke();
                } else {
                    Activity activity = (Activity) obj2;
                    Intrinsics.checkNotNullParameter(activity, "ctx");
                    Toast.makeText(activity, "Senha incorreta. Esqueceu? Fale com o suporte para apagar a senha.", Toast.LENGTH_LONG).show();
                }
                return Unit.INSTANCE;
            case 7:
                String serverUrl5 = CatalogRepository.baseUrl;
                MediaItem channel = (MediaItem) obj;
                // Kind 7 fetches VOD info for the channel id. A null result does nothing;
                // otherwise the info is cached in viewCache under the id before the Function2
                // callback is posted to the main thread.
                JSONObject vodInfo = CatalogRepository.getVodInfo(channel.id);
                if (vodInfo != null) {
                    HomeView homeView = (HomeView) obj3;
                    homeView.viewCache.put(channel.id, vodInfo);
                    HttpHelper httpHelper3 = HttpHelper.INSTANCE;
                    HttpHelper.runOnMainThread(new BackgroundTask((Function2) obj2, homeView, vodInfo, channel, 4));
                }
                return Unit.INSTANCE;
            default:
                HttpHelper httpHelper4 = HttpHelper.INSTANCE;
                // The request goes to the background while the URL opens at once; opening does not
                // wait for the request.
                HttpHelper.runInBackground(new ApiRequestTask((JSONObject) obj3, 2));
                ViewFactory.defaultInstance.openUrl(((HomeView) obj).activity, (String) obj2);
                return Unit.INSTANCE;
        }
    }

    /**
     * Argument order differs from field order: argument 2 is stored in third, argument 3 in second.
     */
    public RecoverPasswordTask(Object first, Object third, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    /**
     * Builds kind 4, which opens channel in the player with episodes as the playlist.
     */
    public RecoverPasswordTask(List episodes, MainActivity activity, MediaItem channel) {
        this.kind = 4;
        this.second = episodes;
        this.first = activity;
        this.third = channel;
    }

    /**
     * Builds kind 1, with third as the recovery response and second as the value handed to
     * LoginAction.
     */
    public RecoverPasswordTask(JSONObject response, LoginActivity activity, String login) {
        this.kind = 1;
        this.third = response;
        this.first = activity;
        this.second = login;
    }
}
