/*
 * Decides whether adult catalog content may be shown and whether an activity must be sent to the
 * block screen, plus small generic helpers. requestAccess is the entry point for adult content: it
 * reads AppConfig.adultPassword and the session flag unlocked, then runs the callback, shows a
 * toast, or opens promptSetPassword or promptVerifyPassword, whose success callbacks set unlocked.
 * buildCategories and filterChannels apply the same adultPassword rules to the catalog: the first
 * builds the category list with counts and the second turns a chosen entry into items.
 * checkAccountBlocked combines the "conta" config object with blockMessage and calls
 * redirectToBlock.
 */
package app.parental

import app.ui.AppConfig
import app.ui.BackgroundTask
import app.ui.CategoryData
import app.ui.CategoryEntry
import app.ui.MediaItem
import app.ui.RecoverPasswordTask
import app.ui.SortComparator
import app.ui.ViewFactory
import app.util.dp
import com.dalvolix.app.AtualizacaoActivity
import com.dalvolix.app.BloqueioActivity
import com.dalvolix.app.LoginActivity
import com.dalvolix.app.SplashActivity
import app.util.linearParams
import app.util.setMargins
import android.app.Activity
import android.app.UiModeManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import java.io.Closeable
import java.util.Collections

/**
 * Controle parental local ("senha"), bloqueio administrativo da conta e
 * utilitários auxiliares (filtros do catálogo, listas e faixas de valores).
 */
abstract class ParentalUtils {

    companion object {
        @JvmField var appContext: Context? = null

        @JvmField var senhaCache: Boolean? = null

        // Texto de bloqueio administrativo da aplicação ("" = liberado).
        @JvmField @Volatile var blockMessage: String = ""

        // Conteúdo adulto já liberado nesta sessão.
        @JvmField @Volatile var unlocked = false

        /**
         * Filtra os itens conforme a categoria escolhida:
         *   - "*novos" -> ordenados e limitados a 300, sem adultos fora do modo "livre".
         *   - "*" -> todos os itens, sem adultos fora do modo "livre".
         *   - "*fav" -> itens da "Minha lista" do mesmo tipo.
         *   - outro id -> itens da categoria.
         */
        @JvmStatic fun filterChannels(catalog: CategoryData, tipo: String, cat: CategoryEntry): List<MediaItem> {
            val all = catalog.items
            // The three reserved ids are matched first; any other id, including an unknown one,
            // goes to getItemsInCategory.
            return when (cat.id) {
                "*novos" -> {
                    // Adult items stay only when the mode is exactly "livre", so "ocultar" and any
                    // other value hide them; filtering runs before the sort and the 300 cap, so
                    // the cap counts only kept items.
                    val semAdulto = if (AppConfig.adultPassword != "livre") all.filter { !catalog.isAdult(it) } else all
                    semAdulto.sortedWith(SortComparator(2)).take(300)
                }
                "*fav" -> {
                    // Favorites are matched on their "tipo" field; an entry without an id yields
                    // optInt's 0, which is then looked up like any other id.
                    val favoritos = ViewFactory.getFavoritesList().filter { it.optString("tipo") == tipo }
                    val ids = favoritos.map { it.optInt("id") }
                    // Keeps the favorites order and drops ids that no longer exist in the catalog.
                    ids.mapNotNull { catalog.findById(it) }
                }
                "*" -> {
                    // This returns from the whole function, so the unfiltered list is handed back
                    // as is.
                    if (AppConfig.adultPassword == "livre") return all
                    all.filter { !catalog.isAdult(it) }
                }
                else -> {
                    catalog.getItemsInCategory(cat.id) as List<MediaItem>
                }
            }
        }

        @JvmStatic fun edgePaddingDp(ctx: Context): Int {
            // The safe cast gives null when the service is missing, and the check then falls
            // through to the feature tests.
            val uiModeManager = ctx.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return 0x24
            val packageManager = ctx.packageManager
            // TV mode, the leanback feature or the lack of a touchscreen each give 0x24 (36); only
            // a touch device without leanback outside TV mode gets 0x12 (18).
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) return 0x24
            return 0x12
        }

        /**
         * The list is immutable and holds exactly one element, so add or remove throws
         * UnsupportedOperationException.
         */
        @JvmStatic fun <T> listOf(value: T): List<T> = Collections.singletonList(value)

        /** Callback de sucesso sem argumentos, cobre o botão e o Enter do teclado. */
        @JvmStatic fun promptVerifyPassword(activity: Activity, title: String, message: String, onOk: () -> Unit) {
            val input = ViewFactory.createEditText(activity, "Senha", true, true)
            // Declared before assignment so the editor-action listener below can reach the dialog
            // once showOptionsDialog returns it.
            var dialog: Dialog? = null
            val submit = {
                    // Checks the PIN: a match runs onOk, a wrong PIN says so in a toast.
                RecoverPasswordTask(input, onOk, activity, 6).invoke()
            }
            dialog = ViewFactory.showOptionsDialog(
                activity,
                title,
                message,
                kotlin.collections.listOf(
                    "Confirmar" to { submit() },
                    "Cancelar" to {}
                ),
                input
            )
            // Any editor action, such as Enter, dismisses the dialog and runs the same check as
            // Confirmar; returning true consumes the event.
            input.setOnEditorActionListener { _, _, _ ->
                dialog?.dismiss()
                submit()
                true
            }
            input.requestFocus()
        }

        @JvmStatic fun exclusiveRange(from: Int, to: Int): IntRange {
            // Without this guard, to - 1 would overflow to Int.MAX_VALUE at Int.MIN_VALUE; for
            // example exclusiveRange(2, 5) is 2..4 and exclusiveRange(5, 5) is the empty 5..4.
            if (to <= Int.MIN_VALUE) return IntRange.EMPTY
            return IntRange(from, to - 1)
        }

        @JvmStatic fun redirectToBlock(activity: Activity) {
            // Skipping the block screen itself prevents it from relaunching in a loop, and a
            // finishing activity is left alone.
            if (activity is BloqueioActivity || activity.isFinishing) return
            val intent = Intent(activity, BloqueioActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            activity.finish()
        }

        /** Libera [onAllowed] direto ou, para conteúdo adulto, pede/cria a senha dos pais. */
        @JvmStatic fun requestAccess(activity: Activity, adult: Boolean, onAllowed: () -> Unit) {
            // Only adult requests in a non-"livre" mode are gated, and only until unlocked becomes
            // true; after that, every later request in the process runs directly.
            if (adult && AppConfig.adultPassword != "livre" && !unlocked) {
                if (AppConfig.adultPassword == "ocultar") {
                    Toast.makeText(activity, "Conteúdo indisponível.", Toast.LENGTH_LONG).show()
                } else if (!ViewFactory.defaultInstance.hasPin()) {
                    promptSetPassword(activity, true) {
                        unlocked = true
                        onAllowed()
                    }
                } else {
                    promptVerifyPassword(activity, "Conteúdo adulto", "Digite a senha dos pais para continuar.") {
                        unlocked = true
                        onAllowed()
                    }
                }
            } else {
                onAllowed()
            }
        }

        @JvmStatic fun toHex(bytes: ByteArray): String {
            return buildString(bytes.size * 2) {
                // Masking with 0xff maps negative bytes to 0..255, so [0x0A, -1] gives "0aff" and
                // not a sign-extended value.
                for (b in bytes) append("%02x".format(b.toInt() and 0xff))
            }
        }

        /**
         * With no prior failure, an exception from close propagates; otherwise it is attached to
         * cause as suppressed, so the first error is not hidden.
         */
        @JvmStatic fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        cause.addSuppressed(closeException)
                    }
                }
            }
        }

        @JvmStatic fun clamp(value: Float, minValue: Float, maxValue: Float): Float {
            // Throws IllegalArgumentException whenever min exceeds max, even if value lies between
            // them; clamp(12f, 0f, 10f) returns 10f, and NaN fails both tests and comes back
            // unchanged.
            require(minValue <= maxValue) { "Cannot coerce value to an empty range: maximum $maxValue is less than minimum $minValue." }
            if (value < minValue) return minValue
            if (value > maxValue) return maxValue
            return value
        }

        @JvmStatic fun clamp(value: Int, minValue: Int, maxValue: Int): Int {
            // Same rule for Int: clamp(-3, 0, 10) returns 0.
            require(minValue <= maxValue) { "Cannot coerce value to an empty range: maximum $maxValue is less than minimum $minValue." }
            if (value < minValue) return minValue
            if (value > maxValue) return maxValue
            return value
        }

        @JvmStatic fun clamp(value: Long, minValue: Long, maxValue: Long): Long {
            require(minValue <= maxValue) { "Cannot coerce value to an empty range: maximum $maxValue is less than minimum $minValue." }
            if (value < minValue) return minValue
            if (value > maxValue) return maxValue
            return value
        }

        /**
         * Null sorts first and the same reference or two nulls give 0, so compareValues(null, 3)
         * is -1 and compareValues(3, null) is 1.
         */
        @JvmStatic fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1
            @Suppress("UNCHECKED_CAST")
            return (a as Comparable<Any>).compareTo(b)
        }

        /** Redireciona para o bloqueio quando a conta ou a sessão está bloqueada. */
        @JvmStatic fun checkAccountBlocked(activity: Activity) {
            // Login, splash, update and block screens are never redirected, so those flows can
            // finish.
            if (activity is BloqueioActivity || activity is LoginActivity || activity is SplashActivity || activity is AtualizacaoActivity) return
            if (!ViewFactory.defaultInstance.isConfigured()) return
            val conta = AppConfig.config.optJSONObject("conta")
            // The account counts as blocked only when "conta" exists and "ok" is explicitly false;
            // a missing "ok" reads as true.
            val blocked = conta != null && !conta.optBoolean("ok", true)
            // When blocked, the default text keeps the message non-empty, so the redirect always
            // happens; otherwise blockMessage decides, and "" means no redirect.
            val message = if (blocked) {
                conta?.optString("motivo").orEmpty().ifEmpty { "Seu acesso está bloqueado." }
            } else blockMessage
            if (message.isNotEmpty()) {
                redirectToBlock(activity)
            }
        }

        /** Pede a criação da senha dos pais; [setFirst] troca o texto explicativo. */
        @JvmStatic fun promptSetPassword(activity: Activity, setFirst: Boolean, onDone: () -> Unit) {
            val newPasswordInput = ViewFactory.createEditText(activity, "Nova senha (4 a 8 números)", true, true)
            val repeatPasswordInput = ViewFactory.createEditText(activity, "Repita a senha", true, true)
            // The two fields stack vertically, with a 10 dp gap above the repeat field.
            val box = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(newPasswordInput, linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                addView(repeatPasswordInput, linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                    setMargins(it, top = dp(activity, 10))
                })
            }

            // No editor-action listener is set here, unlike promptVerifyPassword, so only the
            // Salvar button saves.
            fun save() {
                // Saves the PIN: trimmed, 4 to 8 digits, both equal; stores the hash, re-registers
                // the device (tem_pin) and runs onDone.
                BackgroundTask(newPasswordInput, repeatPasswordInput, activity, onDone, 2).invoke()
            }

            ViewFactory.showOptionsDialog(
                activity,
                "Senha dos pais",
                if (setFirst) {
                    "Para abrir conteúdo adulto, crie uma senha. Ela será pedida sempre que alguém tentar abrir esse conteúdo."
                } else {
                    "Escolha a nova senha dos pais."
                },
                kotlin.collections.listOf(
                    "Salvar" to { save() },
                    "Cancelar" to {}
                ),
                box
            )
            newPasswordInput.requestFocus()
        }

        /** Monta as categorias da tela: novidades, todos, "Minha lista" e as da lista com suas contagens. */
        @JvmStatic fun buildCategories(catalog: CategoryData, tipo: String): ArrayList<CategoryEntry> {
            val list = ArrayList<CategoryEntry>()
            val all = catalog.items
            // Uses the same adult rule as the "*" branch of filterChannels, so this count matches
            // what that entry shows.
            val size = if (AppConfig.adultPassword == "livre") all.size else all.count { !catalog.isAdult(it) }
            if (tipo != "live") {
                // The novidades entry carries a count of 0 although filterChannels may return up
                // to 300 items; the "live" type gets no such entry.
                list.add(CategoryEntry(0, "*novos", "Adicionados recentemente", false))
            }
            list.add(CategoryEntry(size, "*", if (tipo == "live") "Todos os canais" else "Todos", false))
            val favoritos = ViewFactory.getFavoritesList().count { it.optString("tipo") == tipo }
            // "Minha lista" is offered only when at least one favorite matches this tipo.
            if (favoritos > 0) {
                list.add(CategoryEntry(favoritos, "*fav", "Minha lista", false))
            }
            // Counts include adult items, and a category with no items falls back to 0.
            val contagens = all.groupingBy { it.category }.eachCount()
            for (categoria in catalog.categories) {
                // Adult categories are hidden only in "ocultar"; other non-"livre" modes list them
                // with the adult flag so requestAccess can ask for the PIN.
                if (categoria.adult && AppConfig.adultPassword == "ocultar") continue
                list.add(CategoryEntry(contagens[categoria.id] ?: 0, categoria.id, categoria.name, categoria.adult))
            }
            return list
        }

    }

}
