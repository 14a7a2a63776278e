/*
 * Stand-in for the IPTV server (Xtream-style player_api.php and the /live, /movie, /series stream
 * paths): users, categories, streams, film and series details and a daily programme guide, answered
 * from stubs/data/users.json and catalog.json and the users' state in memory.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Iptv {

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final JSONObject catalog;
    private final String filesBase;
    private int openStreams;

    Iptv(String usersJson, JSONObject catalog, String filesBase) throws JSONException {
        JSONArray a = new JSONArray(usersJson);
        for (int i = 0; i < a.length(); i++) users.put(a.getJSONObject(i).getString("username"), a.getJSONObject(i));
        this.catalog = catalog;
        this.filesBase = filesBase;
    }

    /** The user with these credentials, or null. */
    synchronized JSONObject user(String name, String pass) throws JSONException {
        JSONObject u = users.get(name);
        return u != null && u.getString("password").equals(pass) ? u : null;
    }

    synchronized boolean active(String name) throws JSONException {
        JSONObject u = users.get(name);
        return u != null && u.getString("status").equals("Active");
    }

    synchronized Servers.Reply api(Map<String, String> q) throws JSONException {
        JSONObject u = user(q.getOrDefault("username", ""), q.getOrDefault("password", ""));
        if (u == null) return Servers.Reply.json(401, new JSONObject());
        String action = q.getOrDefault("action", "");
        if (action.isEmpty()) {
            // The active_cons value here is the number of stream replies being built at that
            // moment for all users together, not only for this user as on an Xtream server.
            JSONObject info = new JSONObject().put("username", u.getString("username")).put("auth", 1)
                    .put("status", u.getString("status")).put("exp_date", String.valueOf(u.getLong("exp_date")))
                    .put("active_cons", String.valueOf(openStreams)).put("max_connections", String.valueOf(u.getInt("max_connections")));
            JSONObject server = new JSONObject().put("url", "127.0.0.1").put("server_protocol", "http")
                    .put("timestamp_now", System.currentTimeMillis() / 1000);
            return Servers.Reply.json(new JSONObject().put("user_info", info).put("server_info", server));
        }
        if (!u.getString("status").equals("Active")) return Servers.Reply.json(403, new JSONObject());
        String cat = q.get("category_id");
        switch (action) {
            case "get_live_categories": return Servers.Reply.json(catalog.getJSONArray("live_categories"));
            case "get_vod_categories": return Servers.Reply.json(catalog.getJSONArray("vod_categories"));
            case "get_series_categories": return Servers.Reply.json(catalog.getJSONArray("series_categories"));
            case "get_live_streams": return Servers.Reply.json(streams("live", cat));
            case "get_vod_streams": return Servers.Reply.json(streams("vod", cat));
            case "get_series": return Servers.Reply.json(streams("series", cat));
            case "get_vod_info": {
                JSONObject v = find("vod", "stream_id", q.getOrDefault("vod_id", ""));
                if (v == null) return Servers.Reply.json(new JSONArray());
                JSONObject info = new JSONObject(v.getJSONObject("info").toString()).put("name", v.getString("name"))
                        .put("movie_image", image("vod", v.getInt("stream_id"))).put("rating", v.getString("rating"))
                        .put("backdrop_path", new JSONArray().put(image("fundo-vod", v.getInt("stream_id"))));
                JSONObject data = new JSONObject().put("stream_id", v.getInt("stream_id")).put("name", v.getString("name"))
                        .put("category_id", v.getString("category_id")).put("container_extension", v.getString("container_extension"));
                return Servers.Reply.json(new JSONObject().put("info", info).put("movie_data", data));
            }
            case "get_series_info": {
                JSONObject s = find("series", "series_id", q.getOrDefault("series_id", ""));
                if (s == null) return Servers.Reply.json(new JSONArray());
                int sid = s.getInt("series_id");
                JSONObject info = new JSONObject(s.getJSONObject("info").toString()).put("name", s.getString("name"))
                        .put("cover", image("series", sid)).put("rating", s.getString("rating"))
                        .put("backdrop_path", new JSONArray().put(image("fundo-series", sid)));
                JSONObject episodes = new JSONObject();
                JSONObject seasons = s.getJSONObject("seasons");
                for (Iterator<String> it = seasons.keys(); it.hasNext(); ) {
                    String season = it.next();
                    JSONArray list = seasons.getJSONArray(season), out = new JSONArray();
                    for (int i = 0; i < list.length(); i++) {
                        int secs = list.getJSONArray(i).getInt(1);
                        int id = episodeId(sid, Integer.parseInt(season), i + 1);
                        out.put(new JSONObject().put("id", String.valueOf(id)).put("season", Integer.parseInt(season))
                                .put("episode_num", i + 1).put("title", list.getJSONArray(i).getString(0))
                                .put("container_extension", "mp4")
                                .put("info", new JSONObject().put("movie_image", image("ep", id)).put("duration_secs", secs)
                                        .put("duration", String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60))
                                        .put("plot", "Episódio " + (i + 1) + " da temporada " + season + ".")));
                    }
                    episodes.put(season, out);
                }
                return Servers.Reply.json(new JSONObject().put("info", info).put("episodes", episodes));
            }
            case "get_short_epg": {
                JSONObject ch = find("live", "stream_id", q.getOrDefault("stream_id", ""));
                int limit = Integer.parseInt(q.getOrDefault("limit", "4"));
                return Servers.Reply.json(new JSONObject().put("epg_listings", ch == null ? new JSONArray() : guide(ch, limit)));
            }
            default:
                return Servers.Reply.json(new JSONArray());
        }
    }

    static int episodeId(int seriesId, int season, int episode) {
        return seriesId * 100 + season * 10 + episode;
    }

    private String image(String kind, int id) {
        return filesBase + "/img/" + kind + "-" + id + ".png";
    }

    /** The streams of one type (live, vod, series), as the API lists them. */
    JSONArray streams(String type, String category) throws JSONException {
        JSONArray src = catalog.getJSONArray(type), out = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject s = src.getJSONObject(i);
            if (category != null && !category.equals(s.getString("category_id"))) continue;
            JSONObject o = new JSONObject().put("num", i + 1).put("name", s.getString("name")).put("category_id", s.getString("category_id"));
            if (type.equals("series")) {
                o.put("series_id", s.getInt("series_id")).put("cover", image("series", s.getInt("series_id")))
                        .put("rating", s.getString("rating")).put("last_modified", String.valueOf(s.getLong("last_modified")))
                        .put("tmdb", s.getString("tmdb_id"));
            } else if (type.equals("vod")) {
                o.put("stream_id", s.getInt("stream_id")).put("stream_type", "movie").put("stream_icon", image("vod", s.getInt("stream_id")))
                        .put("rating", s.getString("rating")).put("added", String.valueOf(s.getLong("added")))
                        .put("container_extension", s.getString("container_extension")).put("tmdb_id", s.getString("tmdb_id"));
            } else {
                o.put("num", s.getInt("num")).put("stream_id", s.getInt("stream_id")).put("stream_type", "live")
                        .put("stream_icon", image("live", s.getInt("stream_id"))).put("epg_channel_id", s.getString("epg_channel_id"))
                        .put("added", "1760000000");
            }
            out.put(o);
        }
        return out;
    }

    JSONObject find(String type, String key, String id) throws JSONException {
        JSONArray src = catalog.getJSONArray(type);
        for (int i = 0; i < src.length(); i++) {
            if (String.valueOf(src.getJSONObject(i).getInt(key)).equals(id)) return src.getJSONObject(i);
        }
        return null;
    }

    /** The channel's programmes not yet ended, from its daily schedule placed on yesterday, today and tomorrow. */
    JSONArray guide(JSONObject channel, int limit) throws JSONException {
        JSONArray day = catalog.getJSONObject("epg").getJSONArray(channel.getString("epg"));
        ZoneId zone = ZoneId.systemDefault();
        List<long[]> times = new ArrayList<>();
        List<JSONArray> shows = new ArrayList<>();
        LocalDate today = LocalDate.now(zone);
        for (int d = -1; d <= 1; d++) {
            for (int i = 0; i < day.length(); i++) {
                long start = today.plusDays(d).atTime(LocalTime.parse(day.getJSONArray(i).getString(0))).atZone(zone).toEpochSecond();
                times.add(new long[] {start});
                shows.add(day.getJSONArray(i));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        JSONArray out = new JSONArray();
        for (int i = 0; i + 1 < times.size() && out.length() < limit; i++) {
            long start = times.get(i)[0], stop = times.get(i + 1)[0];
            if (stop <= now) continue;
            out.put(new JSONObject().put("title", b64(shows.get(i).getString(1))).put("description", b64(shows.get(i).getString(2)))
                    .put("start_timestamp", String.valueOf(start)).put("stop_timestamp", String.valueOf(stop)));
        }
        return out;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** A stream path: the media of that id for valid credentials, 404 for an unknown id. */
    Servers.Reply stream(String kind, String name, String pass, String file) throws JSONException {
        synchronized (this) {
            // Only the credentials are checked here: a user whose status is not Active, or who
            // already has max_connections streams open, still gets media, while an Xtream server
            // refuses such a stream.
            if (user(name, pass) == null) return Servers.Reply.json(401, new JSONObject());
            String id = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
            boolean known;
            if (kind.equals("live")) known = find("live", "stream_id", id) != null;
            else if (kind.equals("movie")) known = find("vod", "stream_id", id) != null;
            else known = episodeExists(id);
            if (!known) return Servers.Reply.json(404, new JSONObject());
            openStreams++;
        }
        try {
            // The body is never real video: it is always 64 KiB of the text kind/file and a
            // newline, repeated, whatever content type the file's extension picks.
            byte[] media = new byte[64 * 1024];
            byte[] tag = (kind + "/" + file + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < media.length; i++) media[i] = tag[i % tag.length];
            return new Servers.Reply(200, file.endsWith(".ts") ? "video/mp2t" : file.endsWith(".m3u8") ? "application/x-mpegURL" : "video/mp4", media);
        } finally {
            synchronized (this) {
                openStreams--;
            }
        }
    }

    private boolean episodeExists(String id) throws JSONException {
        JSONArray series = catalog.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject s = series.getJSONObject(i);
            JSONObject seasons = s.getJSONObject("seasons");
            for (Iterator<String> it = seasons.keys(); it.hasNext(); ) {
                String season = it.next();
                for (int e = 1; e <= seasons.getJSONArray(season).length(); e++) {
                    if (String.valueOf(episodeId(s.getInt("series_id"), Integer.parseInt(season), e)).equals(id)) return true;
                }
            }
        }
        return false;
    }
}
