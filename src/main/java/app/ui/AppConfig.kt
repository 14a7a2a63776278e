/*
 * Holds the server-supplied JSON configuration in memory and in preferences, and exposes readers
 * over it that fall back to defaults when a key is missing. buildHeaders derives the auth headers
 * from the stored token, device id and profile, and every backend call here sends them.
 * registerDevice posts device details, stores the token it gets back and returns the nested
 * "config" object. The network methods block the calling thread and turn exceptions into null.
 */
package app.ui

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Locale

object AppConfig {
    /**
     * Volatile so that a replacement by setConfig on one thread is seen by readers on other
     * threads; each getter reads the current object on every access.
     */
    @JvmField
    @Volatile
    var config: JSONObject = JSONObject()

    @JvmStatic fun setConfig(cfg: JSONObject) {
        config = cfg
        // The in-memory value is swapped first; apply() writes asynchronously, so the stored copy
        // can lag briefly behind it.
        ViewFactory.prefs.edit().putString("config", cfg.toString()).apply()
    }

    /**
     * A missing "opcoes" yields a fresh empty object, so callers read options through opt defaults
     * without null checks.
     */
    @JvmStatic fun getOptions(): JSONObject = (config.optJSONObject("opcoes") ?: JSONObject())
    /**
     * Both a missing "app" object and a missing key give "", so empty means unset.
     */
    @JvmStatic fun getAppValue(key: String): String = config.optJSONObject("app")?.optString(key) ?: ""
    @JvmStatic val appName: String
        get() {
            val nome = getAppValue("nome")
            // An empty "nome" falls back to the application's label resource.
            return nome.ifEmpty { ViewFactory.appContext.getString(ViewFactory.appContext.applicationInfo.labelRes) }
        }
    @JvmStatic val adultPassword: String get() = getOptions().optString("adultos", "senha")

    @JvmStatic val isSyncEnabled: Boolean
        get() = config.optBoolean("sincronizar", false) && ViewFactory.getPrefString("token").isNotEmpty()

    /**
     * Without a token no headers are sent at all. With one, X-Aparelho and X-Token are always
     * sent, and X-Perfil only for a positive profile: profile 3 sends "3", profile 0 sends
     * nothing.
     */
    @JvmStatic fun buildHeaders(): Map<String, String> = if (ViewFactory.getPrefString("token").isEmpty()) {
        emptyMap()
    } else {
        mutableMapOf("X-Aparelho" to ViewFactory.defaultInstance.getDeviceId(), "X-Token" to ViewFactory.getPrefString("token")).also { headers ->
            ViewFactory.defaultInstance.getProfile().takeIf { profile -> profile > 0 }?.let { profile -> headers["X-Perfil"] = profile.toString() }
        }
    }

    @JvmStatic fun buildWhatsAppLink(texto: String): String {
        val numero = getAppValue("suporte_whatsapp")
        // No support number configured gives "" instead of a link, so callers must check for
        // empty.
        if (numero.isEmpty()) return ""
        return "https://wa.me/$numero?text=" + HttpHelper.urlEncode(texto)
    }

    /**
     * Gives null both when the call fails and when the reply lacks ok:true, so callers can't tell
     * the two apart.
     */
    @JvmStatic fun fetchConfig(timeout: Int): JSONObject? = try {
        HttpHelper.request("https://backend.example/appapi.php?a=config&v=1", cabecalhos = buildHeaders(), timeout = timeout)
            .json()
            ?.takeIf { it.optBoolean("ok") }
    } catch (e: Exception) {
        null
    }

    @JvmStatic fun fetchAction(action: String): JSONObject? = try {
        HttpHelper.request("https://backend.example/appapi.php?a=$action", cabecalhos = buildHeaders(), timeout = 12_000)
            .json()
            ?.takeIf { it.optBoolean("ok") }
    } catch (e: Exception) {
        null
    }

    /**
     * Unlike fetchAction, the reply isn't filtered on "ok", so error replies come back as JSON;
     * null only when the call throws or json() gives null.
     */
    @JvmStatic fun postAction(action: String, body: JSONObject): JSONObject? = try {
        HttpHelper.request(
            endereco = "https://backend.example/appapi.php?a=$action",
            metodo = "POST",
            body = body.toString(),
            cabecalhos = buildHeaders(),
            timeout = 12_000,
        ).json()
    } catch (e: Exception) {
        null
    }

    @JvmStatic val dnsUrls: ArrayList<String>
        get() = ArrayList<String>().apply {
            val servers = config.optJSONArray("dns") ?: JSONArray()
            for (i in 0 until servers.length()) {
                servers.optJSONObject(i)?.optString("url")?.trimEnd('/')
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { add(it) }
            }
        }
    @JvmStatic val liveFormat: String
        get() = ViewFactory.getPrefString("live_fmt").ifEmpty { getOptions().optString("live_formato", "ts") }
    @JvmStatic val adultPattern: Regex
        get() = try {
            val options = getOptions()
            // Without options the regex is case-sensitive, so "ADULT" doesn't match the built-in
            // pattern.
            Regex(options.optString("padrao_adulto").ifEmpty { "(adult|adulto|xxx|\\+\\s?18|18\\s?\\+)" })
        } catch (e: Exception) {
            // A server pattern that fails to compile falls back to this narrower pattern instead
            // of throwing.
            Regex("(adult|adulto|xxx)")
        }

    /**
     * Sends the removal of a progress entry ("desmarcar"). Runs on the calling thread.
     */
    @JvmStatic fun removeProgress(type: String, id: Int) {
        ApiCallTask(id, type).invoke()
    }

    /**
     * Sends one progress entry as it is ("progresso"). Runs on the calling thread.
     */
    @JvmStatic fun pushProgress(entry: JSONObject) {
        ApiRequestTask(entry, 0).invoke()
    }

    /**
     * Sends a favorite's new state ("fav"). Runs on the calling thread.
     */
    @JvmStatic fun pushFavorite(type: String, id: Int, titulo: String, capa: String, ext: String, added: Boolean) {
        FavoriteRequest(type, id, titulo, capa, ext, added).invoke()
    }

    // A 409 with "novo_aparelho" clears the stored device id and token and registers once more.
    @Synchronized
    @JvmStatic fun registerDevice(): JSONObject? {
        // At most two passes: the second runs only after a 409 reset, and a second 409 ends the
        // loop and reaches the final null. Being synchronized on the object, concurrent calls
        // register one at a time.
        repeat(2) {
            // Capitalizes the first letter only, e.g. "samsung" becomes "Samsung".
            val fabricante = Build.MANUFACTURER.replaceFirstChar { it.uppercase(Locale.ROOT) }
            val body = JSONObject()
                .put("aparelho", ViewFactory.defaultInstance.getDeviceId())
                .put("modelo", "$fabricante ${Build.MODEL}".trim())
                .put("android", Build.VERSION.RELEASE)
                .put(
                    "tv",
                    ViewFactory.appContext.getSystemService(Context.UI_MODE_SERVICE).let { service ->
                        (service as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
                    } || ViewFactory.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) || !ViewFactory.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN),
                )
                .put("versao", 1)
                .put("versao_nome", "1.0.0")
                .put("tem_pin", ViewFactory.defaultInstance.hasPin())
            // The "fcm" key is sent only when a value is stored.
            if (ViewFactory.getPrefString("fcm").isNotEmpty()) {
                body.put("fcm", ViewFactory.getPrefString("fcm"))
            }
            // An unconfigured app sends an empty "usuario" and no "dns". "senha" also needs the
            // "reg_senha" flag.
            body.put("usuario", if (ViewFactory.defaultInstance.isConfigured()) ViewFactory.getPrefString("usuario") else "")
            if (ViewFactory.defaultInstance.isConfigured()) {
                body.put("dns", ViewFactory.getPrefString("dns"))
                if (ViewFactory.prefs.getBoolean("reg_senha", false)) {
                    body.put("senha", ViewFactory.getPrefString("senha"))
                }
            }

            val response = try {
                HttpHelper.request(
                    endereco = "https://backend.example/appapi.php?a=registrar",
                    metodo = "POST",
                    body = body.toString(),
                    cabecalhos = buildHeaders(),
                    timeout = 12_000,
                )
            } catch (e: Exception) {
                // A failed request returns at once, without a second attempt.
                return null
            }
            val json = response.json()
                ?: return null
            // Clearing the token makes buildHeaders send no headers on the second pass, and the
            // body is rebuilt from the cleared values.
            if (response.code == 409 && json.optBoolean("novo_aparelho")) {
                ViewFactory.saveString("aparelho", "")
                ViewFactory.saveString("token", "")
                return@repeat
            }
            // Any other reply without ok:true ends registration without a retry.
            if (!json.optBoolean("ok")) {
                return null
            }
            ViewFactory.saveString("token", json.optString("token"))
            ViewFactory.setRememberPassword(false)
            // Records which fcm value was sent with this registration.
            ViewFactory.saveString("fcm_env", ViewFactory.getPrefString("fcm"))
            // Null when the reply has no "config" object, even though the token was saved.
            return json.optJSONObject("config")
        }
        return null
    }
}
