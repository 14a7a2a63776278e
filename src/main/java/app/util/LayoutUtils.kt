@file:JvmName("LayoutUtils")

package app.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.ActionTask
import app.ui.ButtonKind
import app.ui.HttpHelper
import app.ui.IconDrawable
import app.ui.RoundOutline
import app.ui.ThemeManager
import app.ui.ViewFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONArray
import org.json.JSONObject
import java.text.Normalizer
import java.util.Locale

/** Density-independent pixels to pixels, rounded. */
fun dp(ctx: Context, value: Number): Int = (value.toFloat() * ctx.resources.displayMetrics.density + 0.5f).toInt()

fun dp(view: View, value: Number): Int = dp(view.context, value)

@JvmName("dpOf")
fun Context.dp(value: Number): Int = dp(this, value)

fun linearParams(width: Int, height: Int): LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, height)

fun frameParams(width: Int, height: Int): FrameLayout.LayoutParams = FrameLayout.LayoutParams(width, height)

/** Sets the given margins; a side left out keeps its margin. */
fun setMargins(
    params: ViewGroup.MarginLayoutParams,
    left: Int = params.leftMargin,
    top: Int = params.topMargin,
    right: Int = params.rightMargin,
    bottom: Int = params.bottomMargin
) {
    params.setMargins(left, top, right, bottom)
}

/** Clips the view to a rounded rectangle of the given radius in pixels. */
fun clipToRadius(view: View, radius: Number) {
    view.outlineProvider = RoundOutline(radius.toFloat())
    view.clipToOutline = true
}

/** Rounds the view's outline and lifts it, so that its shadow follows the rounded corners. */
fun View.elevate(radius: Float) {
    clipToRadius(this, radius)
    elevation = dp(this, 2).toFloat()
}

/** Set once Firebase messaging has started from the server's config; false while it has not. */
@JvmField var firebaseEnabled = false

/**
 * Starts Firebase at run time from the server's config.firebase (there is no google-services.json),
 * subscribes to the "todos" topic and stores a new push token in pref "fcm", registering the device
 * again when it changed. A changed config takes effect only after a restart.
 */
fun initFirebase(ctx: Context, config: JSONObject?) {
    firebaseEnabled = try {
        val apiKey = config?.optString("api_key").orEmpty()
        val appId = config?.optString("app_id").orEmpty()
        if (config == null || apiKey.isEmpty() || appId.isEmpty()) {
            false
        } else {
            if (FirebaseApp.getApps(ctx).isEmpty()) {
                FirebaseApp.initializeApp(
                    ctx,
                    FirebaseOptions.Builder()
                        .setApiKey(apiKey)
                        .setApplicationId(appId)
                        .setProjectId(config.optString("project_id"))
                        .setGcmSenderId(config.optString("sender_id"))
                        .build(),
                )
            }
            val messaging = FirebaseMessaging.getInstance()
            messaging.token.addOnSuccessListener { token ->
                // The same preferences file as ViewFactory.prefs.
                val prefs = ctx.getSharedPreferences("app", Context.MODE_PRIVATE)
                if (!token.isNullOrEmpty() && token != prefs.getString("fcm", "")) {
                    prefs.edit().putString("fcm", token).apply()
                    HttpHelper.runInBackground { ActionTask(7).invoke() }
                }
            }
            messaging.subscribeToTopic("todos")
            true
        }
    } catch (e: Exception) {
        false
    }
}

/**
 * A notice strip tinted with color: the icon, the text, a button only when buttonLabel is not empty,
 * and "Fechar" only when onDismiss is given.
 */
fun buildNoticeCard(
    ctx: Context,
    icon: ButtonKind,
    text: String,
    color: Int,
    buttonLabel: String,
    onButton: () -> Unit,
    onDismiss: (() -> Unit)?
): LinearLayout {
    val card = LinearLayout(ctx)
    card.orientation = LinearLayout.HORIZONTAL
    card.gravity = Gravity.CENTER_VERTICAL
    card.setPadding(dp(ctx, 14), dp(ctx, 10), dp(ctx, 10), dp(ctx, 10))
    card.background = ViewFactory.createRoundedDrawable(
        dp(ctx, ThemeManager.cornerRadius).toFloat(),
        ThemeManager.withAlpha(0.14f, color),
        ThemeManager.withAlpha(0.5f, color),
        dp(ctx, 1)
    )
    val iconView = ImageView(ctx)
    iconView.setImageDrawable(IconDrawable(icon, color))
    card.addView(iconView, linearParams(dp(ctx, 22), dp(ctx, 22)).also { setMargins(it, right = dp(ctx, 12)) })
    val label = ViewFactory.createStyledText(ctx, text, 14f, ThemeManager.colorText, false, 0, 32)
    card.addView(label, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    if (buttonLabel.isNotEmpty()) {
        val button = ViewFactory.buildCategoryRow(ctx, buttonLabel, null, false, true) { onButton() }
        card.addView(button, linearParams(WRAP_CONTENT, WRAP_CONTENT).also { setMargins(it, left = dp(ctx, 10)) })
    }
    if (onDismiss != null) {
        val close = ViewFactory.buildCategoryRow(ctx, "Fechar", null, false, true) { onDismiss() }
        card.addView(close, linearParams(WRAP_CONTENT, WRAP_CONTENT).also { setMargins(it, left = dp(ctx, 10)) })
    }
    return card
}

/**
 * The name lower-cased, without accents, each run of other characters than a-z and 0-9 turned into
 * one space, padded with a space at both ends: "Globo HD!" gives " globo hd ".
 */
fun normalizeName(name: String): String = " " + plainName(name) + " "

private fun plainName(name: String): String {
    val noMarks = Normalizer.normalize(name.lowercase(Locale.ROOT), Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
    return noMarks.replace(Regex("[^a-z0-9]+"), " ").trim()
}

/** The array's strings, normalized like normalizeName but without the padding; empty ones are left out. */
fun toStringList(array: JSONArray?): List<String> {
    val list = ArrayList<String>()
    if (array == null) return list
    for (i in 0 until array.length()) {
        val key = plainName(array.optString(i))
        if (key.isNotEmpty()) list.add(key)
    }
    return list
}
