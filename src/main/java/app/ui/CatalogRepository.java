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
     * The connection fields are volatile but set one at a time, so a reader running during
     * setCredentials can see a new baseUrl with the old username or password.
     */
    public static volatile String baseUrl = "";
    public static volatile String username = "";
    public static volatile String password = "";
    /**
     * Maps catalog type to CategoryData. Every read and write synchronizes on this map, including
     * calls made while holding a lockFor lock. The order is always the type lock first, then this
     * map.
     */
    public static final HashMap catalogs = new HashMap<>();
    /**
     * Holds one lock object per catalog type. Entries are only ever added, never removed, so a
     * type keeps the same lock for the life of the process.
     */
    public static final HashMap locks = new HashMap<>();
    /**
     * Cached info responses, keyed "v"+id for VOD and "s"+id for series, so the two id spaces
     * cannot collide. Every access synchronizes on the cache itself.
     */
    public static final LruJsonCache infoCache = new LruJsonCache(64, 0.75F, true);

    public static boolean isStale(String tipo) {
        // The configured hours, clamped to 1..48, become milliseconds. The default
        // of 6 hours gives 21,600,000 ms.
        long maxAge = ParentalUtils.clamp(AppConfig.config.optLong("catalogo_horas", 6L), 1L, 48L) * 3600000L;
        CategoryData data = memoryCatalog(tipo);
        // An absent in-memory catalog counts as stale, even if a fresh copy exists on disk.
        if (data == null) {
            return true;
        }
        // An age exactly equal to maxAge is stale, which matches the "< maxAge" freshness test in
        // loadCatalog.
        return !(System.currentTimeMillis() - data.timestamp < maxAge);
    }

    public static String extractYear(String n) {
        // Matches a four-digit year from 1900 to 2099 inside parentheses. "Movie (2019)" finds
        // "(2019)", while "Movie 2019" and "(1899)" find nothing.
        Pattern patternCompile = Pattern.compile("\\((19|20)\\d{2}\\)");
        Matcher matcher = patternCompile.matcher(n);
        String year = null;
        MatchResult match;
        if (!matcher.find(0)) {
            match = null;
        } else {
            Matcher found = matcher;
            match = found.toMatchResult();
        }
        if (match != null) {
            String strGroup = match.group();
            // Remove os parênteses das duas pontas
            char[] cArr = {'(', ')'};
            int end = strGroup.length() - 1;
            int start = 0;
            boolean startFound = false;
            // Walks inward from both ends, skipping '(' and ')'. For "(2019)" it stops with
            // start=1 and end=4, so the substring is "2019".
            while (start <= end) {
                char ch = strGroup.charAt(!startFound ? start : end);
                int index = 0;
                while (true) {
                    if (index >= 2) {
                        index = -1;
                        break;
                    }
                    if (ch == cArr[index]) {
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
            year = strGroup.subSequence(start, end + 1).toString();
        }
        // Never returns null. No match gives "".
        return year == null ? "" : year;
    }

    public static String apiUrl(String str) {
        return buildApiUrl(baseUrl, username, password, str);
    }

    public static String buildApiUrl(String str, String str2, String str3, String str4) {
        // The base URL is used as given and only the credentials are encoded. The extra query is
        // appended with '&' only when non-empty, so "" yields a URL ending at the password.
        return str + "/player_api.php?username=" + HttpHelper.urlEncode(str2) + "&password=" + HttpHelper.urlEncode(str3)
                + (str4.length() > 0 ? "&".concat(str4) : "");
    }

    public static File cacheFile(Context context, String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // The file name depends on baseUrl and username, so each account gets its own cache
            // files, such as "cat_<key>_live.bin".
            byte[] bytes = (baseUrl + "|" + username).getBytes(Charsets.UTF_8);
            byte[] digest = instance.digest(bytes);
            String key = StringsKt.take(ParentalUtils.toHex(digest), 16);
            return new File(context.getFilesDir(), "cat_" + key + "_" + str + ".bin");
        } catch (Throwable th) {
            // Checked exceptions are rethrown unwrapped through sneakyThrow, so callers see the
            // original exception type.
            throw sneakyThrow(th);
        }
    }

    public static String decodeBase64(String str) {
        try {
            // Flag 0 is Base64.DEFAULT. Text that fails to decode is returned unchanged, so plain
            // EPG text passes through. The decoder skips characters outside Base64 (spaces,
            // accents, punctuation), so text holding any but line breaks is plain, not decoded.
            if (!str.matches("[A-Za-z0-9+/=\\r\\n]*")) return str;
            byte[] decode = Base64.decode(str, 0);
            str = StringsKt.trim(new String(decode, Charsets.UTF_8)).toString();
        } catch (Exception e) {
            // Texto que não é Base64 volta como veio
        }
        return str;
    }

    /**
     * Tries the app catalog endpoint first, then the Xtream player API of the configured server.
     * Failures in the second source propagate through sneakyThrow, and loadCatalog turns them into
     * a null fetch.
     */
    public static CategoryData fetchCatalog(String str) throws IOException, IllegalAccessException, InvocationTargetException {
        try {
            Map headers = AppConfig.buildHeaders();
            CategoryData result = null;
            // The app endpoint is only tried when auth headers exist. Any failure to open or read
            // it leaves result null and falls through to the server API.
            if (!headers.isEmpty()) {
                Regex adultRegex = AppConfig.getAdultPattern();
                HttpURLConnection connection;
                try {
                    connection = HttpHelper.openConnection("https://api.example/appapi.php?a=catalogo&tipo=" + str, "GET", headers, 30000, null);
                } catch (Exception e) {
                    connection = null;
                }
                if (connection != null) {
                    try {
                        int responseCode = connection.getResponseCode();
                        if (200 <= responseCode && responseCode < 300) {
                            ArrayList arrayList = new ArrayList<>();
                            ArrayList arrayList2 = new ArrayList<>();
                            long jCurrentTimeMillis = System.currentTimeMillis();
                            InputStream inputStream = HttpHelper.getResponseStream(connection);
                            InputStreamReader inputStreamReader = new InputStreamReader(new BufferedInputStream(inputStream, 65536), Charsets.UTF_8);
                            JsonReader jsonReader = new JsonReader(inputStreamReader);
                            boolean parsed = false;
                            boolean z = false;
                            try {
                                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                                    jsonReader.beginObject();
                                    while (jsonReader.hasNext()) {
                                        String strNextName = jsonReader.nextName();
                                        if (strNextName != null) {
                                            switch (strNextName) {
                                                case "em":
                                                    // "em" arrives in seconds and is stored in
                                                    // milliseconds. 1700000000 becomes 1700000000000.
                                                    // Without it, the fetch time is used.
                                                    jCurrentTimeMillis = jsonReader.nextLong() * 1000L;
                                                    continue;
                                                case "ok":
                                                    z = jsonReader.nextBoolean();
                                                    continue;
                                                case "cats":
                                                    jsonReader.beginArray();
                                                    while (jsonReader.hasNext()) {
                                                        jsonReader.beginArray();
                                                        // Each category is a positional array [id, name,
                                                        // ...]. Missing entries become "" and any further
                                                        // entries are skipped, so the reader stays aligned
                                                        // for endArray.
                                                        String strNextString = jsonReader.hasNext() ? jsonReader.nextString() : "";
                                                        String strNextString2 = jsonReader.hasNext() ? jsonReader.nextString() : "";
                                                        while (jsonReader.hasNext()) {
                                                            jsonReader.skipValue();
                                                        }
                                                        jsonReader.endArray();
                                                        boolean isMatch = adultRegex.containsMatchIn(strNextString2);
                                                        arrayList.add(new CategoryItem(strNextString, strNextString2, isMatch));
                                                    }
                                                    jsonReader.endArray();
                                                    continue;
                                                case "itens":
                                                    jsonReader.beginArray();
                                                    while (jsonReader.hasNext()) {
                                                        arrayList2.add(readCompactItem(jsonReader, str));
                                                    }
                                                    jsonReader.endArray();
                                                    continue;
                                            }
                                        }
                                        // Reached only for unknown or null names, because handled
                                        // keys "continue" past it. Removing the continues would
                                        // skip the value after the one just read.
                                        jsonReader.skipValue();
                                    }
                                    jsonReader.endObject();
                                    parsed = true;
                                }
                            } catch (Throwable th) {
                                ParentalUtils.closeFinally(jsonReader, th);
                                throw th;
                            }
                            ParentalUtils.closeFinally(jsonReader, null);
                            // The response is accepted only when the whole object was read and
                            // "ok" was true. A missing "ok" leaves z false and rejects it.
                            if (parsed && z) {
                                if (str.equals("live") && arrayList2.size() > 1) {
                                    // Only live lists with two or more items are sorted.
                                    CollectionsKt.sortWith(arrayList2, new SortComparator(7));
                                }
                                result = new CategoryData(str, arrayList, arrayList2, jCurrentTimeMillis);
                            }
                        }
                    } catch (Exception e) {
                        result = null;
                    } finally {
                        connection.disconnect();
                    }
                }
            }
            // An empty item list from the app endpoint is treated like a failure, and the server
            // API is used instead.
            if (result != null && !result.entries.isEmpty()) {
                return result;
            }
            // Sem catálogo do app: busca direto na API Xtream do servidor
            String str2 = str.equals("live") ? "get_live_categories" : str.equals("vod") ? "get_vod_categories" : "get_series_categories";
            String str3 = str.equals("live") ? "get_live_streams" : str.equals("vod") ? "get_vod_streams" : "get_series";
            Regex adultRegex = AppConfig.getAdultPattern();
            HttpResult response = HttpHelper.get(apiUrl("action=".concat(str2)), null, 20000);
            int code = response.code;
            // A failing category request aborts the whole fetch. A 2xx body that is not a JSON
            // array only yields an empty category list.
            if (200 > code || code >= 300) {
                throw new IllegalStateException("HTTP " + code);
            }
            JSONArray jSONArray;
            try {
                jSONArray = new JSONArray((String) response.body);
            } catch (Exception e) {
                jSONArray = new JSONArray();
            }
            ArrayList arrayList3 = new ArrayList<>();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(i);
                if (jSONObjectOptJSONObject != null) {
                    String strOptString = jSONObjectOptJSONObject.optString("category_name");
                    String strOptString2 = jSONObjectOptJSONObject.optString("category_id");
                    // For categories, the adult flag is tested against the category name, the same
                    // field tested in the app-endpoint path.
                    boolean isMatch = adultRegex.containsMatchIn(strOptString);
                    arrayList3.add(new CategoryItem(strOptString2, strOptString, isMatch));
                }
            }
            ArrayList arrayList4 = new ArrayList<>();
            HttpURLConnection connection = HttpHelper.openConnection(apiUrl("action=".concat(str3)), "GET", MapsKt.emptyMap(), 30000, null);
            JsonReader jsonReader;
            try {
                int responseCode = connection.getResponseCode();
                if (200 > responseCode || responseCode >= 300) {
                    // disconnect in the catch below runs before this exception leaves, so the
                    // connection is not left open.
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                }
                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader2 = new InputStreamReader(new BufferedInputStream(inputStream, 65536), Charsets.UTF_8);
                jsonReader = new JsonReader(inputStreamReader2);
            } catch (Throwable th) {
                connection.disconnect();
                throw th;
            }
            boolean isArray;
            CategoryData notArrayResult = null;
            try {
                // A top-level value other than an array does not fail. It produces the categories
                // with an empty item list.
                isArray = jsonReader.peek() == JsonToken.BEGIN_ARRAY;
                if (isArray) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                            jsonReader.skipValue();
                            continue;
                        }
                        HashMap map = new HashMap<>(16);
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String strNextName2 = jsonReader.nextName();
                            if (strNextName2 != null) {
                                switch (strNextName2) {
                                    // Only these keys are kept. Each value is stored as a string,
                                    // null becomes "", and arrays or objects are skipped as "".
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
                                        JsonToken jsonTokenPeek = jsonReader.peek();
                                        String strNextString;
                                        if (jsonTokenPeek == JsonToken.NULL) {
                                            jsonReader.nextNull();
                                            strNextString = "";
                                        } else if (jsonTokenPeek == JsonToken.BOOLEAN) {
                                            strNextString = String.valueOf(jsonReader.nextBoolean());
                                        } else if (jsonTokenPeek == JsonToken.STRING || jsonTokenPeek == JsonToken.NUMBER) {
                                            strNextString = jsonReader.nextString();
                                        } else {
                                            jsonReader.skipValue();
                                            strNextString = "";
                                        }
                                        map.put(strNextName2, strNextString);
                                        continue;
                                }
                            }
                            jsonReader.skipValue();
                        }
                        jsonReader.endObject();
                        // Series use series_id, cover and last_modified. Live and VOD use
                        // stream_id, stream_icon and added.
                        String str4 = (String) (str.equals("series") ? map.get("series_id") : map.get("stream_id"));
                        // Items without an id, or whose id toIntOrNull turns into null, are dropped. The
                        // compact path keeps them with id 0.
                        if (str4 != null) {
                            Integer numY = StringsKt.toIntOrNull(str4);
                            if (numY != null) {
                                int iIntValue = numY;
                                String str5 = (String) map.get("name");
                                if (str5 == null) {
                                    str5 = (String) map.get("title");
                                }
                                if (str5 == null) {
                                    str5 = "";
                                }
                                String string = StringsKt.trim(str5).toString();
                                String str6 = (String) (str.equals("series") ? map.get("cover") : map.get("stream_icon"));
                                if (str6 == null) {
                                    str6 = "";
                                }
                                String string2 = StringsKt.trim(str6).toString();
                                String str7 = (String) map.get("category_id");
                                if (str7 == null) {
                                    str7 = "";
                                }
                                String str8 = (String) map.get("rating");
                                String str9 = (String) map.get("rating_5based");
                                // A nota de 5 pontos vale em dobro quando falta a de 10
                                Double score = null;
                                if (str8 != null) {
                                    score = StringsKt.toDoubleOrNull(str8);
                                }
                                if (score == null && str9 != null) {
                                    Double fiveBased = StringsKt.toDoubleOrNull(str9);
                                    if (fiveBased != null) {
                                        // The 10-point rating wins when it parses. Otherwise
                                        // rating_5based is doubled, so "3.5" gives 7.0 and is
                                        // shown as "7.0".
                                        score = fiveBased * 2;
                                    }
                                }
                                String str10;
                                if (score == null || score <= 0.0) {
                                    str10 = "";
                                } else {
                                    // %.1f follows the default locale and may print "7,0". The
                                    // comma is turned back into a dot.
                                    str10 = String.format("%.1f", score).replace(',', '.');
                                }
                                String str11 = (String) map.get("container_extension");
                                String string3 = str11 == null ? "" : str11;
                                String str12 = (String) (str.equals("series") ? map.get("last_modified") : map.get("added"));
                                Long added;
                                long jLongValue;
                                if (str12 != null && (added = StringsKt.toLongOrNull(str12)) != null) {
                                    jLongValue = added;
                                } else {
                                    jLongValue = 0L;
                                }
                                String str13 = (String) map.get("num");
                                Double doubleX;
                                int iDoubleValue;
                                if (str13 != null && (doubleX = StringsKt.toDoubleOrNull(str13)) != null) {
                                    // "num" is parsed as a double and truncated, so "12.7" becomes
                                    // 12.
                                    iDoubleValue = (int) doubleX.doubleValue();
                                } else {
                                    iDoubleValue = 0;
                                }
                                String str14 = (String) map.get("epg_channel_id");
                                String str15 = str14 == null ? "" : str14;
                                String str16 = (String) map.get("tmdb_id");
                                if (str16 == null) {
                                    str16 = (String) map.get("tmdb");
                                }
                                if (str16 == null) {
                                    str16 = "";
                                }
                                String string4 = StringsKt.trim(str16).toString();
                                // A TMDB id of "0" is treated as absent.
                                String tmdbId = string4.equals("0") ? "" : string4;
                                arrayList4.add(new MediaItem(str, iIntValue, string, string2, str7, str10, string3, jLongValue, iDoubleValue, str15, tmdbId));
                            }
                        }
                    }
                    jsonReader.endArray();
                } else {
                    notArrayResult = new CategoryData(str, arrayList3, arrayList4, System.currentTimeMillis());
                }
            } catch (Throwable th) {
                // On any failure the reader is closed before the connection is disconnected, the
                // same order as the success path below.
                ParentalUtils.closeFinally(jsonReader, th);
                connection.disconnect();
                throw th;
            }
            try {
                ParentalUtils.closeFinally(jsonReader, null);
            } catch (Throwable th) {
                connection.disconnect();
                throw th;
            }
            connection.disconnect();
            if (!isArray) {
                // This result for a non-array body bypasses the live sort, which only matters for
                // an empty list.
                return notArrayResult;
            }
            if (str.equals("live") && arrayList4.size() > 1) {
                CollectionsKt.sortWith(arrayList4, new SortComparator(8));
            }
            return new CategoryData(str, arrayList3, arrayList4, System.currentTimeMillis());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static CategoryData loadCatalog(Context ctx, String tipo, boolean force) {
        // Same freshness window as isStale.
        long maxAge = ParentalUtils.clamp(AppConfig.config.optLong("catalogo_horas", 6L), 1L, 48L) * 3600000L;
        // Per-type lock. Concurrent loads of one type wait for a single fetch, while different
        // types can load in parallel.
        synchronized (lockFor(tipo)) {
            // force skips only the fresh-cache checks. If the network fails, stale data is still
            // returned below.
            if (!force) {
                CategoryData cached = memoryCatalog(tipo);
                // Memory is checked before disk, and a fresh disk copy is promoted into memory.
                if (cached != null && System.currentTimeMillis() - cached.timestamp < maxAge) {
                    return cached;
                }
                CategoryData stored = readFromDisk(ctx, tipo);
                if (stored != null && System.currentTimeMillis() - stored.timestamp < maxAge) {
                    synchronized (catalogs) {
                        catalogs.put(tipo, stored);
                    }
                    return stored;
                }
            }
            CategoryData fetched;
            String account = baseUrl + "|" + username;
            try {
                fetched = fetchCatalog(tipo);
            } catch (Exception e) {
                fetched = null;
            }
            // An account switched during the fetch keeps the old account's catalog out of its cache.
            if (fetched != null && !account.equals(baseUrl + "|" + username)) {
                return fetched;
            }
            if (fetched != null) {
                synchronized (catalogs) {
                    catalogs.put(tipo, fetched);
                }
                // Memory is updated before the disk write, so a failed save still leaves the
                // catalog usable.
                saveToDisk(ctx, fetched);
                return fetched;
            }
            // Sem rede: usa o que houver, mesmo vencido
            CategoryData fallback = memoryCatalog(tipo);
            if (fallback == null) {
                fallback = readFromDisk(ctx, tipo);
                if (fallback == null) {
                    fallback = new CategoryData(tipo, CollectionsKt.emptyList(), CollectionsKt.emptyList(), 0L);
                }
            }
            return fallback;
        }
    }

    /**
     * Ignores age entirely. Returns null only when neither memory nor disk has the type.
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

    public static void setCredentials(String b, String usuario, String senha) {
        // Any change clears the in-memory catalogs. Disk files need no clearing, because their
        // names already depend on baseUrl and username.
        if (!b.equals(baseUrl) || !usuario.equals(username) || !senha.equals(password)) {
            synchronized (catalogs) {
                catalogs.clear();
            }
        }
        // The change check above compares against the stored baseUrl, which is the value after
        // trimEnd with '/'.
        baseUrl = StringsKt.trimEnd(b, '/');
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
     * Tries every server at once and returns the first successful login. Failure codes: 1 bad
     * credentials, 2 expired or blocked, 3 unreachable.
     */
    public static ParamSet findServer(ArrayList list, String us, String se) {
        try {
            if (list.isEmpty()) {
                // An empty server list returns code 3 without starting any threads.
                return new ParamSet(3, "", "O app ainda não tem servidor configurado. Fale com o suporte.", false);
            }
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
                    // Each poll waits up to 20 s, so with 3 silent servers the loop can take about
                    // 60 s. Timed-out tasks leave no result.
                    Future future = completionService.poll(20L, TimeUnit.SECONDS);
                    if (future != null) {
                        // An exception thrown inside a task surfaces here and is rethrown through
                        // sneakyThrow.
                        ParamSet loginResult = (ParamSet) future.get();
                        if (loginResult.enabled) {
                            // An early return still reaches shutdownNow, which interrupts the
                            // logins still running.
                            return loginResult;
                        }
                        results.add(loginResult);
                    }
                }
                ParamSet found = null;
                for (Object o : results) {
                    // Account problems (code 2) are reported first, then wrong credentials (code
                    // 1), then a generic connection message.
                    if (((ParamSet) o).value == 2) {
                        found = (ParamSet) o;
                        break;
                    }
                }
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
                service.shutdownNow();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static void clearCache(Context ctx) {
        synchronized (catalogs) {
            catalogs.clear();
        }
        // Removes every "cat_" file for every account, including ".tmp" files left by an
        // interrupted save.
        File[] files = ctx.getFilesDir().listFiles();
        if (files != null) {
            ArrayList list = new ArrayList<>();
            for (File file : files) {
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

    public static List shortEpg(int streamId, int limit) {
        List list;
        try {
            // The limit is passed through to the server, and only entries that have not ended are
            // kept below.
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
                PromoWindow entry;
                if (listing == null) {
                    entry = null;
                } else {
                    // EPG text may arrive in Base64 or plain. decodeBase64 keeps plain text as it
                    // is.
                    String title = decodeBase64(listing.optString("title"));
                    String description = decodeBase64(listing.optString("description"));
                    // Timestamps are in seconds. A missing or unparsable value becomes 0.
                    Long start = StringsKt.toLongOrNull(listing.optString("start_timestamp"));
                    long startValue = start != null ? start.longValue() : 0L;
                    Long stop = StringsKt.toLongOrNull(listing.optString("stop_timestamp"));
                    long stopValue = stop != null ? stop.longValue() : 0L;
                    String image = listing.optString("image");
                    // The first non-empty of "image", "icon" and "img" is used.
                    if (image.length() == 0) {
                        image = listing.optString("icon");
                        if (image.length() == 0) {
                            image = listing.optString("img");
                        }
                    }
                    // Only values starting with "http" (which covers "https") are kept. Anything
                    // else becomes "".
                    if (!image.startsWith("http")) {
                        image = null;
                    }
                    String imageUrl = image == null ? "" : image;
                    entry = new PromoWindow(startValue, stopValue, title, description, imageUrl);
                }
                if (entry != null) {
                    entries.add(entry);
                }
            }
            // Só os programas que ainda não terminaram
            ArrayList upcoming = new ArrayList<>();
            list = upcoming;
            for (Object o : entries) {
                // Compared in seconds. Entries with a missing stop time (0) are always dropped.
                if (((PromoWindow) o).end > System.currentTimeMillis() / 1000) {
                    upcoming.add(o);
                }
            }
        } catch (Exception e) {
            // Any failure, network or JSON, returns an empty list instead of throwing.
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    public static void saveToDisk(Context context, CategoryData data) {
        try {
            String type = data.type;
            List items = data.entries;
            List categories = data.items;
            File file = cacheFile(context, type);
            File tmpFile = new File(file.getPath() + ".tmp");
            // Writes to a ".tmp" file first, so an interrupted write never replaces the existing
            // cache file.
            DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile), 65536));
            try {
                // Versão do formato do cache
                dataOutputStream.writeInt(3);
                dataOutputStream.writeLong(data.timestamp);
                dataOutputStream.writeInt(categories.size());
                // Each record is written in a fixed order that readFromDisk reads back field by
                // field: categories as id, name, adult; items as id, name, icon, category, rating,
                // extension, added, num, EPG channel, TMDB id.
                for (CategoryItem categoryItem : (List<CategoryItem>) categories) {
                    // writeUTF fails on strings over 65535 encoded bytes. Such a failure ends the
                    // whole save, which is then skipped silently.
                    dataOutputStream.writeUTF(categoryItem.id);
                    dataOutputStream.writeUTF(StringsKt.take(categoryItem.name, 500));
                    dataOutputStream.writeBoolean(categoryItem.adult);
                }
                dataOutputStream.writeInt(items.size());
                for (MediaItem mediaItem : (List<MediaItem>) items) {
                    dataOutputStream.writeInt(mediaItem.id);
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.name, 500));
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.cover, 1000));
                    dataOutputStream.writeUTF(mediaItem.category);
                    dataOutputStream.writeUTF(mediaItem.subtitle);
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.genre, 10));
                    dataOutputStream.writeLong(mediaItem.order);
                    dataOutputStream.writeInt(mediaItem.number);
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.epgId, 200));
                    dataOutputStream.writeUTF(StringsKt.take(mediaItem.tmdbId, 20));
                }
            } catch (Throwable th) {
                ParentalUtils.closeFinally(dataOutputStream, th);
                throw th;
            }
            ParentalUtils.closeFinally(dataOutputStream, null);
            // Between the delete and the rename no cache file exists. A read in that gap returns
            // null and falls back to the network.
            file.delete();
            tmpFile.renameTo(file);
        } catch (Exception e) {
            // Falha ao gravar o cache não impede o uso do catálogo
        }
    }

    public static JSONObject getVodInfo(int i) {
        // Only successful responses are cached, so a failed lookup is retried on the next call.
        String key = "v" + i;
        JSONObject jSONObject;
        synchronized (infoCache) {
            jSONObject = (JSONObject) infoCache.get(key);
        }
        // The lookup and the fetch are not atomic, so two callers may both fetch the same id. The
        // later put replaces the earlier one.
        if (jSONObject == null) {
            jSONObject = null;
            try {
                JSONObject fetched = HttpHelper.get(apiUrl("action=get_vod_info&vod_id=" + i), null, 15000).json();
                if (fetched != null) {
                    cacheInfo("v" + i, fetched);
                    jSONObject = fetched;
                }
            } catch (Exception e) {
                // Sem detalhes disponíveis
            }
        }
        return jSONObject;
    }

    public static void cacheInfo(String key, JSONObject object) {
        synchronized (infoCache) {
            infoCache.put(key, object);
        }
    }

    public static JSONObject getSeriesInfo(int i) {
        // Same caching rules as getVodInfo, under the "s" prefix.
        String key = "s" + i;
        JSONObject jSONObject;
        synchronized (infoCache) {
            jSONObject = (JSONObject) infoCache.get(key);
        }
        if (jSONObject == null) {
            jSONObject = null;
            try {
                JSONObject fetched = HttpHelper.get(apiUrl("action=get_series_info&series_id=" + i), null, 20000).json();
                if (fetched != null) {
                    cacheInfo("s" + i, fetched);
                    jSONObject = fetched;
                }
            } catch (Exception e) {
                // Sem detalhes disponíveis
            }
        }
        return jSONObject;
    }

    public static CategoryData readFromDisk(Context context, String str) {
        // cacheFile runs outside the try, so its failures propagate instead of deleting anything.
        File file = cacheFile(context, str);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 65536));
            CategoryData categoryData;
            try {
                // A file with another version is ignored but kept. Only read errors delete it.
                if (dataInputStream.readInt() != 3) {
                    categoryData = null;
                } else {
                    long jReadLong = dataInputStream.readLong();
                    int categoryCount = dataInputStream.readInt();
                    ArrayList arrayList = new ArrayList<>(categoryCount);
                    for (int i = 0; i < categoryCount; i++) {
                        String strReadUTF = dataInputStream.readUTF();
                        String strReadUTF2 = dataInputStream.readUTF();
                        boolean readBoolean = dataInputStream.readBoolean();
                        arrayList.add(new CategoryItem(strReadUTF, strReadUTF2, readBoolean));
                    }
                    int itemCount = dataInputStream.readInt();
                    ArrayList arrayList2 = new ArrayList<>(itemCount);
                    for (int i = 0; i < itemCount; i++) {
                        int id = dataInputStream.readInt();
                        String strReadUTF3 = dataInputStream.readUTF();
                        String strReadUTF4 = dataInputStream.readUTF();
                        String strReadUTF5 = dataInputStream.readUTF();
                        String strReadUTF6 = dataInputStream.readUTF();
                        String strReadUTF7 = dataInputStream.readUTF();
                        long added = dataInputStream.readLong();
                        int num = dataInputStream.readInt();
                        String strReadUTF8 = dataInputStream.readUTF();
                        String strReadUTF9 = dataInputStream.readUTF();
                        // The type comes from the argument, not from the file.
                        arrayList2.add(new MediaItem(str, id, strReadUTF3, strReadUTF4, strReadUTF5, strReadUTF6, strReadUTF7, added, num, strReadUTF8, strReadUTF9));
                    }
                    categoryData = new CategoryData(str, arrayList, arrayList2, jReadLong);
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
    public static MediaItem readCompactItem(JsonReader jsonReader, String str) throws IOException {
        ArrayList arrayList = new ArrayList<>(8);
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            JsonToken jsonTokenPeek = jsonReader.peek();
            String value = "";
            if (jsonTokenPeek == JsonToken.NULL) {
                jsonReader.nextNull();
            } else if (jsonTokenPeek == JsonToken.BOOLEAN) {
                value = String.valueOf(jsonReader.nextBoolean());
            } else {
                // Numbers are read as strings. A nested array or object makes nextString throw,
                // which fails the whole app-endpoint fetch.
                value = jsonReader.nextString();
            }
            arrayList.add(value);
        }
        jsonReader.endArray();
        Double idValue = StringsKt.toDoubleOrNull(field(0, arrayList));
        int iDoubleValue;
        if (idValue != null) {
            iDoubleValue = (int) idValue.doubleValue();
        } else {
            // Unlike the server-API path, a missing or non-numeric id keeps the item with id 0.
            iDoubleValue = 0;
        }
        String tmdbId = field(7, arrayList);
        if (tmdbId.equals("0")) {
            tmdbId = "";
        }
        MediaItem mediaItem;
        if (str.equals("live")) {
            Double num;
            mediaItem = new MediaItem(str, iDoubleValue, field(1, arrayList), field(2, arrayList), field(3, arrayList),
                    (num = StringsKt.toDoubleOrNull(field(6, arrayList))) != null ? (int) num.doubleValue() : 0, field(4, arrayList));
        } else if (str.equals("vod")) {
            String name = field(1, arrayList);
            String icon = field(2, arrayList);
            String categoryId = field(3, arrayList);
            String rating = formatRating(field(4, arrayList));
            String extension = field(5, arrayList);
            // VOD without an extension defaults to "mp4".
            String containerExtension = extension.length() == 0 ? "mp4" : extension;
            Long added = StringsKt.toLongOrNull(field(6, arrayList));
            long addedValue = added != null ? added.longValue() : 0L;
            mediaItem = new MediaItem(str, iDoubleValue, name, icon, categoryId, rating, containerExtension, addedValue, 0, "", tmdbId);
        } else {
            Long added;
            mediaItem = new MediaItem(str, iDoubleValue, field(1, arrayList), field(2, arrayList), field(3, arrayList), formatRating(field(4, arrayList)), "",
                    (added = StringsKt.toLongOrNull(field(5, arrayList))) != null ? added.longValue() : 0L, 0, "", tmdbId);
        }
        return mediaItem;
    }

    public static final String field(int i, ArrayList arrayList) {
        String str = (String) CollectionsKt.getOrNull(arrayList, i);
        // A null from getOrNull becomes "" before trim, so callers always get a string.
        return StringsKt.trim(str == null ? "" : str).toString();
    }

    /**
     * Strips bracket tags, a "(19xx)"/"(20xx)" year, quality and language tokens, and a trailing
     * "-", "|" or ":". Runs of spaces are then collapsed.
     */
    public static String cleanTitle(String str) {
        Pattern patternCompile = Pattern.compile("\\[[^\\]]*]");
        String strReplaceAll = patternCompile.matcher(str).replaceAll(" ");
        Pattern patternCompile2 = Pattern.compile("\\((19|20)\\d{2}\\)");
        String strReplaceAll2 = patternCompile2.matcher(strReplaceAll).replaceAll(" ");
        // Tokens match only as whole words and ignore case, so "dub" is removed but "DUBAI" is
        // kept.
        Pattern patternCompile3 = Pattern.compile("(?i)(^|\\s)(4K|UHD|FHD|FULL\\s?HD|HDR10\\+?|HDR|DV|DOLBY\\s?VISION|H\\.?265|HEVC|2160P|1080P|720P|3D|LEG|DUB|DUAL)(?=\\s|$)");
        String strReplaceAll3 = patternCompile3.matcher(strReplaceAll2).replaceAll(" ");
        Pattern patternCompile4 = Pattern.compile("\\s+[-|:]\\s*$");
        String strReplaceAll4 = patternCompile4.matcher(strReplaceAll3).replaceAll("");
        Pattern patternCompile5 = Pattern.compile("\\s{2,}");
        String strReplaceAll5 = patternCompile5.matcher(strReplaceAll4).replaceAll(" ");
        String string = StringsKt.trim(strReplaceAll5).toString();
        // If nothing is left, the original title is returned rather than "".
        return string.length() == 0 ? str : string;
    }

    public static String formatRating(String str) {
        Double value = StringsKt.toDoubleOrNull(str);
        String rating = "";
        // Non-positive or unparsable ratings give "". "8" gives "8.0", and the comma from a comma
        // locale is replaced by a dot.
        if (value != null && !(value <= 0.0)) {
            rating = String.format("%.1f", value).replace(',', '.');
        }
        return rating;
    }

    public static String urlEncode(String str) {
        // Used for path segments in stream URLs instead of the query-string encoder.
        return StringsKt.replace(HttpHelper.urlEncode(str), "+", "%20", false);
    }

    public static ParamSet taskValidateLogin(String b, String us, String se) {
        ParamSet loginResult;
        try {
            // Credentials only, no action. The reply is expected to hold "user_info".
            String url = buildApiUrl(b, us, se, "");
            JSONObject userInfo = null;
            HttpResult response = HttpHelper.get(url, null, 9000);
            JSONObject jSONObjectL = response.json();
            if (jSONObjectL != null) {
                userInfo = jSONObjectL.optJSONObject("user_info");
            }
            if (userInfo == null) {
                int code = response.code;
                // A 4xx without user_info means wrong credentials. Any other reply without it is
                // code 3.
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
                // Only "Expired", "Banned" and "Disabled" refuse access. Any other status counts
                // as active.
                loginResult = StringsKt.equals(strOptString, "Active", true) ? new ParamSet(0, b, "", true)
                        : StringsKt.equals(strOptString, "Expired", true)
                        ? new ParamSet(2, b, "Sua assinatura venceu. Renove para voltar a assistir.", false)
                        : !StringsKt.equals(strOptString, "Banned", true) && !StringsKt.equals(strOptString, "Disabled", true) ? new ParamSet(0, b, "", true)
                        : new ParamSet(2, b, "Seu acesso está bloqueado. Fale com o suporte.", false);
            }
        } catch (Exception e) {
            // Any exception, including a timeout after 9000, becomes code 3 for this server.
            loginResult = new ParamSet(3, b, "Não consegui falar com o servidor.", false);
        }
        return loginResult;
    }

    /** Um objeto de trava por tipo de catálogo. */
    public static Object lockFor(String str) {
        Object lock;
        synchronized (locks) {
            lock = locks.get(str);
            if (lock == null) {
                lock = new Object();
                locks.put(str, lock);
            }
        }
        return lock;
    }

    public static String liveStreamUrl(int i, String fmt) {
        // Only "m3u8" yields ".m3u8". Every other format, including an empty one, yields ".ts": id
        // 42 gives ".../live/<user>/<pass>/42.ts".
        return baseUrl + "/live/" + urlEncode(username) + "/" + urlEncode(password) + "/" + i + "." + (!fmt.equals("m3u8") ? "ts" : "m3u8");
    }

    public static String movieUrl(int i, String ext) {
        // Film 7 with ext "mp4" gives ".../movie/<user>/<pass>/7.mp4".
        return baseUrl + "/movie/" + urlEncode(username) + "/" + urlEncode(password) + "/" + i + "." + ext;
    }

    public static String seriesUrl(int i, String ext) {
        // i is the episode id, not the series id.
        return baseUrl + "/series/" + urlEncode(username) + "/" + urlEncode(password) + "/" + i + "." + ext;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without being declared or wrapped. The
        // declared return value is never produced.
        throw (T) thrown;
    }
}
