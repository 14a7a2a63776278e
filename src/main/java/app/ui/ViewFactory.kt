/*
 * Builds the app's themed Android views and keeps its small store of settings, watch progress and
 * favourites in SharedPreferences. Storage lives in the companion object: prefs must be assigned
 * before any read or write. Progress and favourites are JSON arrays under "progresso" and
 * "favoritos", and each entry is keyed by its "tipo" and "id" pair. Writes change the local array
 * first and then, when AppConfig.isSyncEnabled, push the change through
 * HttpHelper.runInBackground; syncContinueWatching merges the server's copy back in. The view
 * builders share createTextView, createRoundedDrawable and createStateSelector, and read colours,
 * radii and typefaces from ThemeManager.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import app.util.AppUtils
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.util.setMargins
import app.util.dp
import app.util.elevate
import app.util.frameParams
import app.util.linearParams
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Instance methods cover the device id, PIN hash, credentials and watch entries; they hold no
 * fields and go through the companion's shared prefs, so every instance behaves the same.
 */
class ViewFactory {
    /**
     * Hashes with SHA-256 over the fixed prefix, the device id and the PIN joined by "|", returned
     * as 64 lowercase hex characters. Because getDeviceId is part of the input, the same PIN
     * hashes differently on another device, and the first call may create and store the device id.
     */
    fun hashPin(pin: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val data = ("PIN_SALT_PLACEHOLDER|" + getDeviceId() + "|" + pin).toByteArray(Charsets.UTF_8)
        return md.digest(data).joinToString("") { "%02x".format(it) }
    }

    /**
     * When quase is false, the entry for this type and id is removed locally and, if sync is on,
     * on the server too, and nothing new is stored. When it is true, the entry is saved as
     * finished by passing one value as both position and duration.
     */
    fun saveWatchEntry(type: String, id: Int, serieId: Int, titulo: String, capa: String, temporada: Int, episodio: Int, ext: String, posicao: Long, quase: Boolean) {
        if (!quase) {
            val list = getProgressList()
            list.removeAll { it.optString("tipo") == type && it.optInt("id") == id }
            prefs.edit().putString("progresso", JSONArray(list).toString()).apply()
            if (!AppConfig.isSyncEnabled) return
            HttpHelper.runInBackground { AppConfig.removeProgress(type, id) }
            return
        }
        // A position above 5 is kept, otherwise 3600 is used; e.g. posicao 100 gives 100/100 and
        // posicao 3 gives 3600/3600. Equal position and duration pass saveProgress's early check
        // and set concluido to 1.
        val total = if (posicao > 5) posicao else 3600L
        saveProgress(type, id, serieId, titulo, capa, temporada, episodio, ext, total, total)
    }

    /**
     * Opens the link in an external app in a new task; an empty url does nothing. When no app can
     * handle it, a dialog shows the address so it can be opened on a phone; any other failure
     * shows a toast.
     */
    fun openUrl(activity: Activity, url: String) {
        if (url.isEmpty()) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            showOptionsDialog(activity, "Abra no celular", "Este aparelho não tem navegador. Abra este endereço no celular:\n\n$url", listOf("Ok" to {}))
        } catch (e: Exception) {
            Toast.makeText(activity, "Não foi possível abrir o link.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Card overlay that is fully transparent normally, and a rounded outline in the primary
     * colour, dp(3) thick with a transparent fill, while focused, pressed or selected.
     */
    fun createFocusDrawable(ctx: Context, radius: Float): StateListDrawable {
        return createStateSelector(ColorDrawable(Color.TRANSPARENT), createRoundedDrawable(radius, Color.TRANSPARENT, ThemeManager.colorPrimary, ctx.dp(3)))
    }

    /**
     * Creates the id on first use: any stored value shorter than 16 characters, the empty default
     * included, is replaced by 16 random bytes written as 32 hex characters and saved under
     * "aparelho".
     */
    fun getDeviceId(): String {
        var id = getPrefString("aparelho")
        if (id.length < 16) {
            val bytes = ByteArray(16)
            SecureRandom().nextBytes(bytes)
            id = bytes.joinToString("") { "%02x".format(it) }
            saveString("aparelho", id)
        }
        return id
    }

    fun getDns(): String = getPrefString("dns")

    /**
     * True only when user, password and DNS are all non-empty.
     */
    fun isConfigured(): Boolean = getUser().isNotEmpty() && getPassword().isNotEmpty() && getDns().isNotEmpty()

    /**
     * A missing or non-numeric "perfil" gives profile 0.
     */
    fun getProfile(): Int = getPrefString("perfil").toIntOrNull() ?: 0

    fun getPassword(): String = getPrefString("senha")

    fun hasPin(): Boolean = getPrefString("pin").isNotEmpty()

    fun getUser(): String = getPrefString("usuario")

    /**
     * appContext and prefs are lateinit, so they must be assigned before any call that touches
     * them, or Kotlin throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var appContext: Context
        lateinit var prefs: SharedPreferences

        // Three separate instances of the stateless class; the card builders below use
        // helperInstance for createFocusDrawable.
        @JvmField val defaultInstance = ViewFactory()
        @JvmField val altInstance = ViewFactory()
        @JvmField val helperInstance = ViewFactory()

        // Builds a 16:9 landscape card stacked bottom to top as cover image, dark gradient, title
        // with optional subtitle, and optional progress bar. progress is a fraction of the track
        // width; any negative value leaves the bar out.
        @JvmStatic fun buildPosterCard(ctx: Context, title: String, sub: String, cover: String, width: Int, progress: Float, callback: (View) -> Unit): FrameLayout {
            val w = ctx.dp(width)
            val radius = ctx.dp(ThemeManager.cardRadius).toFloat()

            val card = FrameLayout(ctx).apply {
                isFocusable = true
                isClickable = true
                setOnClickListener { callback(it) }
                background = createRoundedDrawable(radius, ThemeManager.colorSurface2)
                foreground = helperInstance.createFocusDrawable(ctx, radius)
                elevate(radius)
            }

            ImageView(ctx).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                card.addView(this, frameParams(MATCH_PARENT, MATCH_PARENT))
                ImageCache.loadImage(this, cover, w)
            }

            View(ctx).apply {
                // Runs from 92% black at the bottom to transparent at the top, so white text stays
                // readable over any cover.
                background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(ThemeManager.withAlpha(0.92f, Color.BLACK), Color.TRANSPARENT))
                card.addView(this, frameParams(MATCH_PARENT, MATCH_PARENT))
            }

            val footer = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(ctx.dp(12), 0, ctx.dp(12), ctx.dp(14))
                addView(createTextView(ctx, title, 15f, Color.WHITE, true, 1))
                if (sub.isNotEmpty()) {
                    // Flags 16 (0x10) make the subtitle regular weight.
                    addView(createStyledText(ctx, sub, 12f, ThemeManager.withAlpha(0.75f, Color.WHITE), false, 1, 16), linearParams(WRAP_CONTENT, WRAP_CONTENT).also { p -> setMargins(p, 0, ctx.dp(3), 0, 0) })
                }
            }
            card.addView(footer, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))

            if (progress >= 0f) {
                FrameLayout(ctx).apply {
                    setBackgroundColor(ThemeManager.withAlpha(0.25f, Color.WHITE))
                    val bar = View(ctx).apply { setBackgroundColor(ThemeManager.colorPrimary) }
                    addView(bar, frameParams(0, MATCH_PARENT))
                    post {
                        // the track's width is only known after layout
                        val params = bar.layoutParams
                        // E.g. a 300 px track at progress 0.4 gives a 120 px bar.
                        params.width = (this.width * progress).toInt()
                        bar.layoutParams = params
                    }
                    card.addView(this, FrameLayout.LayoutParams(MATCH_PARENT, ctx.dp(4), Gravity.BOTTOM))
                }
            }

            // Height is 9/16 of the pixel width, e.g. 320 px wide gives 180 px high.
            card.layoutParams = ViewGroup.LayoutParams(w, (w * 9 / 16f).toInt())
            // Flags 6 include 0x02, so the theme's focusScale is used and the 0f argument is
            // ignored.
            applyFocusScale(card, 0f, 6)
            return card
        }

        // Checks in order the TV UI mode and the leanback feature. It then returns true for
        // devices without a touchscreen or whose current width is at least 840dp, so a wide tablet
        // in landscape also counts.
        @JvmStatic fun isTvDevice(ctx: Context): Boolean {
            val uiModeManager = ctx.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return true
            if (ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) return true
            return !ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) || ctx.resources.configuration.screenWidthDp >= 840
        }

        // A smallest width of 600dp or more is a tablet-sized screen.
        @JvmStatic fun isLargeScreen(ctx: Context): Boolean = ctx.resources.configuration.smallestScreenWidthDp >= 600

        // Stores the array's JSON text under key, replacing the previous value.
        @JvmStatic fun saveJsonArray(key: String, array: JSONArray) = saveString(key, array.toString())

        // Linear mix per channel: factor 0 gives from and 1 gives to; e.g. red 200 and 100 at 0.5
        // give 150. Results are truncated, and alpha is dropped because Color.rgb returns an
        // opaque colour.
        @JvmStatic fun blendColors(factor: Float, from: Int, to: Int): Int {
            return Color.rgb(
                (Color.red(from) * (1f - factor) + Color.red(to) * factor).toInt(),
                (Color.green(from) * (1f - factor) + Color.green(to) * factor).toInt(),
                (Color.blue(from) * (1f - factor) + Color.blue(to) * factor).toInt()
            )
        }

        // flags: bit 0x10 leaves out the badge
        @JvmStatic fun buildTitleCard(ctx: Context, title: String, cover: String, width: Int, badge: String, callback: (View) -> Unit, flags: Int): LinearLayout {
            val labelBadge = if ((flags and 0x10) != 0) "" else badge
            val w = ctx.dp(width)
            val radius = ctx.dp(ThemeManager.cardRadius).toFloat()

            // The outer card holds focus and scales through FocusScaleListener; clipChildren false
            // lets its children draw outside its bounds.
            val card = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                clipChildren = false
                isFocusable = true
                isClickable = true
                setOnClickListener { callback(it) }
                onFocusChangeListener = FocusScaleListener(ThemeManager.focusScale, null)
            }

            val poster = FrameLayout(ctx).apply {
                background = createRoundedDrawable(radius, ThemeManager.colorSurface2)
                foreground = helperInstance.createFocusDrawable(ctx, radius)
                // Copying the parent's state lights the focus overlay when the outer card, not the
                // poster, holds focus.
                isDuplicateParentStateEnabled = true
            }

            // The title, cut to 40 characters over at most 4 lines, sits under the image as a
            // fallback for the cover.
            val placeholder = createTextView(ctx, title.take(40), 13f, ThemeManager.colorTextMuted, true, 4).apply {
                gravity = Gravity.CENTER
                setPadding(ctx.dp(8), 0, ctx.dp(8), 0)
            }
            poster.addView(placeholder, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER))

            ImageView(ctx).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                elevate(radius)
                poster.addView(this, frameParams(MATCH_PARENT, MATCH_PARENT))
                // The title text shows until the image loads and then is hidden; it stays when the load fails.
                ImageCache.loadImage(this, cover, w) { ok -> placeholder.visibility = if (ok) View.GONE else View.VISIBLE }
            }

            // A "0.0" badge counts as no rating and is left out, as is an empty one.
            if (labelBadge.isNotEmpty() && labelBadge != "0.0") {
                poster.addView(buildNoteBadge(ctx, "★ $labelBadge"), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END).also { p -> setMargins(p, 0, ctx.dp(6), ctx.dp(6), 0) })
            }

            // Poster height is 1.5 times the width, a 2:3 portrait; e.g. 200 px wide gives 300 px.
            card.addView(poster, linearParams(w, (w * 1.5f).toInt()))

            // Flags 16 make the caption regular weight.
            card.addView(createStyledText(ctx, title, 13f, ThemeManager.colorTextMuted, false, 1, 16).apply {
                setPadding(ctx.dp(2), ctx.dp(8), ctx.dp(2), 0)
            }, linearParams(w, WRAP_CONTENT))

            return card
        }

        // A missing or malformed stored value gives an empty list, and non-object elements are
        // skipped. The caller gets a fresh list that it can change before writing back.
        @JvmStatic fun getProgressList(): ArrayList<JSONObject> {
            val arr = try { JSONArray(prefs.getString("progresso", "[]") ?: "[]") } catch (e: Exception) { JSONArray() }
            val list = ArrayList<JSONObject>()
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { list.add(it) }
            return ArrayList(list)
        }

        // apply() writes to disk asynchronously, while later reads through prefs see the value at
        // once.
        @JvmStatic fun saveString(key: String, value: String) = prefs.edit().putString(key, value).apply()

        // -1 means no revision has been stored for this table yet.
        @JvmStatic fun getRevision(table: String): Int = prefs.getInt("rev_$table", -1)

        // The value comes before the table name, the reverse of saveString's key-first order.
        @JvmStatic fun setRevision(value: Int, table: String) = prefs.edit().putInt("rev_$table", value).apply()

        // A missing key gives an empty string.
        @JvmStatic fun getPrefString(key: String): String = prefs.getString(key, "") ?: ""

        // Saves or replaces the entry for type and id at index 0, so the list stays newest first,
        // then keeps at most 400 entries.
        @JvmStatic fun saveProgress(type: String, id: Int, serieId: Int, titulo: String, capa: String, temporada: Int, episodio: Int, ext: String, posicao: Long, duracao: Long) {
            // Positions under 5 of an item with a known length are dropped; with duracao 0 or less
            // even position 0 is saved.
            if (posicao < 5 && duracao > 0) return
            val entry = JSONObject()
                .put("tipo", type).put("id", id).put("serie_id", serieId)
                .put("titulo", titulo).put("capa", capa)
                .put("temporada", temporada).put("episodio", episodio)
                .put("ext", ext).put("posicao", posicao).put("duracao", duracao)
                .put("concluido", if (duracao > 0 && posicao >= duracao * 0.92) 1 else 0)
                .put("em", System.currentTimeMillis() / 1000)
            val list = getProgressList()
            list.removeAll { it.optString("tipo") == type && it.optInt("id") == id }
            list.add(0, entry)
            // Because new entries go to index 0, take(400) drops the oldest.
            prefs.edit().putString("progresso", JSONArray(list.take(400)).toString()).apply()
            if (!AppConfig.isSyncEnabled) return
            // The push runs off the calling thread, and the local write above has already been
            // applied either way.
            HttpHelper.runInBackground { AppConfig.pushProgress(entry) }
        }

        // Small rounded label; flags 32 (0x20) keep it bold with no line limit.
        @JvmStatic fun buildBadge(ctx: Context, label: String, bg: Int, fg: Int): TextView {
            return createStyledText(ctx, label, 11f, fg, true, 0, 32).apply {
                background = createRoundedDrawable(ctx.dp(8).toFloat(), bg)
                setPadding(ctx.dp(7), ctx.dp(3), ctx.dp(7), ctx.dp(3))
            }
        }

        @JvmStatic fun buildNoteBadge(ctx: Context, note: String): TextView {
            return buildBadge(ctx, note, ThemeManager.withAlpha(0.7f, Color.BLACK), Color.WHITE)
        }

        @JvmStatic fun setRememberPassword(value: Boolean) = prefs.edit().putBoolean("reg_senha", value).apply()

        // Merges the server's "continuar" list into local progress. An entry new to the device is
        // added; one already present is replaced only when its "em" is later. The result is sorted
        // newest first and cut to 400. The server's "favoritos", when present, replace local
        // favourites wholesale. fetchAction is called on the caller's thread here, unlike the
        // pushes that use HttpHelper.runInBackground.
        @JvmStatic fun syncContinueWatching() {
            if (!AppConfig.isSyncEnabled) return
            // A null response ends the merge with local data untouched.
            val json = AppConfig.fetchAction("continuar") ?: return
            val local = getProgressList()
            val remoto = json.optJSONArray("continuar") ?: JSONArray()
            for (i in 0 until remoto.length()) {
                val entry = remoto.optJSONObject(i) ?: continue
                val idx = local.indexOfFirst { it.optString("tipo") == entry.optString("tipo") && it.optInt("id") == entry.optInt("id") }
                if (idx < 0) local.add(entry)
                else if (entry.optLong("em") > local[idx].optLong("em")) local[idx] = entry
            }
            saveJsonArray("progresso", JSONArray(local.sortedByDescending { it.optLong("em") }.take(400)))
            json.optJSONArray("favoritos")?.let { saveJsonArray("favoritos", it) }
        }

        // E.g. 3725 gives h 1, m 2, sec 5 and "1:02:05"; 125 gives "2:05", with minutes unpadded
        // when under an hour.
        @JvmStatic fun formatTime(seconds: Long): String {
            val h = seconds / 3600
            val m = (seconds % 3600) / 60
            val sec = seconds % 60
            return if (h > 0L) "%d:%02d:%02d".format(h, m, sec) else "%d:%02d".format(m, sec)
        }

        // A maxLines of 0 or less leaves lines unlimited without ellipsis; font padding is removed
        // and line spacing is 1.12 times.
        @JvmStatic fun createTextView(ctx: Context, text: CharSequence, sp: Float, color: Int, bold: Boolean, maxLines: Int): TextView {
            return TextView(ctx).apply {
                setText(text)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
                setTextColor(color)
                typeface = if (bold) ThemeManager.titleTypeface else ThemeManager.textTypeface
                includeFontPadding = false
                if (maxLines > 0) {
                    this.maxLines = maxLines
                    ellipsize = TextUtils.TruncateAt.END
                }
                setLineSpacing(0f, 1.12f)
            }
        }

        // flags: 0x08 uses the theme text colour, 0x10 drops bold, 0x20 drops the line limit
        @JvmStatic fun createStyledText(ctx: Context, text: CharSequence, sp: Float, defaultColor: Int, defaultBold: Boolean, maxLines: Int, flags: Int): TextView {
            val color = if ((flags and 0x08) != 0) ThemeManager.colorText else defaultColor
            val bold = if ((flags and 0x10) != 0) false else defaultBold
            // E.g. flags 48 (0x10 and 0x20) give regular weight and unlimited lines, as the dialog
            // message uses.
            val lines = if ((flags and 0x20) != 0) 0 else maxLines
            return createTextView(ctx, text, sp, color, bold, lines)
        }

        // Most recent entry by "em" for this serie_id, or null when none is stored.
        @JvmStatic fun findLatestEpisode(serieId: Int): JSONObject? {
            return getProgressList()
                .filter { it.optString("tipo") == "serie" && it.optInt("serie_id") == serieId }
                .maxByOrNull { it.optLong("em") }
        }

        // Adds the item at the front when absent or removes it when present, keeps at most 500 and
        // returns true when it was added. When sync is on, the same flag tells the server which
        // way to change.
        @JvmStatic fun toggleFavorite(type: String, id: Int, titulo: String, capa: String, ext: String): Boolean {
            val favs = ArrayList(getFavoritesList())
            val idx = favs.indexOfFirst { it.optString("tipo") == type && it.optInt("id") == id }
            val added = idx < 0
            if (added) {
                favs.add(0, JSONObject().put("tipo", type).put("id", id).put("titulo", titulo).put("capa", capa).put("ext", ext))
            } else {
                favs.removeAt(idx)
            }
            prefs.edit().putString("favoritos", JSONArray(favs.take(500)).toString()).apply()
            if (AppConfig.isSyncEnabled) {
                HttpHelper.runInBackground { AppConfig.pushFavorite(type, id, titulo, capa, ext, added) }
            }
            return added
        }

        // A stroke is drawn only for a positive width; the generated overloads let Java callers
        // omit the stroke arguments.
        @JvmStatic @JvmOverloads fun createRoundedDrawable(radius: Float, color: Int, strokeColor: Int = Color.TRANSPARENT, strokeWidth: Int = 0): GradientDrawable {
            return GradientDrawable().apply {
                setColor(color)
                cornerRadius = radius
                if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
            }
        }

        // Rounded button with an optional icon and label. Focused, pressed or selected, it fills
        // with the primary colour; a selected row also gets a dp(2) outline in the text colour,
        // which sets it apart from one that is only focused.
        @JvmStatic fun buildCategoryRow(ctx: Context, label: String, icon: ButtonKind?, selected: Boolean, compact: Boolean, callback: (View) -> Unit): LinearLayout {
            val bgColor = if (selected) ThemeManager.colorPrimary else ThemeManager.withAlpha(0.1f, ThemeManager.colorText)
            val textColor = if (selected) ThemeManager.colorOnPrimary else ThemeManager.colorText
            val radius = ctx.dp(ThemeManager.cornerRadius).toFloat()

            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                isFocusable = true
                isClickable = true
                val px = ctx.dp(if (compact) 14 else 22)
                val py = ctx.dp(if (compact) 8 else 12)
                setPadding(px, py, px, py)
                background = createStateSelector(
                    createRoundedDrawable(radius, bgColor),
                    createRoundedDrawable(radius, ThemeManager.colorPrimary, ThemeManager.colorText, if (selected) ctx.dp(2) else 0)
                )
            }

            val iconView = if (icon != null) {
                ImageView(ctx).apply {
                    setImageDrawable(IconDrawable(icon, textColor))
                    // With an empty label the icon needs no gap after it.
                    row.addView(this, linearParams(ctx.dp(if (compact) 18 else 22), ctx.dp(if (compact) 18 else 22)).also { p ->
                        setMargins(p, 0, 0, if (label.isEmpty()) 0 else ctx.dp(8), 0)
                    })
                }
            } else {
                null
            }

            val labelView = createStyledText(ctx, label, if (compact) 13f else 16f, textColor, true, 0, 32).apply {
                // An empty label is hidden so an icon-only row keeps the icon centred.
                if (label.isEmpty()) visibility = View.GONE
            }
            row.addView(labelView)

            row.setOnClickListener { callback(it) }
            // Focus scales the row to 1.05 and hands textColor, label and icon to SeasonTabBinder.
            row.onFocusChangeListener = FocusScaleListener(1.05f, SeasonTabBinder(textColor, labelView, iconView))

            return row
        }

        // flags: 0x04 drops the icon, 0x08 unselects, 0x10 turns off compact mode
        @JvmStatic fun buildCategoryRowDefaults(ctx: Context, label: String, icon: ButtonKind?, selected: Boolean, compact: Boolean, callback: (View) -> Unit, flags: Int): LinearLayout {
            // showOptionsDialog passes 4, so its buttons never get an icon.
            val rowIcon = if ((flags and 0x04) != 0) null else icon
            val rowSelected = if ((flags and 0x08) != 0) false else selected
            val rowCompact = if ((flags and 0x10) != 0) false else compact
            return buildCategoryRow(ctx, label, rowIcon, rowSelected, rowCompact, callback)
        }

        // Single-line themed field whose border turns primary and goes from dp(1) to dp(2) when
        // focused. number and password choose the input type, and plain text turns off
        // suggestions.
        @JvmStatic fun createEditText(ctx: Context, hint: String, password: Boolean, number: Boolean): EditText {
            return EditText(ctx).apply {
                this.hint = hint
                setHintTextColor(ThemeManager.withAlpha(0.7f, ThemeManager.colorTextMuted))
                setTextColor(ThemeManager.colorText)
                typeface = ThemeManager.textTypeface
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                setSingleLine(true)
                val radius = ctx.dp(ThemeManager.cornerRadius).toFloat()
                background = createStateSelector(
                    createRoundedDrawable(radius, ThemeManager.colorSurface2, ThemeManager.colorBorder, ctx.dp(1)),
                    createRoundedDrawable(radius, ThemeManager.colorSurface2, ThemeManager.colorPrimary, ctx.dp(2))
                )
                setPadding(ctx.dp(18), ctx.dp(14), ctx.dp(18), ctx.dp(14))
                val type = if (number && password) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                else if (number) InputType.TYPE_CLASS_NUMBER
                else if (password) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                inputType = type
                // No extract UI keeps the keyboard from opening a full-screen editor in landscape,
                // and the action key shows Done.
                imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
            }
        }

        // flags: 0x04 turns off password mode
        @JvmStatic fun createEditTextDefaults(ctx: Context, hint: String, password: Boolean, flags: Int): EditText {
            val isPassword = if ((flags and 0x04) != 0) false else password
            return createEditText(ctx, hint, isPassword, false)
        }

        // Builds a channel tile of logo frame with a status dot, name, and a hidden line for the
        // current programme. updateCard reads back the children's order (poster 0, name 1,
        // subtitle 2) and the Triple tag, so changing either breaks the refresh.
        @JvmStatic fun buildChannelCard(ctx: Context, nome: String, logo: String, width: Int, callback: (View) -> Unit): LinearLayout {
            val w = ctx.dp(width)
            val radius = ctx.dp(ThemeManager.cardRadius).toFloat()
            val card = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                isFocusable = true
                isClickable = true
                setOnClickListener { callback(it) }
            }

            val poster = AppUtils.createLogoFrame(ctx, radius, 22f).apply {
                foreground = helperInstance.createFocusDrawable(ctx, radius)
                isDuplicateParentStateEnabled = true
            }
            // The empty last argument binds the logo without an EPG icon; updateCard rebinds it
            // with one.
            AppUtils.bindLogoFrame(poster, nome, logo, w, "")

            View(ctx).apply {
                // A dp(5) radius on a dp(9) square gives a round dot in the theme's ok colour at
                // the top-start corner.
                background = createRoundedDrawable(ctx.dp(5).toFloat(), ThemeManager.colorOk)
                poster.addView(this, FrameLayout.LayoutParams(ctx.dp(9), ctx.dp(9), Gravity.TOP or Gravity.START).also { p ->
                    setMargins(p, ctx.dp(9), ctx.dp(9), 0, 0)
                })
            }

            // Poster height is 0.62 of its width, e.g. 300 px gives 186 px.
            card.addView(poster, linearParams(w, (w * 0.62f).toInt()))
            card.addView(createTextView(ctx, nome, 13f, ThemeManager.colorText, true, 1).apply {
                setPadding(ctx.dp(2), ctx.dp(8), ctx.dp(2), 0)
            }, linearParams(w, WRAP_CONTENT))

            // Empty and hidden until updateCard fills it.
            card.addView(createStyledText(ctx, "", 12f, ThemeManager.colorTextMuted, false, 1, 16).apply {
                setPadding(ctx.dp(2), ctx.dp(2), ctx.dp(2), 0)
                visibility = View.GONE
            }, linearParams(w, WRAP_CONTENT))

            // name, logo and pixel width, used by updateCard to redraw the poster
            card.tag = Triple(nome, logo, w)
            // Flags 6 include 0x02, so the theme's focus scale applies.
            applyFocusScale(card, 0f, 6)
            return card
        }

        // Refreshes a card from buildChannelCard with EpgCache data. It returns quietly when the
        // view is not such a card or no EPG entry exists for channelId; with no current programme
        // the subtitle keeps whatever it showed before.
        @JvmStatic fun updateCard(card: View, channelId: Int) {
            val row = card as? LinearLayout ?: return
            val data = row.tag as? Triple<*, *, *> ?: return
            val epg = EpgCache.getEntry(channelId) ?: return
            val poster = row.getChildAt(0) as FrameLayout
            AppUtils.bindLogoFrame(poster, data.first as String, data.second as String, (data.third as Number).toInt(), epg.icon)
            (row.getChildAt(2) as TextView).let { sub ->
                epg.current?.let { sub.text = "Agora: ${it.title}"; sub.visibility = View.VISIBLE }
            }
        }

        @JvmStatic fun getContinueList(): ArrayList<JSONObject> {
            // HashSet.add returns false for a serie_id already seen, and because the list is
            // sorted newest first, the kept episode is the latest. Finished series episodes are
            // not filtered out, and at most 20 entries are returned.
            val seenSeries = HashSet<Int>()
            // one entry per series; finished movies are left out
            return ArrayList(getProgressList().sortedByDescending { it.optLong("em") }.filter { obj ->
                if (obj.optString("tipo") == "serie") seenSeries.add(obj.optInt("serie_id"))
                else obj.optInt("concluido") != 1
            }.take(20))
        }

        // The first matching state set wins, so focused, pressed and selected take accent, and the
        // empty set, listed last, gives the normal colour.
        @JvmStatic fun createColorStateList(normal: Int, accent: Int): ColorStateList {
            return ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(accent, accent, accent, normal)
            )
        }

        // Maps episode id to its entry for one series, in stored order, which is newest first
        // after saveProgress or a sync. A repeated id keeps its first position but takes the later
        // entry's value.
        @JvmStatic fun mapEpisodesBySeries(serieId: Int): LinkedHashMap<Int, JSONObject> {
            val eps = getProgressList().filter { it.optString("tipo") == "serie" && it.optInt("serie_id") == serieId }
            val map = LinkedHashMap<Int, JSONObject>()
            for (e in eps) map[e.optInt("id")] = e
            return map
        }

        // First stored entry for this id and type, or null; id comes before type here, unlike
        // saveProgress.
        @JvmStatic fun findProgress(id: Int, type: String): JSONObject? {
            return getProgressList().firstOrNull { it.optString("tipo") == type && it.optInt("id") == id }
        }

        // Shows a borderless dialog with an optional icon, title, message and extra view, then a
        // right-aligned row with one button per option. The first option is drawn selected and
        // gets focus. Each button dismisses the dialog before running its action. The dialog is
        // returned even when it was not shown because the activity is finishing.
        @JvmStatic @JvmOverloads fun showOptionsDialog(activity: Activity, title: String, message: String, options: List<Pair<String, () -> Unit>>, anchor: View? = null, icon: ImageView? = null, cancelable: Boolean = true): Dialog {
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            var firstButton: View? = null

            val container = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                background = createRoundedDrawable(activity.dp(ThemeManager.cornerRadius + 4).toFloat(), ThemeManager.colorSurface, ThemeManager.colorBorder, activity.dp(1))
                setPadding(activity.dp(26), activity.dp(24), activity.dp(26), activity.dp(22))

                if (icon != null) addView(icon, linearParams(MATCH_PARENT, WRAP_CONTENT).also { p -> setMargins(p, 0, 0, 0, activity.dp(16)) })

                // Flags 32 lift the line limit so long titles wrap.
                if (title.isNotEmpty()) addView(createStyledText(activity, title, 21f, ThemeManager.colorText, true, 0, 32), linearParams(MATCH_PARENT, WRAP_CONTENT))

                if (message.isNotEmpty()) {
                    // Flags 48 give regular weight and no line limit.
                    addView(createStyledText(activity, message, 15f, ThemeManager.colorTextMuted, false, 0, 48).apply {
                        setLineSpacing(0f, 1.3f)
                    }, linearParams(MATCH_PARENT, WRAP_CONTENT).also { p -> setMargins(p, 0, activity.dp(10), 0, 0) })
                }

                anchor?.let { addView(it, linearParams(MATCH_PARENT, WRAP_CONTENT).also { p -> setMargins(p, 0, activity.dp(16), 0, 0) }) }

                val buttonRow = LinearLayout(activity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.END
                    options.forEachIndexed { i, (label, task) ->
                        val button = buildCategoryRowDefaults(activity, label, null, i == 0, true, { dialog.dismiss(); task() }, 4)
                        if (i == 0) firstButton = button
                        addView(button, linearParams(WRAP_CONTENT, WRAP_CONTENT).also { p -> setMargins(p, activity.dp(10), 0, 0, 0) })
                    }
                }
                addView(buttonRow, linearParams(MATCH_PARENT, WRAP_CONTENT).also { p -> setMargins(p, 0, activity.dp(22), 0, 0) })
            }

            dialog.setContentView(ScrollView(activity).apply { isFillViewport = false; addView(container) })
            dialog.setCancelable(cancelable)
            // A transparent window background lets the container's rounded corners show.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!activity.isFinishing) dialog.show()
            // Set after show to the smaller of dp(520) and 92% of the display width; e.g. a 1000
            // px display caps it at 920 px.
            dialog.window?.setLayout(minOf(activity.dp(520), (activity.resources.displayMetrics.widthPixels * 0.92).toInt()), WRAP_CONTENT)
            firstButton?.requestFocus()
            return dialog
        }

        // Linear scan of stored favourites by type and id.
        @JvmStatic fun isFavorite(id: Int, type: String): Boolean {
            return getFavoritesList().any { it.optString("tipo") == type && it.optInt("id") == id }
        }

        // flags: 0x02 uses the theme's focus scale
        @JvmStatic fun applyFocusScale(view: ViewGroup, scale: Float, flags: Int) {
            // Callers here pass 6, which includes 0x02, so their 0f scale is never used.
            val targetScale = if ((flags and 0x02) != 0) ThemeManager.focusScale else scale
            view.onFocusChangeListener = FocusScaleListener(targetScale, null)
        }

        // StateListDrawable uses the first state set that matches, so the catch-all empty set must
        // stay last or it would hide the focused drawable.
        @JvmStatic fun createStateSelector(normal: Drawable, focused: GradientDrawable): StateListDrawable {
            return StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_focused), focused)
                addState(intArrayOf(android.R.attr.state_pressed), focused)
                addState(intArrayOf(android.R.attr.state_selected), focused)
                addState(intArrayOf(), normal)
            }
        }

        // A missing or malformed stored value gives an empty list, and non-object elements are
        // skipped.
        @JvmStatic fun getFavoritesList(): ArrayList<JSONObject> {
            val arr = try { JSONArray(prefs.getString("favoritos", "[]") ?: "[]") } catch (e: Exception) { JSONArray() }
            val list = ArrayList<JSONObject>()
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { list.add(it) }
            return list
        }
    }
}
