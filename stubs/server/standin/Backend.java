/*
 * Stand-in for the app backend (/appapi.php?a=ACTION): devices and their tokens, the config each
 * device gets, revisions, the compact catalog, profiles, progress and favourites, password recovery,
 * and billing. Billing always answers unpaid: only test code (markPaid, cancelInvoice) changes that.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Backend {

    /** Profiles, progress and favourites of an account, or of a device with no account. */
    static final class Scope {
        final List<JSONObject> profiles = new ArrayList<>();
        final Map<Integer, Map<String, JSONObject>> progress = new HashMap<>();
        final Map<Integer, Map<String, JSONObject>> favourites = new HashMap<>();

        Map<String, JSONObject> progress(int profile) {
            return progress.computeIfAbsent(profile, p -> new LinkedHashMap<>());
        }

        Map<String, JSONObject> favourites(int profile) {
            return favourites.computeIfAbsent(profile, p -> new LinkedHashMap<>());
        }
    }

    static final class Account {
        final JSONObject data;
        final Scope scope = new Scope();
        final List<JSONObject> invoices = new ArrayList<>();

        Account(JSONObject data) throws JSONException {
            this.data = data;
        }

        String user() throws JSONException {
            return data.getString("usuario");
        }
    }

    static final class Device {
        final String id;
        final String token;
        final JSONObject record = new JSONObject();
        final Scope scope = new Scope();
        final List<Integer> seenAlerts = new ArrayList<>();
        Account account;

        Device(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    /** The base config every device gets; tests may change it. */
    public final JSONObject config;
    private final Iptv iptv;
    private final String iptvBase;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Device> byToken = new HashMap<>();
    final Map<String, Device> byId = new HashMap<>();
    /** What recuperar sent: one entry per destination. */
    public final List<JSONObject> outbox = new ArrayList<>();
    public final List<Integer> bannerClicks = new ArrayList<>();
    /** The tipo of each a=catalogo request, in order (test code reads it). */
    public final List<String> catalogRequests = new ArrayList<>();
    private int revG = 1, revD = 1, revC = 1, nextProfile = 1, nextInvoice = 1;

    Backend(JSONObject base, JSONArray accountList, Iptv iptv, String iptvBase) throws JSONException {
        this.config = base;
        this.iptv = iptv;
        this.iptvBase = iptvBase;
        reloadAccounts(accountList);
    }

    /** The accounts as the data lists them: a known account's data is replaced (its state kept), a new one is added. */
    synchronized void reloadAccounts(JSONArray accountList) throws JSONException {
        for (int i = 0; i < accountList.length(); i++) {
            JSONObject data = accountList.getJSONObject(i);
            Account known = accounts.get(data.getString("usuario"));
            if (known != null) {
                Servers.replace(known.data, data);
                continue;
            }
            Account a = new Account(data);
            accounts.put(a.user(), a);
            // The account's first profiles, as the data lists them ({nome, cor}).
            JSONArray seed = a.data.optJSONArray("perfis");
            for (int j = 0; seed != null && j < seed.length(); j++)
                a.scope.profiles.add(new JSONObject(seed.getJSONObject(j).toString()).put("id", nextProfile++));
        }
    }

    synchronized Servers.Reply handle(Map<String, String> q, String token, String profileHeader, JSONObject body) throws JSONException {
        String action = q.getOrDefault("a", "");
        Device d = token == null ? null : byToken.get(token);
        if (action.equals("registrar")) return register(d, body);
        if (action.equals("sync")) {
            JSONObject r = new JSONObject().put("ok", true).put("conhecido", d != null);
            if (d != null) r.put("rev", new JSONObject().put("g", revG).put("d", revD).put("c", revC));
            return Servers.Reply.json(r);
        }
        if (d == null) return Servers.Reply.json(new JSONObject().put("ok", false));
        Scope scope = d.account != null ? d.account.scope : d.scope;
        int profile = profileHeader == null ? 0 : Integer.parseInt(profileHeader);
        switch (action) {
            case "config": {
                JSONObject r = config(d).put("ok", true);
                return Servers.Reply.json(r);
            }
            case "catalogo":
                catalogRequests.add(q.getOrDefault("tipo", ""));
                return Servers.Reply.json(catalog(d, q.getOrDefault("tipo", "")));
            case "perfis": {
                JSONArray list = new JSONArray();
                for (JSONObject p : scope.profiles) list.put(p);
                return Servers.Reply.json(new JSONObject().put("ok", true).put("perfis", list));
            }
            case "perfil_criar":
                if (scope.profiles.size() >= 5) return Servers.Reply.json(new JSONObject().put("ok", false).put("msg", "Limite de 5 perfis."));
                scope.profiles.add(new JSONObject().put("id", nextProfile++).put("nome", body.optString("nome")).put("cor", body.optString("cor")));
                return Servers.Reply.json(new JSONObject().put("ok", true));
            case "perfil_editar":
            case "perfil_excluir": {
                JSONObject p = null;
                for (JSONObject each : scope.profiles) if (each.getInt("id") == body.optInt("id")) p = each;
                if (p == null) return Servers.Reply.json(new JSONObject().put("ok", false).put("msg", "Perfil não encontrado."));
                if (action.equals("perfil_editar")) {
                    p.put("nome", body.optString("nome")).put("cor", body.optString("cor"));
                } else {
                    scope.profiles.remove(p);
                    scope.progress.remove(p.getInt("id"));
                    scope.favourites.remove(p.getInt("id"));
                }
                return Servers.Reply.json(new JSONObject().put("ok", true));
            }
            case "continuar": {
                List<JSONObject> list = new ArrayList<>(scope.progress(profile).values());
                list.sort((a, b) -> Long.compare(b.optLong("em"), a.optLong("em")));
                JSONArray progress = new JSONArray(), favs = new JSONArray();
                for (int i = 0; i < list.size() && i < 400; i++) progress.put(list.get(i));
                for (JSONObject f : scope.favourites(profile).values()) if (favs.length() < 500) favs.put(f);
                return Servers.Reply.json(new JSONObject().put("ok", true).put("continuar", progress).put("favoritos", favs));
            }
            case "progresso":
                scope.progress(profile).put(body.optString("tipo") + ":" + body.optInt("id"), body);
                return Servers.Reply.json(new JSONObject().put("ok", true));
            case "desmarcar":
                scope.progress(profile).remove(body.optString("tipo") + ":" + body.optInt("id"));
                return Servers.Reply.json(new JSONObject().put("ok", true));
            case "fav": {
                String key = body.optString("tipo") + ":" + body.optInt("id");
                if (body.optBoolean("fav")) {
                    JSONObject f = new JSONObject(body.toString());
                    f.remove("fav");
                    scope.favourites(profile).put(key, f);
                } else {
                    scope.favourites(profile).remove(key);
                }
                return Servers.Reply.json(new JSONObject().put("ok", true));
            }
            case "recuperar":
                return Servers.Reply.json(recover(body));
            case "pagar":
                return Servers.Reply.json(pay(d));
            case "pago":
                return Servers.Reply.json(paid(d, q.getOrDefault("f", "0")));
            case "sair":
                if (d.account != null) revG++;
                d.account = null;
                return Servers.Reply.json(new JSONObject().put("ok", true));
            case "visto": {
                JSONArray ids = body.optJSONArray("alertas");
                for (int i = 0; ids != null && i < ids.length(); i++) d.seenAlerts.add(ids.optInt(i));
                return Servers.Reply.json(new JSONObject().put("ok", true));
            }
            case "banner":
                bannerClicks.add(body.optInt("id"));
                return Servers.Reply.json(new JSONObject().put("ok", true));
            default:
                return Servers.Reply.json(new JSONObject().put("ok", false).put("msg", "Ação desconhecida."));
        }
    }

    private Servers.Reply register(Device d, JSONObject body) throws JSONException {
        String id = body.optString("aparelho");
        if (d == null) {
            if (byId.containsKey(id)) return Servers.Reply.json(409, new JSONObject().put("novo_aparelho", true));
            d = new Device(id, UUID.randomUUID().toString().replace("-", ""));
            byToken.put(d.token, d);
            byId.put(id, d);
        }
        for (String k : new String[] {"modelo", "android", "tv", "versao", "versao_nome", "tem_pin", "fcm", "dns"}) {
            if (body.has(k)) d.record.put(k, body.get(k));
        }
        String user = body.optString("usuario");
        Account a = accounts.get(user);
        Account before = d.account;
        if (user.isEmpty()) {
            d.account = null;
        } else if (body.has("senha")) {
            d.account = a != null && a.data.getString("senha").equals(body.optString("senha")) ? a : null;
        } else if (d.account != null && !d.account.user().equals(user)) {
            d.account = null;
        }
        if (before != d.account) revG++;
        return Servers.Reply.json(new JSONObject().put("ok", true).put("token", d.token).put("config", config(d)));
    }

    /** The config this device gets: the base config, the IPTV server, the revisions, and its account's conta. */
    JSONObject config(Device d) throws JSONException {
        JSONObject c = new JSONObject(config.toString());
        c.put("dns", new JSONArray().put(new JSONObject().put("url", iptvBase)));
        c.put("rev", new JSONObject().put("g", revG).put("d", revD));
        if (d.account != null) c.put("conta", new JSONObject(d.account.data.getJSONObject("conta").toString()));
        // For trying an update through the start: the file that STANDIN_ATUALIZACAO names, read at each
        // request while it exists, is the config's atualizacao ({files} = the files server).
        String update = System.getenv("STANDIN_ATUALIZACAO");
        try {
            if (update != null && new java.io.File(update).isFile())
                c.put("atualizacao", new JSONObject(java.nio.file.Files.readString(java.nio.file.Path.of(update)).replace("{files}", iptvBase)));
        } catch (java.io.IOException e) {
            throw new JSONException(e);
        }
        return c;
    }

    private boolean blocked(Account a) throws JSONException {
        return !a.data.getJSONObject("conta").optBoolean("ok", true) || !iptv.active(a.user());
    }

    /** The compact catalog for a device with a linked, active account. */
    private JSONObject catalog(Device d, String type) throws JSONException {
        if (d.account == null || blocked(d.account) || !type.matches("live|vod|series")) return new JSONObject().put("ok", false);
        JSONArray cats = new JSONArray(), items = new JSONArray();
        JSONArray src = iptv.catalog.getJSONArray(type + "_categories");
        for (int i = 0; i < src.length(); i++) {
            cats.put(new JSONArray().put(src.getJSONObject(i).getString("category_id")).put(src.getJSONObject(i).getString("category_name")));
        }
        JSONArray streams = iptv.streams(type, null);
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.getJSONObject(i);
            JSONArray row = new JSONArray();
            if (type.equals("live")) {
                row.put(s.getInt("stream_id")).put(s.getString("name")).put(s.getString("stream_icon")).put(s.getString("category_id"))
                        .put(s.getString("epg_channel_id")).put("").put(s.getInt("num")).put("");
            } else if (type.equals("vod")) {
                row.put(s.getInt("stream_id")).put(s.getString("name")).put(s.getString("stream_icon")).put(s.getString("category_id"))
                        .put(s.getString("rating")).put(s.getString("container_extension")).put(s.getString("added")).put(s.getString("tmdb_id"));
            } else {
                row.put(s.getInt("series_id")).put(s.getString("name")).put(s.getString("cover")).put(s.getString("category_id"))
                        .put(s.getString("rating")).put(s.getString("last_modified")).put("").put(s.getString("tmdb"));
            }
            items.put(row);
        }
        return new JSONObject().put("ok", true).put("em", System.currentTimeMillis() / 1000).put("cats", cats).put("itens", items);
    }

    private JSONObject recover(JSONObject body) throws JSONException {
        String login = body.optString("login").trim();
        for (Account a : accounts.values()) {
            JSONObject data = a.data;
            String phone = data.optString("whatsapp");
            if (!login.equals(a.user()) && !login.equalsIgnoreCase(data.optString("email")) && !login.replaceAll("\\D", "").equals(phone)) continue;
            String email = data.optString("email");
            List<String> dest = new ArrayList<>();
            dest.add(email.charAt(0) + "***" + email.substring(email.indexOf('@')));
            dest.add("(" + phone.substring(0, 2) + ") *****-" + phone.substring(phone.length() - 4));
            if (!body.optBoolean("enviar")) return new JSONObject().put("ok", true).put("destinos", new JSONArray(dest));
            for (String to : new String[] {email, phone}) {
                outbox.add(new JSONObject().put("para", to).put("usuario", a.user()).put("senha", data.getString("senha")));
            }
            return new JSONObject().put("ok", true).put("msg", "Enviado para " + String.join(" e ", dest) + ".");
        }
        return new JSONObject().put("ok", false).put("msg", "Não encontramos esse login.");
    }

    private JSONObject pay(Device d) throws JSONException {
        Account a = d.account;
        if (a == null) return new JSONObject().put("ok", false).put("msg", "Este aparelho não está ligado a uma conta.");
        if (!blocked(a)) return new JSONObject().put("ok", true).put("liberado", true).put("pagar", false);
        JSONObject plan = a.data.optJSONObject("plano");
        if (plan == null) {
            JSONObject r = new JSONObject().put("ok", true).put("liberado", false).put("pagar", false)
                    .put("msg", "Nenhum plano ativo para esta conta.");
            if (!a.data.optString("escolher").isEmpty()) r.put("escolher", a.data.getString("escolher"));
            if (!a.data.optString("status").isEmpty()) r.put("status", a.data.getString("status"));
            return r;
        }
        JSONObject inv = null;
        for (JSONObject i : a.invoices) if (i.getString("estado").equals("aberta")) inv = i;
        if (inv == null) {
            int n = nextInvoice++;
            int cents = plan.getInt("preco");
            inv = new JSONObject().put("id", n).put("numero", String.valueOf(1000 + n)).put("descricao", plan.getString("descricao"))
                    .put("total_txt", String.format("R$ %d,%02d", cents / 100, cents % 100)).put("estado", "aberta");
            a.invoices.add(inv);
        }
        String amount = String.format("%d.%02d", plan.getInt("preco") / 100, plan.getInt("preco") % 100);
        String copy = "PIX|" + plan.getString("chave") + "|" + amount + "|FATURA" + inv.getString("numero");
        JSONObject fatura = new JSONObject(inv.toString());
        fatura.remove("estado");
        return new JSONObject().put("ok", true).put("liberado", false).put("pagar", true).put("fatura", fatura)
                .put("copia", copy).put("qr", qr(copy)).put("chave", plan.getString("chave")).put("automatico", plan.optBoolean("automatico", true));
    }

    /** The copy-and-paste code as a QR code: a Base64 PNG. */
    private static String qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            return Base64.getEncoder().encodeToString(Servers.png(img));
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject paid(Device d, String invoice) throws JSONException {
        if (d.account != null) {
            for (JSONObject i : d.account.invoices) {
                if (!String.valueOf(i.getInt("id")).equals(invoice)) continue;
                String state = i.getString("estado");
                return new JSONObject().put("ok", true).put("liberado", state.equals("liberada"))
                        .put("paga", state.equals("liberada") || state.equals("paga")).put("cancelada", state.equals("cancelada"));
            }
        }
        return new JSONObject().put("ok", false);
    }

    /**
     * Test code only: the open invoice is paid; with release, the account is released too (else it
     * stays paid but not yet released).
     */
    public synchronized void markPaid(String user, boolean release) throws JSONException {
        Account a = accounts.get(user);
        for (JSONObject i : a.invoices) if (i.getString("estado").equals("aberta")) i.put("estado", release ? "liberada" : "paga");
        if (!release) return;
        a.data.getJSONObject("conta").put("ok", true).put("motivo", "");
        synchronized (iptv) {
            iptv.users.get(user).put("status", "Active").put("exp_date", System.currentTimeMillis() / 1000 + 30L * 86400);
        }
        revG++;
    }

    /** Test code: what the device with this id sent at its last registrar (modelo, fcm, tem_pin…), or null. */
    public synchronized JSONObject deviceRecord(String id) throws JSONException {
        Device d = byId.get(id);
        return d == null ? null : new JSONObject(d.record.toString());
    }

    /** Test code, or the data-file watcher (Servers): the base config changed (rev g rises) or the catalog did (rev c). */
    public synchronized void dataChanged(boolean catalog) {
        if (catalog) revC++;
        else revG++;
    }

    /** Test code only: the user of the account the device with this id is linked to, or "" (none, e.g. after sair). */
    public synchronized String linkedUser(String id) throws JSONException {
        Device d = byId.get(id);
        return d == null || d.account == null ? "" : d.account.user();
    }

    /** Test code only: the alert ids the device with this id reported seen (a=visto). */
    public synchronized List<Integer> seenAlerts(String id) {
        Device d = byId.get(id);
        return d == null ? new ArrayList<>() : new ArrayList<>(d.seenAlerts);
    }

    /** Test code only: the open invoice is cancelled. */
    public synchronized void cancelInvoice(String user) throws JSONException {
        for (JSONObject i : accounts.get(user).invoices) if (i.getString("estado").equals("aberta")) i.put("estado", "cancelada");
    }
}
