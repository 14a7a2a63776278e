/*
 * Keeps the live, vod and series catalogs in a static in-memory map, backed by one binary file per
 * account and type and by the network. loadCatalog holds a per-type lock while it tries memory,
 * then disk, then fetchCatalog. fetchCatalog asks the app's own catalog endpoint first and falls
 * back to the server's Xtream player_api. A fresh result is put in memory and written with
 * saveToDisk; when the fetch fails, any stale copy is returned instead. The static baseUrl,
 * username and password, set by setCredentials, feed every API URL, every stream URL and the cache
 * file name. findServer checks a login on several servers in parallel, and VOD and series details
 * pass through a small keyed cache.
 */
package app.ui;

import android.content.Context;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.HttpResult;
import app.parental.ParentalUtils;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/** Catálogo na RAM + cache binário em disco + rede, com seleção de servidor por prioridade/latência. */
public abstract class CatalogRepository {
    /**
     * Server root without a trailing slash, because setCredentials trims it; every URL builder
     * below uses it as the prefix. Volatile, so worker threads read the latest account.
     */
    public static volatile String baseUrl = "";
    public static volatile String username = "";
    public static volatile String password = "";
    /**
     * Maps a type string to its CategoryData. Every access in this class synchronizes on the map
     * itself, because HashMap gives no thread safety on its own.
     */
    public static final HashMap catalogs = new HashMap<>();
    /**
     * One monitor per type, created on demand by lockFor. Loads of different types can run in
     * parallel, while two loads of the same type wait for each other.
     */
    public static final HashMap locks = new HashMap<>();
    /**
     * Holds details JSON under the keys "v" plus a VOD id and "s" plus a series id, so the two id
     * spaces never collide. Every use in this class synchronizes on the cache object.
     */
    public static final LruJsonCache infoCache = new LruJsonCache(64, 0.75F, true);

    public static boolean isStale(String tipo) {
        // The configured hours, clamped to 1..48, become milliseconds. The default
        // of 6 hours gives 21,600,000 ms.
        long maxAge = ParentalUtils.clamp(AppConfig.config.optLong("catalogo_horas", 6L), 1L, 48L) * 3600000L;
        // Only the memory copy is checked. A catalog that exists only on disk counts as stale here
        // until something loads it.
        CategoryData data = memoryCatalog(tipo);
        if (data == null) {
            return true;
        }
        // The negation makes an age exactly equal to maxAge stale, which matches loadCatalog's
        // strict "<" test. A timestamp in the future gives a negative age and counts as fresh.
        return !(System.currentTimeMillis() - data.timestamp < maxAge);
    }

    /**
     * Returns the first parenthesised year from 1900 to 2099 without its parentheses, or "" when
     * there is none. For example, "Film (1999) [4K]" gives "1999".
     */
    public static String extractYear(String title) {
        Pattern pattern = Pattern.compile("\\((19|20)\\d{2}\\)");
        Matcher matcher = pattern.matcher(title);
        String year = null;
        MatchResult match;
        // find(0) searches from the start of the title, so only the first match is used.
        if (!matcher.find(0)) {
            match = null;
        } else {
            match = matcher.toMatchResult();
        }
        if (match != null) {
            String group = match.group();
            // Remove os parênteses das duas pontas
            char[] parens = {'(', ')'};
            int end = group.length() - 1;
            int start = 0;
            boolean startFound = false;
            // Trims parentheses from both ends at once: start moves right past leading parens,
            // then end moves left past trailing ones. Trace for "(1999)": '(' moves start to 1,
            // '1' ends the front scan, ')' moves end to 4, '9' stops the loop, and the substring
            // from 1 to 5 is "1999".
            while (start <= end) {
                char ch = group.charAt(!startFound ? start : end);
                int index = 0;
                while (true) {
                    // After checking both characters without a hit, index becomes -1, which means
                    // "not a parenthesis".
                    if (index >= 2) {
                        index = -1;
                        break;
                    }
                    if (ch == parens[index]) {
                        break;
                    }
                    index++;
                }
                boolean isParen = index >= 0;
                if (!startFound) {
                    if (!isParen) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else {
                    if (!isParen) {
                        break;
                    }
                    end--;
                }
            }
            year = group.subSequence(start, end + 1).toString();
        }
        return year == null ? "" : year;
    }

    /**
     * Builds the URL with the current static account, so a setCredentials call in between changes
     * the target.
     */
    public static String apiUrl(String query) {
        return buildApiUrl(baseUrl, username, password, query);
    }

    /**
     * The query is joined with '&' only when it is non-empty. An empty query, as taskValidateLogin
     * passes, ends the URL at the password, which is the bare login request of player_api.
     */
    public static String buildApiUrl(String server, String user, String pass, String query) {
        return server + "/player_api.php?username=" + HttpHelper.urlEncode(user) + "&password=" + HttpHelper.urlEncode(pass)
                + (query.length() > 0 ? "&".concat(query) : "");
    }

    /**
     * Names the file after the first 16 hex characters of an MD5 of "baseUrl|username", so each
     * server and user pair gets its own file per type, such as cat_<16 hex>_live.bin. The password
     * is not part of the key.
     */
    public static File cacheFile(Context context, String tipo) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = (baseUrl + "|" + username).getBytes(Charsets.UTF_8);
            byte[] digest = md5.digest(bytes);
            String key = StringsKt.take(ParentalUtils.toHex(digest), 16);
            return new File(context.getFilesDir(), "cat_" + key + "_" + tipo + ".bin");
        } catch (Throwable th) {
            // Any failure is rethrown unchanged through sneakyThrow instead of being wrapped.
            throw sneakyThrow(th);
        }
    }

    public static String decodeBase64(String text) {
        try {
            // Flag 0 is Base64.DEFAULT. Text that fails to decode is returned unchanged, so plain
            // EPG text passes through. The decoder skips characters outside Base64 (spaces,
            // accents, punctuation), so text holding any but line breaks is plain, not decoded.
            if (!text.matches("[A-Za-z0-9+/=\\r\\n]*")) return text;
            // Decoded bytes are read as UTF-8 and then trimmed. For example, "Hello world" holds a
            // space, so it is returned untouched before any decoding is tried.
            byte[] decoded = Base64.decode(text, 0);
            text = StringsKt.trim(new String(decoded, Charsets.UTF_8)).toString();
        } catch (Exception e) {
            // Texto que não é Base64 volta como veio
        }
        return text;
    }

    /**
     * Tries two sources. The app endpoint returns compact positional items, and its result is used
     * only when headers exist and it yields at least one item; otherwise the server's Xtream API
     * is asked for categories and then streams. Xtream HTTP errors throw IllegalStateException,
     * which reaches the caller unchecked.
     */
    public static CategoryData fetchCatalog(String tipo) throws IOException, IllegalAccessException, InvocationTargetException {
        try {
            // An empty header map skips the app endpoint entirely and goes straight to Xtream.
            Map headers = AppConfig.buildHeaders();
            CategoryData result = null;
            if (!headers.isEmpty()) {
                Regex adultRegex = AppConfig.getAdultPattern();
                HttpURLConnection connection;
                try {
                    // A failure to open the connection is swallowed, so the Xtream fallback still
                    // runs.
                    connection = HttpHelper.openConnection("https://api.example/appapi.php?a=catalogo&tipo=" + tipo, "GET", headers, 30000, null);
                } catch (Exception e) {
                    connection = null;
                }
                if (connection != null) {
                    try {
                        int responseCode = connection.getResponseCode();
                        if (200 <= responseCode && responseCode < 300) {
                            ArrayList categories = new ArrayList<>();
                            ArrayList items = new ArrayList<>();
                            // Defaults to the fetch time. The response's "em" field replaces it
                            // when present.
                            long timestamp = System.currentTimeMillis();
                            InputStream inputStream = HttpHelper.getResponseStream(connection);
                            // A 64 KiB buffer under a streaming JsonReader lets large catalogs be
                            // parsed without holding the whole body in memory.
                            InputStreamReader inputStreamReader = new InputStreamReader(new BufferedInputStream(inputStream, 65536), Charsets.UTF_8);
                            JsonReader jsonReader = new JsonReader(inputStreamReader);
                            boolean parsed = false;
                            boolean ok = false;
                            try {
                                // When the top level is not an object, parsed stays false and the
                                // response is discarded.
                                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                                    jsonReader.beginObject();
                                    while (jsonReader.hasNext()) {
                                        String key = jsonReader.nextName();
                                        if (key != null) {
                                            switch (key) {
                                                case "em":
                                                    // "em" is in seconds. For example, 1,000 becomes
                                                    // 1,000,000 ms, so freshness is measured from the
                                                    // server's stamp rather than from the local fetch
                                                    // time.
                                                    timestamp = jsonReader.nextLong() * 1000L;
                                                    continue;
                                                case "ok":
                                                    ok = jsonReader.nextBoolean();
                                                    continue;
                                                case "cats":
                                                    // "cats" is an array of small arrays, [id, name,
                                                    // ...]. Extra elements are skipped and missing ones
                                                    // become "".
                                                    jsonReader.beginArray();
                                                    while (jsonReader.hasNext()) {
                                                        jsonReader.beginArray();
                                                        String categoryId = jsonReader.hasNext() ? jsonReader.nextString() : "";
                                                        String categoryName = jsonReader.hasNext() ? jsonReader.nextString() : "";
                                                        while (jsonReader.hasNext()) {
                                                            jsonReader.skipValue();
                                                        }
                                                        jsonReader.endArray();
                                                        // A category counts as adult when the configured
                                                        // adult pattern occurs anywhere in its name.
                                                        boolean adult = adultRegex.containsMatchIn(categoryName);
                                                        categories.add(new CategoryItem(categoryId, categoryName, adult));
                                                    }
                                                    jsonReader.endArray();
                                                    continue;
                                                case "itens":
                                                    jsonReader.beginArray();
                                                    while (jsonReader.hasNext()) {
                                                        items.add(readCompactItem(jsonReader, tipo));
                                                    }
                                                    jsonReader.endArray();
                                                    continue;
                                            }
                                        }
                                        // Reached only for keys that are null or unknown, because
                                        // every handled case ends with continue.
                                        jsonReader.skipValue();
                                    }
                                    jsonReader.endObject();
                                    parsed = true;
                                }
                            } catch (Throwable th) {
                                // The reader is passed to closeFinally with the failure before
                                // rethrowing. The outer catch then turns any error into a null
                                // result.
                                ParentalUtils.closeFinally(jsonReader, th);
                                throw th;
                            }
                            ParentalUtils.closeFinally(jsonReader, null);
                            // The response is accepted only when the whole object was read and
                            // "ok" was true. A missing "ok" leaves ok false and rejects it.
                            if (parsed && ok) {
                                // Only live lists with two or more items are sorted. This path
                                // uses comparator mode 7, while the Xtream path uses 8.
                                if (tipo.equals("live") && items.size() > 1) {
                                    CollectionsKt.sortWith(items, new SortComparator(7));
                                }
                                result = new CategoryData(tipo, categories, items, timestamp);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or IO error leaves result null, so the Xtream path takes over.
                        result = null;
                    } finally {
                        // Runs after success and after failure alike, so the app endpoint's
                        // connection is released before the fallback opens new ones.
                        connection.disconnect();
                    }
                }
            }
            // An empty item list also falls through to Xtream, even when "ok" was true.
            if (result != null && !result.items.isEmpty()) {
                return result;
            }
            // Sem catálogo do app: busca direto na API Xtream do servidor
            String categoriesAction = tipo.equals("live") ? "get_live_categories" : tipo.equals("vod") ? "get_vod_categories" : "get_series_categories";
            String streamsAction = tipo.equals("live") ? "get_live_streams" : tipo.equals("vod") ? "get_vod_streams" : "get_series";
            Regex adultRegex = AppConfig.getAdultPattern();
            // 20 s timeout. A non-2xx status aborts the whole fetch; the cache fallback is left to
            // loadCatalog.
            HttpResult response = HttpHelper.get(apiUrl("action=".concat(categoriesAction)), null, 20000);
            int code = response.code;
            if (200 > code || code >= 300) {
                throw new IllegalStateException("HTTP " + code);
            }
            JSONArray categoryArray;
            try {
                // A body that is not a JSON array yields no categories, but the streams are still
                // fetched.
                categoryArray = new JSONArray(response.body);
            } catch (Exception e) {
                categoryArray = new JSONArray();
            }
            ArrayList categories = new ArrayList<>();
            int length = categoryArray.length();
            for (int i = 0; i < length; i++) {
                // Non-object entries are skipped, not failed.
                JSONObject category = categoryArray.optJSONObject(i);
                if (category != null) {
                    String categoryName = category.optString("category_name");
                    String categoryId = category.optString("category_id");
                    boolean adult = adultRegex.containsMatchIn(categoryName);
                    categories.add(new CategoryItem(categoryId, categoryName, adult));
                }
            }
            ArrayList items = new ArrayList<>();
            // Streams are read through a streaming reader with a 30 s timeout and no extra
            // headers, because this list can be large.
            HttpURLConnection connection = HttpHelper.openConnection(apiUrl("action=".concat(streamsAction)), "GET", MapsKt.emptyMap(), 30000, null);
            JsonReader jsonReader;
            try {
                int responseCode = connection.getResponseCode();
                if (200 > responseCode || responseCode >= 300) {
                    // The status is read again only to build the message.
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                }
                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(new BufferedInputStream(inputStream, 65536), Charsets.UTF_8);
                jsonReader = new JsonReader(inputStreamReader);
            } catch (Throwable th) {
                // No reader exists yet at this point, so only the connection is released before
                // rethrowing.
                connection.disconnect();
                throw th;
            }
            boolean isArray;
            CategoryData notArrayResult = null;
            try {
                // A body that is not an array returns categories with no items and the current
                // time; nothing in it is read.
                isArray = jsonReader.peek() == JsonToken.BEGIN_ARRAY;
                if (isArray) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                            jsonReader.skipValue();
                            continue;
                        }
                        // Collects only the keys listed below, each stored as a string.
                        HashMap map = new HashMap<>(16);
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String key = jsonReader.nextName();
                            if (key != null) {
                                switch (key) {
                                    case "container_extension":
                                    case "tmdb_id":
                                    case "rating":
                                    case "series_id":
                                    case "stream_id":
                                    case "last_modified":
                                    case "num":
                                    case "name":
                                    case "tmdb":
                                    case "added":
                                    case "cover":
                                    case "title":
                                    case "rating_5based":
                                    case "category_id":
                                    case "epg_channel_id":
                                    case "stream_icon":
                                        // Coerces each value to text: null becomes "", a boolean
                                        // becomes "true" or "false", a string or number becomes
                                        // its text, and an object or array is skipped and stored
                                        // as "".
                                        JsonToken token = jsonReader.peek();
                                        String value;
                                        if (token == JsonToken.NULL) {
                                            jsonReader.nextNull();
                                            value = "";
                                        } else if (token == JsonToken.BOOLEAN) {
                                            value = String.valueOf(jsonReader.nextBoolean());
                                        } else if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                                            value = jsonReader.nextString();
                                        } else {
                                            jsonReader.skipValue();
                                            value = "";
                                        }
                                        map.put(key, value);
                                        continue;
                                }
                            }
                            jsonReader.skipValue();
                        }
                        jsonReader.endObject();
                        // Series items are identified by series_id and all other items by
                        // stream_id.
                        String idText = (String) (tipo.equals("series") ? map.get("series_id") : map.get("stream_id"));
                        // Items without an id, or whose id toIntOrNull turns into null, are dropped. The
                        // compact path keeps them with id 0.
                        if (idText != null) {
                            // toIntOrNull rejects decimals and values beyond int range. For
                            // example, "12.0" is dropped here, while the compact path would turn
                            // it into 12.
                            Integer parsedId = StringsKt.toIntOrNull(idText);
                            if (parsedId != null) {
                                int id = parsedId;
                                // Uses "name", falls back to "title", then to "".
                                String rawName = (String) map.get("name");
                                if (rawName == null) {
                                    rawName = (String) map.get("title");
                                }
                                if (rawName == null) {
                                    rawName = "";
                                }
                                String name = StringsKt.trim(rawName).toString();
                                // Series take their picture from "cover"; live and vod take it
                                // from "stream_icon".
                                String rawIcon = (String) (tipo.equals("series") ? map.get("cover") : map.get("stream_icon"));
                                if (rawIcon == null) {
                                    rawIcon = "";
                                }
                                String icon = StringsKt.trim(rawIcon).toString();
                                String categoryId = (String) map.get("category_id");
                                if (categoryId == null) {
                                    categoryId = "";
                                }
                                String rating = (String) map.get("rating");
                                String rating5Based = (String) map.get("rating_5based");
                                // A nota de 5 pontos vale em dobro quando falta a de 10
                                Double score = null;
                                // A 10-point "rating" wins when it parses. If it is missing or not
                                // a number, a "rating_5based" of "4" gives 8.0.
                                if (rating != null) {
                                    score = StringsKt.toDoubleOrNull(rating);
                                }
                                if (score == null && rating5Based != null) {
                                    Double fiveBased = StringsKt.toDoubleOrNull(rating5Based);
                                    if (fiveBased != null) {
                                        score = fiveBased * 2;
                                    }
                                }
                                String ratingText;
                                // Scores of zero or below mean "no rating" and become "".
                                if (score == null || score <= 0.0) {
                                    ratingText = "";
                                } else {
                                    // String.format uses the default locale. Replacing ',' turns a
                                    // comma-decimal "8,0" into "8.0".
                                    ratingText = String.format("%.1f", score).replace(',', '.');
                                }
                                String extension = (String) map.get("container_extension");
                                String containerExtension = extension == null ? "" : extension;
                                // Series use last_modified and other types use added. Text that is
                                // missing or not a number gives 0.
                                String addedText = (String) (tipo.equals("series") ? map.get("last_modified") : map.get("added"));
                                Long added;
                                long addedValue;
                                if (addedText != null && (added = StringsKt.toLongOrNull(addedText)) != null) {
                                    addedValue = added;
                                } else {
                                    addedValue = 0L;
                                }
                                String numText = (String) map.get("num");
                                Double num;
                                int number;
                                if (numText != null && (num = StringsKt.toDoubleOrNull(numText)) != null) {
                                    // num is parsed as a double and truncated, so "3.9" gives 3,
                                    // and text that is missing or not a number gives 0.
                                    number = (int) num.doubleValue();
                                } else {
                                    number = 0;
                                }
                                String rawEpgId = (String) map.get("epg_channel_id");
                                String epgId = rawEpgId == null ? "" : rawEpgId;
                                // Uses tmdb_id, falls back to tmdb, then to "". A trimmed "0" also
                                // means no id.
                                String rawTmdbId = (String) map.get("tmdb_id");
                                if (rawTmdbId == null) {
                                    rawTmdbId = (String) map.get("tmdb");
                                }
                                if (rawTmdbId == null) {
                                    rawTmdbId = "";
                                }
                                String trimmedTmdbId = StringsKt.trim(rawTmdbId).toString();
                                String tmdbId = trimmedTmdbId.equals("0") ? "" : trimmedTmdbId;
                                items.add(new MediaItem(tipo, id, name, icon, categoryId, ratingText, containerExtension, addedValue, number, epgId, tmdbId));
                            }
                        }
                    }
                    // Closes the top-level stream array. The reader is only closed after this
                    // point.
                    jsonReader.endArray();
                } else {
                    // Categories are kept, items are empty and the timestamp is now.
                    notArrayResult = new CategoryData(tipo, categories, items, System.currentTimeMillis());
                }
            } catch (Throwable th) {
                // On a parse failure the reader is closed and the connection is released before
                // rethrowing.
                ParentalUtils.closeFinally(jsonReader, th);
                connection.disconnect();
                throw th;
            }
            try {
                // Closing can fail on its own, so the connection is also released on that path.
                ParentalUtils.closeFinally(jsonReader, null);
            } catch (Throwable th) {
                connection.disconnect();
                throw th;
            }
            connection.disconnect();
            if (!isArray) {
                return notArrayResult;
            }
            // Same rule as the app path, two or more live items, but with comparator mode 8.
            if (tipo.equals("live") && items.size() > 1) {
                CollectionsKt.sortWith(items, new SortComparator(8));
            }
            // Xtream results carry the local fetch time, because this API returns no catalog
            // stamp.
            return new CategoryData(tipo, categories, items, System.currentTimeMillis());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Never returns null. It returns memory when younger than maxAge, then a fresh disk copy, then
     * a network result; force skips both cache checks. The whole load runs under the type's lock,
     * so a second caller for the same type waits and then finds the result this one stored.
     */
    public static CategoryData loadCatalog(Context ctx, String tipo, boolean force) {
        long maxAge = ParentalUtils.clamp(AppConfig.config.optLong("catalogo_horas", 6L), 1L, 48L) * 3600000L;
        synchronized (lockFor(tipo)) {
            if (!force) {
                CategoryData cached = memoryCatalog(tipo);
                // Uses the same strict "<" age rule as isStale.
                if (cached != null && System.currentTimeMillis() - cached.timestamp < maxAge) {
                    return cached;
                }
                CategoryData stored = readFromDisk(ctx, tipo);
                // A disk copy is put into memory only when it is still fresh, so later calls skip
                // the file read.
                if (stored != null && System.currentTimeMillis() - stored.timestamp < maxAge) {
                    synchronized (catalogs) {
                        catalogs.put(tipo, stored);
                    }
                    return stored;
                }
            }
            CategoryData fetched;
            // Snapshot of the account taken before the network call, to detect a switch while it
            // runs.
            String account = baseUrl + "|" + username;
            try {
                fetched = fetchCatalog(tipo);
            } catch (Exception e) {
                fetched = null;
            }
            // An account switched during the fetch keeps the old account's catalog out of its cache.
            if (fetched != null && !account.equals(baseUrl + "|" + username)) {
                // The result is handed to the caller but is neither stored in memory nor saved to
                // disk.
                return fetched;
            }
            if (fetched != null) {
                synchronized (catalogs) {
                    catalogs.put(tipo, fetched);
                }
                // Called after the memory update; saveToDisk swallows its own errors, so a disk
                // failure does not hide the fetched catalog.
                saveToDisk(ctx, fetched);
                return fetched;
            }
            // Sem rede: usa o que houver, mesmo vencido
            CategoryData fallback = memoryCatalog(tipo);
            if (fallback == null) {
                fallback = readFromDisk(ctx, tipo);
                if (fallback == null) {
                    // The empty placeholder is not stored, so the next call tries the network
                    // again.
                    fallback = new CategoryData(tipo, CollectionsKt.emptyList(), CollectionsKt.emptyList(), 0L);
                }
            }
            return fallback;
        }
    }

    /**
     * No age check and no network: returns memory, else a readable disk file, which is then put
     * into memory. Returns null only when neither exists.
     */
    public static CategoryData cachedCatalog(Context ctx, String tipo) {
        CategoryData data = memoryCatalog(tipo);
        if (data == null) {
            data = readFromDisk(ctx, tipo);
            if (data != null) {
                synchronized (catalogs) {
                    catalogs.put(tipo, data);
                }
            } else {
                data = null;
            }
        }
        return data;
    }

    public static void setCredentials(String server, String usuario, String senha) {
        // Any change to server, user or password drops every in-memory catalog. The disk files
        // stay, since they are keyed per account.
        if (!server.equals(baseUrl) || !usuario.equals(username) || !senha.equals(password)) {
            synchronized (catalogs) {
                catalogs.clear();
            }
        }
        // The change check above compares against the stored baseUrl, which is the value after
        // trimEnd with '/'.
        baseUrl = StringsKt.trimEnd(server, '/');
        username = usuario;
        password = senha;
    }

    public static CategoryData memoryCatalog(String tipo) {
        CategoryData data;
        synchronized (catalogs) {
            data = (CategoryData) catalogs.get(tipo);
        }
        return data;
    }

    /**
     * Runs one login task per server at the same time and returns the first result whose enabled
     * flag is set. Otherwise it returns, in order of preference, a result with value 2, then one
     * with value 1, then a generic failure with value 3.
     */
    public static ParamSet findServer(ArrayList list, String us, String se) {
        try {
            if (list.isEmpty()) {
                // Value 3 with an empty server means nothing can be tried.
                return new ParamSet(3, "", "O app ainda não tem servidor configurado. Fale com o suporte.", false);
            }
            // One thread per server, capped at 10. For example, 25 servers share 10 threads and 3
            // servers get 3.
            ExecutorService service = Executors.newFixedThreadPool(ParentalUtils.clamp(list.size(), 1, 10));
            try {
                ExecutorCompletionService completionService = new ExecutorCompletionService<>(service);
                for (String server : (ArrayList<String>) list) {
                    completionService.submit(new CallableTask(server, us, se, 0));
                }
                // O primeiro servidor que aceitar o login vence
                ArrayList results = new ArrayList<>();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // Waits up to 20 s for each next completion in turn, so a fully silent set of
                    // servers can take 20 s times their count.
                    Future future = completionService.poll(20L, TimeUnit.SECONDS);
                    // A timed-out poll still uses up one turn of the loop, so late results are
                    // never read.
                    if (future != null) {
                        // A task that threw makes get throw ExecutionException, which leaves
                        // through sneakyThrow.
                        ParamSet loginResult = (ParamSet) future.get();
                        if (loginResult.enabled) {
                            // The first enabled result wins. shutdownNow in the finally block then
                            // interrupts the tasks still running.
                            return loginResult;
                        }
                        results.add(loginResult);
                    }
                }
                ParamSet found = null;
                for (Object o : results) {
                    if (((ParamSet) o).value == 2) {
                        found = (ParamSet) o;
                        break;
                    }
                }
                // Value-3 results are never returned from the list; they give way to the generic
                // connection message below.
                if (found == null) {
                    for (Object o : results) {
                        if (((ParamSet) o).value == 1) {
                            found = (ParamSet) o;
                            break;
                        }
                    }
                    if (found == null) {
                        found = new ParamSet(3, "", "Não consegui conectar. Confira a internet e tente de novo.", false);
                    }
                }
                return found;
            } finally {
                // Runs on every exit path, returns included, so no pool threads are left behind.
                service.shutdownNow();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Clears the memory map and deletes every file whose name starts with "cat_", which covers all
     * accounts and any leftover .tmp files.
     */
    public static void clearCache(Context ctx) {
        synchronized (catalogs) {
            catalogs.clear();
        }
        // listFiles can return null, for example when the directory cannot be read, which the
        // check below handles.
        File[] files = ctx.getFilesDir().listFiles();
        if (files != null) {
            ArrayList list = new ArrayList<>();
            for (File file : files) {
                // Files are gathered first and deleted in a second pass.
                String name = file.getName();
                if (name.startsWith("cat_")) {
                    list.add(file);
                }
            }
            for (File file : (ArrayList<File>) list) {
                file.setLastModified(0L);
                file.delete();
            }
        }
    }

    /**
     * Returns the programmes of a live stream that have not ended yet, up to the limit the server
     * applies. Any failure gives an empty list.
     */
    public static List shortEpg(int streamId, int limit) {
        List list;
        try {
            // 10 s timeout. A body that is not an object, or one without "epg_listings", is
            // treated as no programmes.
            JSONObject object = HttpHelper.get(apiUrl("action=get_short_epg&stream_id=" + streamId + "&limit=" + limit), null, 10000).json();
            JSONArray array;
            if (object == null || (array = object.optJSONArray("epg_listings")) == null) {
                array = new JSONArray();
            }
            IntRange range = ParentalUtils.exclusiveRange(0, array.length());
            ArrayList entries = new ArrayList<>();
            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                JSONObject listing = array.optJSONObject(iterator.nextInt());
                EpgProgramme entry;
                if (listing == null) {
                    entry = null;
                } else {
                    // Title and description can arrive in Base64; decodeBase64 returns plain text
                    // unchanged.
                    String title = decodeBase64(listing.optString("title"));
                    String description = decodeBase64(listing.optString("description"));
                    // Both timestamps are in seconds. Text that is missing or not a number gives
                    // 0.
                    Long start = StringsKt.toLongOrNull(listing.optString("start_timestamp"));
                    long startValue = start != null ? start.longValue() : 0L;
                    Long stop = StringsKt.toLongOrNull(listing.optString("stop_timestamp"));
                    long stopValue = stop != null ? stop.longValue() : 0L;
                    // Uses "image", falls back to "icon" and then to "img". Only values starting
                    // with "http", which includes "https", are kept; the rest become "".
                    String image = listing.optString("image");
                    if (image.length() == 0) {
                        image = listing.optString("icon");
                        if (image.length() == 0) {
                            image = listing.optString("img");
                        }
                    }
                    if (!image.startsWith("http")) {
                        image = null;
                    }
                    String imageUrl = image == null ? "" : image;
                    entry = new EpgProgramme(startValue, stopValue, title, description, imageUrl);
                }
                if (entry != null) {
                    entries.add(entry);
                }
            }
            // Só os programas que ainda não terminaram
            ArrayList upcoming = new ArrayList<>();
            list = upcoming;
            for (Object o : entries) {
                // End times are in seconds, so they are compared with the current seconds. A
                // programme with no stop time has end 0 and is always dropped.
                if (((EpgProgramme) o).end > System.currentTimeMillis() / 1000) {
                    upcoming.add(o);
                }
            }
        } catch (Exception e) {
            // Any failure, network or JSON, returns an empty list instead of throwing.
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    /**
     * Writes a version 3 binary file: the timestamp, the category count with id, name and adult
     * for each category, then the item count with ten fields for each item. This field order must
     * match readFromDisk exactly.
     */
    public static void saveToDisk(Context context, CategoryData data) {
        try {
            String type = data.type;
            List items = data.items;
            List categories = data.categories;
            File file = cacheFile(context, type);
            // Writing goes to a .tmp file first, so a failure part way leaves the previous cache
            // file untouched.
            File tmpFile = new File(file.getPath() + ".tmp");
            DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile), 65536));
            try {
                // Versão do formato do cache
                dataOutputStream.writeInt(3);
                dataOutputStream.writeLong(data.timestamp);
                dataOutputStream.writeInt(categories.size());
                for (CategoryItem categoryItem : (List<CategoryItem>) categories) {
                    dataOutputStream.writeUTF(categoryItem.id);
                    // writeUTF throws for strings over 65,535 encoded bytes. The take limits keep
                    // the truncated fields far below that.
                    dataOutputStream.writeUTF(StringsKt.take(categoryItem.name, 500));
                    dataOutputStream.writeBoolean(categoryItem.adult);
                }
                dataOutputStream.writeInt(items.size());
                for (MediaItem mediaItem : (List<MediaItem>) items) {
                    dataOutputStream.writeInt(mediaItem.id);
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.name, 500));
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.cover, 1000));
                    // Category, rating and id are written without a length limit, unlike the
                    // fields around them.
                    dataOutputStream.writeUTF(mediaItem.category);
                    dataOutputStream.writeUTF(mediaItem.rating);
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.extension, 10));
                    dataOutputStream.writeLong(mediaItem.added);
                    dataOutputStream.writeInt(mediaItem.number);
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.epgId, 200));
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.tmdbId, 20));
                }
            } catch (Throwable th) {
                ParentalUtils.closeFinally(dataOutputStream, th);
                throw th;
            }
            ParentalUtils.closeFinally(dataOutputStream, null);
            // The old file is deleted before the rename. The rename result is not checked, and any
            // exception is swallowed below.
            file.delete();
            tmpFile.renameTo(file);
        } catch (Exception e) {
            // Falha ao gravar o cache não impede o uso do catálogo
        }
    }

    /**
     * Returns cached details without network. On a miss it fetches with a 15 s timeout. A failure
     * or a non-object body returns null and caches nothing, so the next call tries again.
     */
    public static JSONObject getVodInfo(int vodId) {
        String key = "v" + vodId;
        JSONObject info;
        synchronized (infoCache) {
            // The lock is held only for the lookup, not during the network call.
            info = (JSONObject) infoCache.get(key);
        }
        if (info == null) {
            try {
                JSONObject fetched = HttpHelper.get(apiUrl("action=get_vod_info&vod_id=" + vodId), null, 15000).json();
                if (fetched != null) {
                    cacheInfo("v" + vodId, fetched);
                    info = fetched;
                }
            } catch (Exception e) {
                // Sem detalhes disponíveis
            }
        }
        return info;
    }

    /**
     * Stores details under the caller's key, which the getters build as "v" or "s" plus the id.
     */
    public static void cacheInfo(String key, JSONObject object) {
        synchronized (infoCache) {
            infoCache.put(key, object);
        }
    }

    /**
     * Same pattern as getVodInfo, but with the "s" key prefix and a 20 s timeout.
     */
    public static JSONObject getSeriesInfo(int seriesId) {
        String key = "s" + seriesId;
        JSONObject info;
        synchronized (infoCache) {
            info = (JSONObject) infoCache.get(key);
        }
        if (info == null) {
            try {
                JSONObject fetched = HttpHelper.get(apiUrl("action=get_series_info&series_id=" + seriesId), null, 20000).json();
                if (fetched != null) {
                    cacheInfo("s" + seriesId, fetched);
                    info = fetched;
                }
            } catch (Exception e) {
                // Sem detalhes disponíveis
            }
        }
        return info;
    }

    /**
     * Reads the file written by saveToDisk, field by field in the same order. The type comes from
     * the argument, not from the file.
     */
    public static CategoryData readFromDisk(Context context, String tipo) {
        File file = cacheFile(context, tipo);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 65536));
            CategoryData categoryData;
            try {
                // A version other than 3 returns null and keeps the file; the next save overwrites
                // it.
                if (dataInputStream.readInt() != 3) {
                    categoryData = null;
                } else {
                    long timestamp = dataInputStream.readLong();
                    int categoryCount = dataInputStream.readInt();
                    // The stored count is used as the initial capacity and as the loop bound.
                    ArrayList categories = new ArrayList<>(categoryCount);
                    for (int i = 0; i < categoryCount; i++) {
                        String id = dataInputStream.readUTF();
                        String name = dataInputStream.readUTF();
                        boolean adult = dataInputStream.readBoolean();
                        categories.add(new CategoryItem(id, name, adult));
                    }
                    int itemCount = dataInputStream.readInt();
                    ArrayList items = new ArrayList<>(itemCount);
                    for (int i = 0; i < itemCount; i++) {
                        int id = dataInputStream.readInt();
                        String name = dataInputStream.readUTF();
                        String icon = dataInputStream.readUTF();
                        String categoryId = dataInputStream.readUTF();
                        String rating = dataInputStream.readUTF();
                        String extension = dataInputStream.readUTF();
                        long added = dataInputStream.readLong();
                        int num = dataInputStream.readInt();
                        String epgId = dataInputStream.readUTF();
                        String tmdbId = dataInputStream.readUTF();
                        // Disk items use the full eleven-field MediaItem, whatever the type.
                        items.add(new MediaItem(tipo, id, name, icon, categoryId, rating, extension, added, num, epgId, tmdbId));
                    }
                    categoryData = new CategoryData(tipo, categories, items, timestamp);
                }
            } catch (Throwable th) {
                ParentalUtils.closeFinally(dataInputStream, th);
                throw th;
            }
            ParentalUtils.closeFinally(dataInputStream, null);
            return categoryData;
        } catch (Exception e) {
            // Cache corrompido: apaga para regravar depois
            file.delete();
            return null;
        }
    }

    /** Lê um item no formato compacto (array posicional) do catálogo do app. */
    public static MediaItem readCompactItem(JsonReader jsonReader, String tipo) throws IOException {
        // Each item is a positional array. Vod uses 0 id, 1 name, 2 icon, 3 category, 4 rating, 5
        // extension, 6 added and 7 tmdb. Series uses the same up to 4, with 5 added and 7 tmdb.
        // Live reads positions 0 to 4 and 6.
        ArrayList fields = new ArrayList<>(8);
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            JsonToken token = jsonReader.peek();
            String value = "";
            if (token == JsonToken.NULL) {
                jsonReader.nextNull();
            } else if (token == JsonToken.BOOLEAN) {
                value = String.valueOf(jsonReader.nextBoolean());
            } else {
                // nextString also accepts numbers. An object or array element makes it throw, and
                // fetchCatalog then rejects the whole response.
                value = jsonReader.nextString();
            }
            fields.add(value);
        }
        jsonReader.endArray();
        // Parsed as a double and truncated, so "12.0" gives 12 and a missing or non-numeric id
        // gives 0.
        Double idValue = StringsKt.toDoubleOrNull(field(0, fields));
        int id;
        if (idValue != null) {
            id = (int) idValue.doubleValue();
        } else {
            id = 0;
        }
        String tmdbId = field(7, fields);
        // "0" means no TMDB id, the same rule as the Xtream path.
        if (tmdbId.equals("0")) {
            tmdbId = "";
        }
        MediaItem mediaItem;
        if (tipo.equals("live")) {
            Double num;
            // Live uses a shorter constructor: position 6 is parsed to an int, falling back to 0,
            // and position 4 is passed last.
            mediaItem = new MediaItem(tipo, id, field(1, fields), field(2, fields), field(3, fields),
                    (num = StringsKt.toDoubleOrNull(field(6, fields))) != null ? (int) num.doubleValue() : 0, field(4, fields));
        } else if (tipo.equals("vod")) {
            String name = field(1, fields);
            String icon = field(2, fields);
            String categoryId = field(3, fields);
            String rating = formatRating(field(4, fields));
            String extension = field(5, fields);
            // An empty extension defaults to "mp4".
            String containerExtension = extension.length() == 0 ? "mp4" : extension;
            Long added = StringsKt.toLongOrNull(field(6, fields));
            long addedValue = added != null ? added.longValue() : 0L;
            mediaItem = new MediaItem(tipo, id, name, icon, categoryId, rating, containerExtension, addedValue, 0, "", tmdbId);
        } else {
            Long added;
            // Series have no extension and read their added time from position 5, not 6.
            mediaItem = new MediaItem(tipo, id, field(1, fields), field(2, fields), field(3, fields), formatRating(field(4, fields)), "",
                    (added = StringsKt.toLongOrNull(field(5, fields))) != null ? added.longValue() : 0L, 0, "", tmdbId);
        }
        return mediaItem;
    }

    /**
     * An index past the end, or a null element, yields "", and the result is always trimmed.
     */
    public static final String field(int index, ArrayList fields) {
        String value = (String) CollectionsKt.getOrNull(fields, index);
        // A null from getOrNull becomes "" before trim, so callers always get a string.
        return StringsKt.trim(value == null ? "" : value).toString();
    }

    /**
     * Strips bracketed tags, parenthesised years, quality and language tokens, and a trailing
     * separator, then collapses spaces. For example, "Movie [PT] 4K DUB -" becomes "Movie". A
     * title that cleans down to nothing, such as "[4K]", is returned as given.
     */
    public static String cleanTitle(String title) {
        Pattern tagPattern = Pattern.compile("\\[[^\\]]*]");
        String withoutTags = tagPattern.matcher(title).replaceAll(" ");
        Pattern yearPattern = Pattern.compile("\\((19|20)\\d{2}\\)");
        String withoutYear = yearPattern.matcher(withoutTags).replaceAll(" ");
        // Case-insensitive. Each token must stand alone between whitespace or the string ends, so
        // "4KTV" is left as it is.
        Pattern tokenPattern = Pattern.compile("(?i)(^|\\s)(4K|UHD|FHD|FULL\\s?HD|HDR10\\+?|HDR|DV|DOLBY\\s?VISION|H\\.?265|HEVC|2160P|1080P|720P|3D|LEG|DUB|DUAL)(?=\\s|$)");
        String withoutTokens = tokenPattern.matcher(withoutYear).replaceAll(" ");
        // Removes a dash, pipe or colon left dangling at the end, along with the spaces before and
        // after it.
        Pattern trailingPattern = Pattern.compile("\\s+[-|:]\\s*$");
        String withoutTrailer = trailingPattern.matcher(withoutTokens).replaceAll("");
        Pattern spacesPattern = Pattern.compile("\\s{2,}");
        String collapsed = spacesPattern.matcher(withoutTrailer).replaceAll(" ");
        String cleaned = StringsKt.trim(collapsed).toString();
        return cleaned.length() == 0 ? title : cleaned;
    }

    /**
     * "7" gives "7.0". Zero, negative or non-numeric text gives "". The comma is replaced because
     * of locale formatting.
     */
    public static String formatRating(String text) {
        Double value = StringsKt.toDoubleOrNull(text);
        String rating = "";
        if (value != null && !(value <= 0.0)) {
            rating = String.format("%.1f", value).replace(',', '.');
        }
        return rating;
    }

    /**
     * Turns form encoding's '+' into %20, because in a URL path '+' is a literal plus, not a
     * space.
     */
    public static String urlEncode(String segment) {
        return StringsKt.replace(HttpHelper.urlEncode(segment), "+", "%20", false);
    }

    /**
     * Results carry value 0 for active and enabled, 1 for wrong credentials, 2 for an expired or
     * blocked account, and 3 for an unreachable server or an unexpected reply. The server string
     * is carried along so findServer can report which one answered.
     */
    public static ParamSet taskValidateLogin(String b, String us, String se) {
        ParamSet loginResult;
        try {
            String url = buildApiUrl(b, us, se, "");
            JSONObject userInfo = null;
            // 9 s timeout, kept short because findServer waits on many servers.
            HttpResult response = HttpHelper.get(url, null, 9000);
            JSONObject jSONObjectL = response.json();
            if (jSONObjectL != null) {
                userInfo = jSONObjectL.optJSONObject("user_info");
            }
            // A 4xx status without user_info is read as wrong credentials. Any other status
            // without it gives value 3.
            if (userInfo == null) {
                int code = response.code;
                if (400 <= code && code < 500) {
                    return new ParamSet(1, b, "Usuário ou senha incorretos.", false);
                }
            }
            if (userInfo == null) {
                loginResult = new ParamSet(3, b, "O servidor não respondeu como esperado.", false);
            } else if (userInfo.optInt("auth", 0) != 1) {
                loginResult = new ParamSet(1, b, "Usuário ou senha incorretos.", false);
            } else {
                // Status desconhecido conta como ativo
                String strOptString = userInfo.optString("status", "Active");
                // Case-insensitive. Only Expired, Banned and Disabled refuse the login; Active and
                // any other status are accepted.
                loginResult = StringsKt.equals(strOptString, "Active", true) ? new ParamSet(0, b, "", true)
                        : StringsKt.equals(strOptString, "Expired", true)
                        ? new ParamSet(2, b, "Sua assinatura venceu. Renove para voltar a assistir.", false)
                        : !StringsKt.equals(strOptString, "Banned", true) && !StringsKt.equals(strOptString, "Disabled", true) ? new ParamSet(0, b, "", true)
                        : new ParamSet(2, b, "Seu acesso está bloqueado. Fale com o suporte.", false);
            }
        } catch (Exception e) {
            // Any exception, network or parsing, gives value 3 for this server.
            loginResult = new ParamSet(3, b, "Não consegui falar com o servidor.", false);
        }
        return loginResult;
    }

    /** Um objeto de trava por tipo de catálogo. */
    public static Object lockFor(String tipo) {
        Object lock;
        // Lookup and creation happen under one monitor, so two threads asking for a new type get
        // the same object.
        synchronized (locks) {
            lock = locks.get(tipo);
            if (lock == null) {
                lock = new Object();
                locks.put(tipo, lock);
            }
        }
        return lock;
    }

    public static String liveStreamUrl(int streamId, String fmt) {
        // Any fmt other than "m3u8" gives ".ts". For example, stream 5 with fmt "hls" ends in
        // "/5.ts".
        return baseUrl + "/live/" + urlEncode(username) + "/" + urlEncode(password) + "/" + streamId + "." + (!fmt.equals("m3u8") ? "ts" : "m3u8");
    }

    public static String movieUrl(int movieId, String ext) {
        // Film 7 with ext "mp4" gives ".../movie/<user>/<pass>/7.mp4".
        return baseUrl + "/movie/" + urlEncode(username) + "/" + urlEncode(password) + "/" + movieId + "." + ext;
    }

    public static String seriesUrl(int episodeId, String ext) {
        // Takes an episode's id, not the series id.
        return baseUrl + "/series/" + urlEncode(username) + "/" + urlEncode(password) + "/" + episodeId + "." + ext;
    }

    /**
     * The cast to T is erased at run time, so the original throwable, checked or not, is thrown as
     * it is without wrapping. The RuntimeException return type only lets callers write "throw
     * sneakyThrow(th)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
