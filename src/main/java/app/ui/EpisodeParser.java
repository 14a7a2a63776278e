/*
 * Turns a details JSON whose "episodes" object maps keys to arrays of episode objects into a
 * sorted list of Episode values, filling season, number and duration from fallbacks when fields
 * are missing or not numeric. episodeTitle separately strips a raw episode title down to its
 * readable name. The static fields are shared lists and defaults that the static block starts as
 * empty lists and empty strings.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public abstract class EpisodeParser {
    public static List seriesList;
    public static List episodeList;
    public static String defaultSerie;
    public static String defaultTitle;
    public static int pageCount;

    /**
     * Returns the shared empty list when json is null or has no "episodes" object; otherwise each
     * key's array is read in turn and array entries that are not objects are skipped.
     */
    public static List parseEpisodes(JSONObject json) {
        int number;
        int season;
        String image;
        String duration;
        JSONObject episodes = json == null ? null : json.optJSONObject("episodes");
        if(episodes == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList result = new ArrayList();
        Iterator iterator = episodes.keys();
        while(iterator.hasNext()) {
            Object key = iterator.next();
            JSONArray items = episodes.optJSONArray(((String)key));
            if(items != null) {
                int count = items.length();
                for(int i = 0; i < count; ++i) {
                    JSONObject item = items.optJSONObject(i);
                    if(item != null) {
                        JSONObject info = item.optJSONObject("info");
                        int seconds = 0;
                        int durationSecs = info == null ? 0 : info.optInt("duration_secs", 0);
                        // A positive "duration_secs" wins; zero, negative or missing values fall
                        // back to parsing the "duration" text.
                        if(durationSecs > 0) {
                            seconds = durationSecs;
                        }
                        else {
                            // Fall back to a "mm:ss" or "hh:mm:ss" duration text
                            if(info == null) {
                                duration = "";
                            }
                            else {
                                duration = info.optString("duration");
                                if(duration == null) {
                                    duration = "";
                                }
                            }
                            // Parts that are not integers are dropped before counting: "01:02:03"
                            // gives 3723 seconds, "45:10" gives 2710, while a single number or
                            // four parts leave 0, and "1:xx:30" becomes two numbers and gives 90.
                            List parts = StringsKt.split(duration, new String[]{":"}, false, 0);
                            ArrayList numbers = new ArrayList();
                            for(Object part: parts) {
                                Integer value = StringsKt.toIntOrNull(StringsKt.trim(((String)part)).toString());
                                if(value != null) {
                                    numbers.add(value);
                                }
                            }
                            switch(numbers.size()) {
                                case 2: {
                                    seconds = ((Number)numbers.get(1)).intValue() + ((Number)numbers.get(0)).intValue() * 60;
                                    break;
                                }
                                case 3: {
                                    seconds = ((Number)numbers.get(2)).intValue() + (((Number)numbers.get(1)).intValue() * 60 + ((Number)numbers.get(0)).intValue() * 3600);
                                }
                            }
                        }
                        String id = item.optString("id");
                        Integer idValue = StringsKt.toIntOrNull(id);
                        // Items whose "id" is not an integer are left out of the result entirely.
                        if(idValue != null) {
                            int episodeId = idValue;
                            String seasonText = item.optString("season");
                            Integer seasonValue = StringsKt.toIntOrNull(seasonText);
                            // Season comes from the item, else from the array's key, else 1; an
                            // item without "season" under key "2" gets season 2.
                            if(seasonValue == null) {
                                Integer keySeason = StringsKt.toIntOrNull(((String)key));
                                season = keySeason == null ? 1 : keySeason;
                            }
                            else {
                                season = seasonValue;
                            }
                            String numberText = item.optString("episode_num");
                            Integer numberValue = StringsKt.toIntOrNull(numberText);
                            // Without a numeric "episode_num" the number is the item's 1-based
                            // position in its array.
                            if(numberValue == null) {
                                number = i + 1;
                            }
                            else {
                                number = numberValue;
                            }
                            String title = item.optString("title");
                            String extension = item.optString("container_extension");
                            // An empty container extension defaults to "mp4".
                            if(extension.length() == 0) {
                                extension = "mp4";
                            }
                            if(info == null) {
                                image = null;
                            }
                            else {
                                image = info.optString("movie_image");
                            }
                            String plot = "";
                            if(image == null) {
                                image = "";
                            }
                            if(info != null) {
                                String text = info.optString("plot");
                                if(text != null) {
                                    plot = text;
                                }
                            }
                            result.add(new Episode(episodeId, season, number, title, extension, image, plot, seconds));
                        }
                    }
                }
            }
        }
        // The result is a sorted copy ordered by season, then by episode number.
        final Function1<Episode, Integer> firstKey = e -> e.season;
        final Function1<Episode, Integer> secondKey = e -> e.number;
        return CollectionsKt.sortedWith(result, ComparisonsKt.compareBy(new Function1[]{firstKey, secondKey}));
    }

    public static String episodeTitle(Episode e, String serie) {
        String title = e.title;
        // Keep only the part after the last " - " separator
        int separator = title.lastIndexOf(" - ", StringsKt.getLastIndex(title));
        if(separator != -1) {
            title = title.substring(3 + separator, title.length());
        }
        String cleaned = StringsKt.trim(title).toString();
        if(serie.length() > 0) {
            // The series name is removed wherever it appears, ignoring case, and only when a
            // non-empty name is given.
            cleaned = StringsKt.replace(cleaned, serie, "", true);
        }
        // Episode codes such as S01E02, T1:E3 or 1x05 are replaced with a space; title "Show
        // S01E02" with serie "Show" becomes " S01E02" and then only spaces.
        String withoutCodes = Pattern.compile("(?i)\\b(S\\d{1,2}\\s?E\\d{1,3}|T\\d{1,2}\\s?:?\\s?E\\d{1,3}|\\d{1,2}x\\d{1,3})\\b").matcher(cleaned).replaceAll(" ");
        // Strips leading and trailing runs of spaces, hyphens, en dashes, colons, pipes and dots
        // left behind by the removals.
        String withoutEdges = Pattern.compile("^[\\s\\-\u2013:|.]+|[\\s\\-\u2013:|.]+$").matcher(withoutCodes).replaceAll("");
        String collapsed = Pattern.compile("\\s{2,}").matcher(withoutEdges).replaceAll(" ");
        String result = StringsKt.trim(collapsed).toString();
        // When nothing readable remains, as in the "Show S01E02" example, the title becomes
        // "Episódio" followed by the episode number.
        return result.length() == 0 ? "Episódio " + e.number : result;
    }

    static {
        EpisodeParser.seriesList = EmptyList.INSTANCE;
        EpisodeParser.episodeList = EmptyList.INSTANCE;
        EpisodeParser.defaultTitle = "";
        EpisodeParser.defaultSerie = "";
    }
}
