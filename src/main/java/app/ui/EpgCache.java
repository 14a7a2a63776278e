/*
 * Static caches and scheduling for programme guide data and cover lookup. scheduleLoad submits a
 * TaskRunner per stream id to a three-thread pool unless a fresh entry exists, with pendingIds
 * blocking duplicate submissions. enqueue batches stream ids per URL in queue and restarts an 800
 * ms delayed fetchTask, skipping URLs fetched within 30 minutes. lookupTitle maps programme titles
 * to catalog cover URLs through normalizeTitle keys, and formatTime renders epoch seconds as
 * HH:mm.
 */
package app.ui;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.jobs.QueuedJob;
import kotlin.text.StringsKt;
import app.tasks.TaskRunner;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public abstract class EpgCache {
    /**
     * Stream id (boxed Integer) to its CacheEntry; read by getEntry and by the freshness check in
     * scheduleLoad.
     */
    public static final ConcurrentHashMap entries = new ConcurrentHashMap();
    /**
     * Ids whose load has been submitted; add returning false stops a second submission for the
     * same id.
     */
    public static final Set pendingIds = Collections.synchronizedSet(new HashSet());
    /**
     * At most three loads run at once; further tasks wait in the pool's queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(3);
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    /**
     * Shared HH:mm formatter with a pt-BR locale, formatting in the default time zone.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
    /**
     * Normalized title to cover URL; lookupTitle swaps in a fully built map in one assignment, so
     * readers of the volatile field never see a half-built index.
     */
    public static volatile Map titleIndex = MapsKt.emptyMap();
    /**
     * Catalog-size signature the current titleIndex was built for; 0 until the first build.
     */
    public static volatile int lastSignature;
    /**
     * URL to the set of stream ids waiting for it; the linked map keeps URLs in insertion order.
     */
    public static final Map queue = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * URL to the millisecond time of its last fetch; enqueue ignores a URL while this is under 30
     * minutes old.
     */
    public static final Map lastFetchTimes = Collections.synchronizedMap(new HashMap());
    public static final QueuedJob fetchTask = new QueuedJob(1);
    public static final QueuedJob refreshTask = new QueuedJob(2);

    public static CacheEntry getEntry(int id) {
        return (CacheEntry)entries.get(Integer.valueOf(id));
    }

    /**
     * Returns the cover URL for the first candidate key found in the index, or an empty string
     * when none match.
     */
    public static String lookupTitle(String raw) {
        CategoryData vod = CatalogRepository.memoryCatalog("vod");
        CategoryData series = CatalogRepository.memoryCatalog("series");
        // the title index is rebuilt only when the catalog sizes change
        int signature = (vod != null && vod.items != null?vod.items.size():0) * 31 + (series != null && series.items != null?series.items.size():0);
        // With both catalogs empty the signature is 0 and the previous index is kept.
        if(signature != lastSignature && signature > 0) {
            HashMap index = new HashMap();
            CategoryData[] catalogs = new CategoryData[]{vod, series};
            ArrayList available = new ArrayList();

            for(int i = 0; i < 2; ++i) {
                CategoryData catalog = catalogs[i];
                if(catalog != null) {
                    available.add(catalog);
                }
            }

            Iterator catalogIterator = available.iterator();

            while(catalogIterator.hasNext()) {
                CategoryData catalog = (CategoryData)catalogIterator.next();
                Iterator itemIterator = catalog.items.iterator();

                while(itemIterator.hasNext()) {
                    MediaItem item = (MediaItem)itemIterator.next();
                    if(item.cover.length() > 0) {
                        String name = item.name;
                        String key = normalizeTitle(name);
                        // putIfAbsent keeps the first cover for a key, so a vod item wins over a
                        // series item with the same normalized name; items with an empty cover are
                        // never indexed.
                        index.putIfAbsent(key, item.cover);
                    }
                }
            }

            titleIndex = index;
            lastSignature = signature;
        }

        Intrinsics.checkNotNullParameter(raw, "t");
        ArrayList candidates = new ArrayList();
        // Candidates in order: the whole title, the part before the first " - ", and the part
        // after the first colon.
        candidates.add(normalizeTitle(raw));
        if(StringsKt.contains(raw, " - ", false)) {
            candidates.add(normalizeTitle(StringsKt.substringBefore(raw, " - ", raw)));
        }

        if(StringsKt.contains(raw, ":", false)) {
            int colon = StringsKt.indexOf(raw, ":", 0, false);
            if(colon != -1) {
                String afterColon = raw.substring(colon + 1, raw.length());
                Intrinsics.checkNotNullExpressionValue(afterColon, "substring(...)");
                raw = afterColon;
            }

            String tail = normalizeTitle(raw);
            // The after-colon part is kept only if it is at least 8 characters once normalized.
            // Example: "Jornal: Edição Especial" adds "edicao especial" (15), while "Filme: Up"
            // drops "up".
            if(tail.length() < 8) {
                tail = null;
            }

            if(tail != null) {
                candidates.add(tail);
            }
        }

        ArrayList usable = new ArrayList();
        Iterator candidateIterator = candidates.iterator();

        while(candidateIterator.hasNext()) {
            Object candidate = candidateIterator.next();
            // Keys under 3 characters are dropped, which also discards titles that normalize to an
            // empty string.
            if(((String)candidate).length() >= 3) {
                usable.add(candidate);
            }
        }

        // distinct keeps first occurrences in order, so the whole-title key is tried first and the
        // first hit is returned.
        Iterator keyIterator = CollectionsKt.distinct((List)usable).iterator();

        String cover;
        do {
            if(!keyIterator.hasNext()) {
                return "";
            }

            String key = (String)keyIterator.next();
            cover = (String)titleIndex.get(key);
        } while(cover == null);

        return cover;
    }

    /**
     * Input is epoch seconds, scaled by 1000 for Date; zero or a negative value gives an empty
     * string instead of a 1970 time.
     */
    public static String formatTime(long time) {
        String text;
        if(time <= 0L) {
            text = "";
        } else {
            text = timeFormat.format(new Date(time * 1000L));
            Intrinsics.checkNotNullExpressionValue(text, "format(...)");
        }

        return text;
    }

    /**
     * Batches stream ids by URL for the delayed fetchTask. A URL fetched less than 1,800,000 ms
     * (30 minutes) ago is ignored entirely, so its id is not queued.
     */
    public static void enqueue(int streamId, String url) {
        Long lastFetch = (Long)lastFetchTimes.get(url);
        if(lastFetch == null || System.currentTimeMillis() - lastFetch.longValue() >= 1800000L) {
            Map pending = queue;
            Intrinsics.checkNotNullExpressionValue(pending, "fila");
            // The map is locked for the get-then-put, which the synchronized wrapper does not make
            // atomic by itself; without it two threads could each create a set and one id would be
            // lost.
            synchronized(pending) {
                Object ids = pending.get(url);
                if(ids == null) {
                    ids = new HashSet();
                    pending.put(url, ids);
                }

                ((Set)ids).add(Integer.valueOf(streamId));
            }

            // each new request restarts the delay so queued ids are fetched together
            QueuedJob job = fetchTask;
            // Example: three calls 300 ms apart lead to a single run, 800 ms after the last call.
            HttpHelper.removeCallback(job);
            HttpHelper.postDelayed(800L, job);
        }
    }

    /**
     * Builds a comparison key: lower-case, accents stripped, bracketed parts, quality or airing
     * tags, episode markers and years removed, then only a-z and 0-9 kept with single spaces.
     * Example: "Café (2019) - Ep. 3 HD" becomes "cafe".
     */
    public static String normalizeTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "t");
        String lower = title.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        // NFD splits an accented letter into its base letter plus combining marks, which the \p{M}
        // pattern then strips, so é becomes e.
        String decomposed = Normalizer.normalize(lower, Normalizer.Form.NFD);
        Intrinsics.checkNotNullExpressionValue(decomposed, "normalize(...)");
        Pattern marks = Pattern.compile("\\p{M}+");
        Intrinsics.checkNotNullExpressionValue(marks, "compile(...)");
        String withoutMarks = marks.matcher(decomposed).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(withoutMarks, "replaceAll(...)");
        Pattern brackets = Pattern.compile("\\[[^\\]]*]|\\([^)]*\\)");
        Intrinsics.checkNotNullExpressionValue(brackets, "compile(...)");
        String withoutBrackets = brackets.matcher(withoutMarks).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(withoutBrackets, "replaceAll(...)");
        // Tags are matched after accent removal, so accented spellings of these words are caught
        // too.
        Pattern tags = Pattern.compile("\\b(ao vivo|reprise|inedito|estreia|novo|nova|legendado|dublado|dub|leg|hd|fhd|4k|sd)\\b");
        Intrinsics.checkNotNullExpressionValue(tags, "compile(...)");
        String withoutTags = tags.matcher(withoutBrackets).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(withoutTags, "replaceAll(...)");
        // Years 1900 to 2099 are removed as well, so a title with and without its year yields the
        // same key.
        Pattern episodes = Pattern.compile("\\b(s\\d{1,2}\\s?e\\d{1,3}|t\\d{1,2}\\s?:?\\s?e\\d{1,3}|\\d{1,2}x\\d{1,3}|ep\\.?\\s?\\d+|episodio\\s?\\d+|temporada\\s?\\d+|cap(itulo)?\\.?\\s?\\d+|(19|20)\\d{2})\\b");
        Intrinsics.checkNotNullExpressionValue(episodes, "compile(...)");
        String withoutEpisodes = episodes.matcher(withoutTags).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(withoutEpisodes, "replaceAll(...)");
        // Anything not a-z or 0-9 becomes a space, including letters of other scripts, so a title
        // written entirely in one ends up empty.
        Pattern symbols = Pattern.compile("[^a-z0-9]+");
        Intrinsics.checkNotNullExpressionValue(symbols, "compile(...)");
        String alphanumeric = symbols.matcher(withoutEpisodes).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(alphanumeric, "replaceAll(...)");
        String trimmed = StringsKt.trim(alphanumeric).toString();
        Pattern spaces = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(spaces, "compile(...)");
        Intrinsics.checkNotNullParameter(trimmed, "input");
        String result = spaces.matcher(trimmed).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(result, "replaceAll(...)");
        return result;
    }

    /**
     * Skips the load when the cached entry is at most 10 minutes old and either has no current
     * programme and is under 3 minutes old, or has a current programme whose end (in seconds) is
     * still ahead. Example: an entry 5 minutes old with no current programme is reloaded; one
     * whose programme ends later is not.
     */
    public static void scheduleLoad(MediaItem item) {
        Intrinsics.checkNotNullParameter(item, "c");
        CacheEntry entry = (CacheEntry)entries.get(Integer.valueOf(item.id));
        if(entry != null) {
            long now = System.currentTimeMillis();
            long age = now - entry.loadedAt;
            if(age <= 600000L) {
                EpgProgramme current = entry.current;
                if(current == null && age < 180000L || current != null && current.end * 1000 > now) {
                    return;
                }
            }
        }

        Integer id = Integer.valueOf(item.id);
        // Only the caller that actually adds the id submits a task; while the id stays in the set,
        // later calls submit nothing.
        if(pendingIds.add(id)) {
            Runnable task = new TaskRunner(10, item);
            executor.execute(task);
        }
    }
}
