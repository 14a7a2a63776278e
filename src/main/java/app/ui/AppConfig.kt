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
    @JvmField
    @Volatile
    var config: JSONObject = JSONObject()

    fun setConfig(cfg: JSONObject) {
        config = cfg
        // Saved asynchronously with apply(), so the stored copy can lag behind the in-memory one.
        AppUtils.prefs.edit().putString("config", cfg.toString()).apply()
    }

    fun getOptions(): JSONObject = (config.optJSONObject("opcoes") ?: JSONObject())
    /**
     * Returns "" when the "app" object or the key is missing.
     */
    fun getAppValue(key: String): String = config.optJSONObject("app")?.optString(key) ?: ""
    val appName: String
        get() {
            val nome = getAppValue("nome")
            return nome.ifEmpty { AppUtils.appContext.getString(AppUtils.appContext.applicationInfo.labelRes) }
        }
    /**
     * Defaults to "senha" when the key is absent.
     */
    val adultPassword: String get() = getOptions().optString("adultos", "senha")

    val isSyncEnabled: Boolean
        get() = config.optBoolean("sincronizar", false) && AppUtils.getPrefString("token").isNotEmpty()

    /**
     * With no token no headers are sent at all, not even the device id.
     */
    fun buildHeaders(): Map<String, String> = if (AppUtils.getPrefString("token").isEmpty()) {
        emptyMap()
    } else {
        mutableMapOf("X-Aparelho" to AppUtils.deviceId, "X-Token" to AppUtils.getPrefString("token")).also { headers ->
            AppUtils.profile.takeIf { p -> p > 0 }?.let { p -> headers["X-Perfil"] = p.toString() }
        }
    }

    fun buildWhatsAppLink(texto: String): String {
        val numero = getAppValue("suporte_whatsapp")
        if (numero.isEmpty()) return ""
        // The text is form-encoded, so spaces become "+".
        return "https://wa.me/$numero?text=" + HttpHelper.urlEncode(texto)
    }

    /**
     * Returns null on a network error, a body that isn't JSON, or "ok" being false.
     */
    fun fetchConfig(timeout: Int): JSONObject? = try {
        HttpHelper.request("https://backend.example/appapi.php?a=config&v=1", cabecalhos = buildHeaders(), timeout = timeout)
            .json()
            ?.takeIf { it.optBoolean("ok") }
    } catch (e: Exception) {
        null
    }

    fun fetchAction(action: String): JSONObject? = try {
        HttpHelper.request("https://backend.example/appapi.php?a=$action", cabecalhos = buildHeaders(), timeout = 12_000)
            .json()
            ?.takeIf { it.optBoolean("ok") }
    } catch (e: Exception) {
        null
    }

    /**
     * Unlike fetchAction, any parsed JSON is returned without checking "ok".
     */
    fun postAction(action: String, body: JSONObject): JSONObject? = try {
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

    val dnsUrls: ArrayList<String>
        get() = ArrayList<String>().apply {
            // Entries that aren't objects, or whose url comes out empty, are skipped.
            val arr = config.optJSONArray("dns") ?: JSONArray()
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.optString("url")?.let { i2.f_2.q0(it, '/') }
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { add(it) }
            }
        }
    val liveFormat: String
        get() = AppUtils.getPrefString("live_fmt").ifEmpty { getOptions().optString("live_formato", "ts") }
    val adultPattern: e2.g_2
        get() = try {
            val options = getOptions()
            e2.g_2(0, options.optString("padrao_adulto").ifEmpty { "(adult|adulto|xxx|\\+\\s?18|18\\s?\\+)" })
        } catch (e: Exception) {
            e2.g_2(0, "(adult|adulto|xxx)")
        }

    // A 409 with "novo_aparelho" clears the stored device id and token and registers once more.
    @Synchronized
    fun registerDevice(): JSONObject? {
        // There are at most two attempts, and the second runs only after a 409 "novo_aparelho".
        repeat(2) {
            val fabricante = Build.MANUFACTURER.replaceFirstChar { it.uppercase(Locale.ROOT) }
            val body = JSONObject()
                .put("aparelho", AppUtils.deviceId)
                .put("modelo", i2.f_2.p0("$fabricante ${Build.MODEL}").toString())
                .put("android", Build.VERSION.RELEASE)
                .put(
                    "tv",
                    AppUtils.appContext.getSystemService(Context.UI_MODE_SERVICE).let { service ->
                        (service as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
                    } || AppUtils.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) || !AppUtils.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN),
                )
                .put("versao", 1)
                .put("versao_nome", "1.0.0")
                .put("tem_pin", AppUtils.hasPin())
            if (AppUtils.getPrefString("fcm").isNotEmpty()) {
                body.put("fcm", AppUtils.getPrefString("fcm"))
            }
            // "usuario" is always sent, empty when not configured.
            body.put("usuario", if (AppUtils.isConfigured) AppUtils.getPrefString("usuario") else "")
            if (AppUtils.isConfigured) {
                body.put("dns", AppUtils.getPrefString("dns"))
                // The password is sent only when "reg_senha" is set.
                if (AppUtils.prefs.getBoolean("reg_senha", false)) {
                    body.put("senha", AppUtils.getPrefString("senha"))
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
                // A network failure returns null without a second attempt.
                return null
            }
            val json = response.json()
                ?: return null
            if (response.code == 409 && json.optBoolean("novo_aparelho")) {
                AppUtils.saveString("aparelho", "")
                // With the token empty, buildHeaders() sends no headers on the retry.
                AppUtils.saveString("token", "")
                return@repeat
            }
            if (!json.optBoolean("ok")) {
                return null
            }
            AppUtils.saveString("token", json.optString("token"))
            AppUtils.setRememberPassword(false)
            // Records which fcm value was sent with this registration.
            AppUtils.saveString("fcm_env", AppUtils.getPrefString("fcm"))
            return json.optJSONObject("config")
        }
        // Reached only when both attempts got the 409.
        return null
    }
}
