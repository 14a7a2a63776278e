package app.parental

import P.PackedData
import P.PackedEntry
import Q.BitReader
import S1.AppConfig
import S1.CategoryData
import S1.EpisodeInfo
import S1.MediaItem
import S1.SortComparator
import S1.ViewFactory
import U1.DialogButton
import U1.FailureWrapper
import Z.DecodeRequest
import com.google.firebase.messaging.r_2
import com.dalvolix.app.AtualizacaoActivity
import com.dalvolix.app.BloqueioActivity
import com.dalvolix.app.LoginActivity
import com.dalvolix.app.SplashActivity
import n1.Callback
import o.EdgeApi31
import o.EdgeLegacy
import s.Frame
import u1.LayoutUtils
import v.ByteReader
import v.Checks
import v.ZlibUtils
import x.Resource
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.LinearLayout
import android.widget.Toast
import java.io.Closeable
import java.io.IOException
import java.io.Serializable
import java.nio.ByteBuffer
import java.util.Collections
import java.util.zip.Inflater

/**
 * Controle parental local ("senha"), bloqueio administrativo da conta e
 * utilitários auxiliares (validações, logs, leitura de dados binários).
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
         * Folds the high 32 bits into the low ones, the same as Long.hashCode. For example,
         * 0x1_00000001 gives 0.
         */
        fun hashCodeOf(value: Long): Int = (value xor (value ushr 32)).toInt()

        fun initNotificationDelegationProxy(ctx: Context) {
            if (LayoutUtils.preferences(ctx).getBoolean("proxy_notification_initialized", false)) return
            val enabled = try {
                val appContext = ctx.applicationContext
                val packageManager = appContext.packageManager
                if (packageManager != null) {
                    val info = packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                    val metaData = info?.metaData
                    // Delegation defaults to true when the metadata key or the package info is
                    // missing.
                    if (metaData != null && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                        metaData.getBoolean("firebase_messaging_notification_delegation_enabled")
                    } else true
                } else true
            } catch (e: PackageManager.NameNotFoundException) {
                true
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                r_2(ctx, enabled, Callback()).run()
            } else {
                android.support.v4.media.session.b_2.A(null)
            }
        }

        /**
         * Matches only on SDK 34, and only a NoSuchMethodError whose message names this
         * constructor.
         */
        fun isMissingNotProvisionedExceptionConstructor(e: Throwable): Boolean =
            ZlibUtils.sdkInt == 34 && e is NoSuchMethodError && e.message != null &&
                e.message!!.contains("Landroid/media/NotProvisionedException;.<init>(")

        fun isMissingResourceBusyExceptionConstructor(e: Throwable): Boolean =
            ZlibUtils.sdkInt == 34 && e is NoSuchMethodError && e.message != null &&
                e.message!!.contains("Landroid/media/ResourceBusyException;.<init>(")

        /**
         * Filtra os itens conforme a categoria escolhida:
         *   - "*novos" -> ordenados e limitados a 300, sem adultos fora do modo "livre".
         *   - "*" -> todos os itens, sem adultos fora do modo "livre".
         *   - "*fav" -> itens da "Minha lista" do mesmo tipo.
         *   - outro id -> itens da categoria.
         */
        fun filterChannels(entries: CategoryData, tipo: String, cat: EpisodeInfo): List<MediaItem> {
            val all = entries.entries
            return when (cat.label) {
                "*novos" -> {
                    // Keeps at most the first 300 after sorting, with adult items removed unless
                    // the mode is "livre".
                    val semAdulto = if (AppConfig.adultPassword != "livre") all.filter { !entries.isAdult(it) } else all
                    semAdulto.sortedWith(SortComparator(2)).take(300)
                }
                "*fav" -> {
                    val favoritos = ViewFactory.loadFavorites().filter { it.optString("tipo") == tipo }
                    val ids = favoritos.map { it.optInt("id") }
                    // Keeps the favorites order and drops ids that no longer exist in entries.
                    ids.mapNotNull { entries.findById(it) }
                }
                "*" -> {
                    if (AppConfig.adultPassword == "livre") return all
                    all.filter { !entries.isAdult(it) }
                }
                else -> {
                    entries.findByCategory(cat.label)
                }
            }
        }

        /**
         * The block runs lazily, one step per element requested from the iterator.
         */
        fun <T> buildIterator(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> = iterator(block)

        fun getDeviceClass(ctx: Context): Int {
            val um = ctx.getSystemService(Context.UI_MODE_SERVICE) as? android.app.UiModeManager
            // TV mode, leanback, or no touchscreen all give 0x24. Anything else gives 0x12.
            if (um?.currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION) return 0x24
            val pm = ctx.packageManager
            if (pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK) ||
                !pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_TOUCHSCREEN)) return 0x24
            return 0x12
        }

        /**
         * Returns an immutable one-element list.
         */
        fun <T> listOf(value: T): List<T> = Collections.singletonList(value)

        fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeApi31.onPullDistance(effect, deltaDistance, displacement)
            }
            // Below API 31 there is no distance result, so the whole delta is reported as
            // consumed.
            EdgeLegacy.onPull(effect, deltaDistance, displacement)
            return deltaDistance
        }

        /** Lê as malhas ("raw " ou comprimidas em "dfl8"); null se os dados forem inválidos. */
        fun parseMeshes(input: ByteReader): ArrayList<PackedData>? {
            var reader = input
            // The first byte must be zero and the next 7 bytes are ignored. Any encoding other
            // than the two accepted tags returns null.
            if (input.readUnsignedByte() != 0) return null
            input.skipBytes(7)
            val encoding = input.readInt()
            if (encoding == 0x64666C38) {
                reader = ByteReader()
                // Inflater(true) expects raw deflate data with no zlib header. The finally block
                // frees the native inflater even if inflate throws.
                val inflater = Inflater(true)
                val inflated = try {
                    ZlibUtils.inflate(input, reader, inflater)
                } finally {
                    inflater.end()
                }
                if (!inflated) return null
            } else if (encoding != 0x72617720) {
                return null
            }
            val meshes = ArrayList<PackedData>()
            var position = reader.position
            val limit = reader.limit
            while (position < limit) {
                val end = reader.readInt() + position
                // A zero or negative length would stop the loop from advancing, and a length past
                // limit would overrun, so both reject the whole input. The length is counted from
                // the start of the chunk, before the length field.
                if (end <= position || end > limit) return null
                if (reader.readInt() == 0x6D657368) {
                    val mesh: PackedData? = run parse@{
                        val vertexCount = reader.readInt()
                        if (vertexCount > 10000) return@parse null
                        val vertices = FloatArray(vertexCount)
                        for (k in 0 until vertexCount) {
                            vertices[k] = Float.fromBits(reader.readInt())
                        }
                        val coordCount = reader.readInt()
                        if (coordCount > 32000) return@parse null
                        val log2 = Math.log(2.0)
                        // Zigzag needs one bit more than the largest index, so the width is
                        // ceil(log2(vertexCount * 2)). For example, 1000 vertices give
                        // ceil(log2(2000)) = 11 bits per delta.
                        val vertexBits = Math.ceil(Math.log(vertexCount * 2.0) / log2).toInt()
                        val data = reader.data
                        val bits = BitReader(data, data.size)
                        // The bit reader shares the byte array and starts at the byte reader's
                        // current position, converted to bits.
                        bits.setPosition(reader.position * 8)
                        // Each coord has five components. The first three feed positions and the
                        // last two feed coordinates.
                        val coords = FloatArray(coordCount * 5)
                        val previous = IntArray(5)
                        var coordIndex = 0
                        for (k in 0 until coordCount) {
                            for (component in 0 until 5) {
                                // Valores em zigzag, somados ao índice anterior do mesmo componente.
                                val delta = bits.readBits(vertexBits)
                                // Zigzag decoding maps 0, 1, 2, 3 to 0, -1, 1, -2; the result is
                                // added to the previous index of the same component. For example,
                                // previous 5 and raw 3 give 5 + (-2) = 3.
                                val vertex = ((delta shr 1) xor -(delta and 1)) + previous[component]
                                if (vertex >= vertexCount || vertex < 0) return@parse null
                                coords[coordIndex] = vertices[vertex]
                                previous[component] = vertex
                                coordIndex++
                            }
                        }
                        // Rounds the bit position up to the next byte boundary before the part
                        // table, for example 83 becomes 88.
                        bits.setPosition((bits.getPosition() + 7) and 7.inv())
                        val partCount = bits.readBits(32)
                        val parts = arrayOfNulls<PackedEntry>(partCount)
                        for (k in 0 until partCount) {
                            val type = bits.readBits(8)
                            val mode = bits.readBits(8)
                            val indexCount = bits.readBits(32)
                            if (indexCount > 128000) return@parse null
                            // Same width rule as for vertices, but sized by coordCount because
                            // these deltas index coords.
                            val indexBits = Math.ceil(Math.log(coordCount * 2.0) / log2).toInt()
                            val positions = FloatArray(indexCount * 3)
                            val coordinates = FloatArray(indexCount * 2)
                            var index = 0
                            for (n in 0 until indexCount) {
                                val delta = bits.readBits(indexBits)
                                // The index accumulates within one part and restarts at 0 for each
                                // part, because it is declared per part.
                                index += (delta shr 1) xor -(delta and 1)
                                if (index < 0 || index >= coordCount) return@parse null
                                val target = n * 3
                                val source = index * 5
                                positions[target] = coords[source]
                                positions[target + 1] = coords[source + 1]
                                positions[target + 2] = coords[source + 2]
                                val pair = n * 2
                                coordinates[pair] = coords[source + 3]
                                coordinates[pair + 1] = coords[source + 4]
                            }
                            parts[k] = PackedEntry(type, positions, coordinates, mode)
                        }
                        PackedData(parts)
                    }
                    // One bad mesh rejects the whole input instead of being skipped.
                    if (mesh == null) return null
                    meshes.add(mesh)
                }
                // The mesh body is read through the bit reader, so the byte reader has not
                // advanced. Jumping to end is what moves past the chunk, whether or not its tag
                // was parsed.
                reader.setPosition(end)
                position = end
            }
            return meshes
        }

        /** Callback de sucesso sem argumentos, cobre o botão e o Enter do teclado. */
        fun promptVerifyPassword(activity: Activity, title: String, message: String, onOk: () -> Unit) {
            val helper = ViewFactory.helperInstance
            val input = ViewFactory.createEditText(activity, "Senha", true, true)
            // Declared before the dialog exists so the editor action listener can dismiss it.
            var dialog: Dialog? = null
            val submit = {
                val candidate = input.text?.toString().orEmpty()
                ViewFactory.altInstance.verifyPin(candidate) { error ->
                    if (error == null) {
                        // Runs only when verifyPin reports no error. A wrong PIN gives no feedback
                        // here.
                        onOk()
                    }
                }
            }
            dialog = helper.showOptionsDialog(
                activity,
                title,
                message,
                kotlin.collections.listOf(
                    DialogButton("Confirmar") { submit() },
                    DialogButton("Cancelar") {}
                ),
                input
            )
            input.setOnEditorActionListener { _, _, _ ->
                dialog?.dismiss()
                submit()
                // Returning true consumes the editor action, so the keyboard does not also act on
                // it.
                true
            }
            input.requestFocus()
        }

        /**
         * Reads a value of bits1 bits. An all-ones result adds a bits2 value, and an all-ones
         * bits2 value adds a bits3 value. With 5, 8, 16, a raw 31 then 255 then 10 gives 296.
         * Returns -1 when too few bits remain.
         */
        fun readEscapedValue(bits: BitReader, bits1: Int, bits2: Int, bits3: Int): Int {
            // Every width is capped at 31 so that 1 shl width stays a positive Int.
            Checks.checkArgument(Math.max(Math.max(bits1, bits2), bits3) <= 31)
            val max1 = (1 shl bits1) - 1
            val max2 = (1 shl bits2) - 1
            // Só garante que a soma máxima não estoura um Int.
            LayoutUtils.checkedAdd(LayoutUtils.checkedAdd(max1, max2), 1 shl bits3)
            if (bits.bitsLeft() < bits1) return -1
            var value = bits.readBits(bits1)
            if (value == max1) {
                if (bits.bitsLeft() < bits2) return -1
                val value2 = bits.readBits(bits2)
                value += value2
                if (value2 == max2) {
                    if (bits.bitsLeft() < bits3) return -1
                    value += bits.readBits(bits3)
                }
            }
            return value
        }

        fun skipFrameFlags(bits: BitReader) {
            bits.skipBits(3)
            bits.skipBits(8)
            // Both flags are read before either optional field, so the 5-bit field for the first
            // flag comes before the 6-bit field for the second.
            val first = bits.readBit()
            val second = bits.readBit()
            if (first) bits.skipBits(5)
            if (second) bits.skipBits(6)
        }

        fun skipLayout(bits: BitReader) {
            val type = bits.readBits(2)
            if (type == 0) {
                bits.skipBits(6)
                return
            }
            // The +1 makes the count at least 1 when the read succeeds. Type 3 reads nothing after
            // the count.
            val count = readEscapedValue(bits, 5, 8, 16) + 1
            if (type == 1) {
                bits.skipBits(count * 7)
            } else if (type == 2) {
                val precise = bits.readBit()
                // In the coarse form, stored values are multiples of 5, so fewer bits are read and
                // then scaled.
                val scale = if (precise) 1 else 5
                val elevationBits = if (precise) 7 else 5
                val angleBits = if (precise) 8 else 6
                var i = 0
                while (i < count) {
                    val angle: Int
                    if (bits.readBit()) {
                        bits.skipBits(7)
                        angle = 0
                    } else {
                        // The extra bit exists only when the 2-bit field is 3 and the scaled
                        // elevation is nonzero.
                        if (bits.readBits(2) == 3 && bits.readBits(elevationBits) * scale != 0) {
                            bits.skipBit()
                        }
                        angle = bits.readBits(angleBits) * scale
                        if (angle != 0 && angle != 180) {
                            bits.skipBit()
                        }
                        bits.skipBit()
                    }
                    // Entrada espelhada: pula a seguinte.
                    if (angle != 0 && angle != 180 && bits.readBit()) {
                        i++
                    }
                    i++
                }
            }
        }

        fun recordException(value: Any?) {
            // Rethrows the wrapped exception. Any other value, including null, is a no-op.
            if (value is FailureWrapper) throw value.exception
        }

        fun exclusiveRange(from: Int, to: Int): IntRange {
            // to - 1 would overflow at Int.MIN_VALUE. When from > to - 1 the range is also empty.
            if (to <= Int.MIN_VALUE) return IntRange.EMPTY
            return IntRange(from, to - 1)
        }

        fun redirectToBlock(activity: Activity) {
            // Does nothing on the block screen or an activity already finishing, which avoids
            // starting it twice.
            if (activity is BloqueioActivity || activity.isFinishing) return
            val intent = Intent(activity, BloqueioActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            activity.finish()
        }

        /** Libera [onAllowed] direto ou, para conteúdo adulto, pede/cria a senha dos pais. */
        fun requestAccess(activity: Activity, adult: Boolean, onAllowed: () -> Unit) {
            // "livre" bypasses all checks, and unlocked stays true for the rest of the session
            // after one success. With "ocultar", onAllowed is never called. Cancelling either
            // dialog leaves unlocked false.
            if (adult && AppConfig.adultPassword != "livre" && !unlocked) {
                if (AppConfig.adultPassword == "ocultar") {
                    Toast.makeText(activity, "Conteúdo indisponível.", Toast.LENGTH_LONG).show()
                } else if (!ViewFactory.altInstance.hasPin()) {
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

        fun indexMessage(index: Int, size: Int, name: String): String {
            // A negative index is reported before a negative size is checked. A negative size
            // throws instead of returning a message.
            return when {
                index < 0 -> "$name ($index) must not be negative"
                size < 0 -> throw IllegalArgumentException("negative size: $size")
                else -> "$name ($index) must not be greater than size ($size)"
            }
        }

        fun toHex(bytes: ByteArray): String {
            return buildString(bytes.size * 2) {
                // The 0xff mask keeps negative bytes from printing a sign. Output is lowercase,
                // two characters per byte.
                for (b in bytes) append("%02x".format(b.toInt() and 0xff))
            }
        }

        fun checkArgument(expression: Boolean, template: String, arg: Long) {
            if (!expression) {
                throw IllegalArgumentException(LayoutUtils.lenientFormat(template, arg))
            }
        }

        fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) return
            val message = if (index >= 0) {
                if (size < 0) throw IllegalArgumentException("negative size: $size")
                "index ($index) must be less than size ($size)"
            } else {
                "index ($index) must not be negative"
            }
            throw IndexOutOfBoundsException(message)
        }

        fun checkNonNegative(value: Long, name: String) {
            if (value < 0L) {
                throw IllegalArgumentException("$name ($value) must be >= 0")
            }
        }

        fun checkRequired(value: Any?, message: String) {
            if (value == null) throw NullPointerException(message)
        }

        fun checkIndex(index: Int, size: Int) {
            // index == size is allowed, for position-style indices. checkElementIndex excludes it.
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(indexMessage(index, size, "index"))
            }
        }

        fun checkStartEnd(startIndex: Int, endIndex: Int, size: Int) {
            if (startIndex < 0 || endIndex < startIndex || endIndex > size) {
                val message = when {
                    // For example, start 2, end 1, size 5 passes both range checks and gets the
                    // last message.
                    startIndex !in 0..size -> indexMessage(startIndex, size, "start index")
                    endIndex !in 0..size -> indexMessage(endIndex, size, "end index")
                    else -> "end index ($endIndex) must not be less than start index ($startIndex)"
                }
                throw IndexOutOfBoundsException(message)
            }
        }

        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                // Without a cause, a close failure propagates. With a cause, it is attached to the
                // cause as suppressed and not thrown.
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

        fun closeQuietly(resource: Resource?) {
            if (resource != null) {
                // Only IOException is swallowed. Other exceptions from close still propagate.
                try {
                    resource.close()
                } catch (e: IOException) {
                    // Falha ao fechar é ignorada.
                }
            }
        }

        fun clamp(value: Float, minValue: Float, maxValue: Float): Float {
            // An empty range throws IllegalArgumentException. A NaN value fails both comparisons
            // and is returned unchanged.
            require(minValue <= maxValue) { "Cannot coerce value to an empty range: maximum $maxValue is less than minimum $minValue." }
            if (value < minValue) return minValue
            if (value > maxValue) return maxValue
            return value
        }

        fun clamp(value: Int, minValue: Int, maxValue: Int): Int {
            require(minValue <= maxValue) { "Cannot coerce value to an empty range: maximum $maxValue is less than minimum $minValue." }
            if (value < minValue) return minValue
            if (value > maxValue) return maxValue
            return value
        }

        fun clamp(value: Long, minValue: Long, maxValue: Long): Long {
            require(minValue <= maxValue) { "Cannot coerce value to an empty range: maximum $maxValue is less than minimum $minValue." }
            if (value < minValue) return minValue
            if (value > maxValue) return maxValue
            return value
        }

        fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
            // Null sorts before any non-null value, and two nulls are equal.
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1
            @Suppress("UNCHECKED_CAST")
            return (a as Comparable<Any>).compareTo(b)
        }

        /** Redireciona para o bloqueio quando a conta ou a sessão está bloqueada. */
        fun checkAccountBlocked(activity: Activity) {
            // Skips the block screen itself and the screens shown before or outside a logged-in
            // session, which also prevents a redirect loop.
            if (activity is BloqueioActivity || activity is LoginActivity || activity is SplashActivity || activity is AtualizacaoActivity) return
            if (!ViewFactory.altInstance.isConfigured()) return
            val conta = AppConfig.config.optJSONObject("conta")
            // A missing "ok" counts as allowed. Only the emptiness of the message decides the
            // redirect; the text is not passed on.
            val blocked = conta != null && !conta.optBoolean("ok", true)
            val message = if (blocked) {
                conta?.optString("motivo").orEmpty().ifEmpty { "Seu acesso está bloqueado." }
            } else blockMessage
            if (message.isNotEmpty()) {
                redirectToBlock(activity)
            }
        }

        fun toLongArray(value: Serializable?): LongArray? {
            // An IntArray is widened into a new array. A LongArray is returned as the same
            // instance, and anything else gives null.
            if (value is IntArray) {
                return LongArray(value.size) { value[it].toLong() }
            }
            if (value is LongArray) return value
            return null
        }

        /** Pede a criação da senha dos pais; [setFirst] troca o texto explicativo. */
        fun promptSetPassword(activity: Activity, setFirst: Boolean, onDone: () -> Unit) {
            val helper = ViewFactory.helperInstance
            val pw1 = ViewFactory.createEditText(activity, "Nova senha (4 a 8 números)", true, true)
            val pw2 = ViewFactory.createEditText(activity, "Repita a senha", true, true)
            val box = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(pw1, LayoutUtils.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                addView(pw2, LayoutUtils.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                    LayoutUtils.margins(it, top = LayoutUtils.dpToPx(activity, 10))
                })
            }

            fun save() {
                val a = pw1.text?.toString().orEmpty()
                val b = pw2.text?.toString().orEmpty()
                // Checks run in this order. Two empty fields pass the match and digit checks,
                // because all() is true on an empty string, and then fail the length check.
                // isDigit accepts any Unicode decimal digit, not only 0-9.
                when {
                    a != b -> helper.showToast(activity, "As senhas não coincidem.")
                    !a.all { it.isDigit() } -> helper.showToast(activity, "Use apenas números.")
                    a.length !in 4..8 -> helper.showToast(activity, "A senha deve ter de 4 a 8 dígitos.")
                    else -> ViewFactory.altInstance.setPin(a) { error ->
                        if (error == null) {
                            helper.showToast(activity, "Senha configurada.")
                            onDone()
                        }
                    }
                }
            }

            helper.showOptionsDialog(
                activity,
                "Senha dos pais",
                if (setFirst) {
                    "Para abrir conteúdo adulto, crie uma senha. Ela será pedida sempre que alguém tentar abrir esse conteúdo."
                } else {
                    "Escolha a nova senha dos pais."
                },
                kotlin.collections.listOf(
                    DialogButton("Salvar") { save() },
                    DialogButton("Cancelar") {}
                ),
                box
            )
            pw1.requestFocus()
        }

        fun debug(tagName: String, format: String, arg: Any?) {
            val tag = tag(tagName)
            // The format runs only when the tag is loggable at DEBUG.
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, String.format(format, arg))
            }
        }

        /** Monta as categorias da tela: novidades, todos, "Minha lista" e as da lista com suas contagens. */
        fun buildCategories(entries: CategoryData, tipo: String): ArrayList<EpisodeInfo> {
            val list = ArrayList<EpisodeInfo>()
            val all = entries.entries
            // This count matches what filterChannels returns for "*".
            val size = if (AppConfig.adultPassword == "livre") all.size else all.count { !entries.isAdult(it) }
            if (tipo != "live") {
                // "*novos" is shown with a count of 0 and never appears for "live".
                list.add(EpisodeInfo(0, "*novos", "Adicionados recentemente", false))
            }
            list.add(EpisodeInfo(size, "*", if (tipo == "live") "Todos os canais" else "Todos", false))
            val favoritos = ViewFactory.loadFavorites().count { it.optString("tipo") == tipo }
            if (favoritos > 0) {
                list.add(EpisodeInfo(favoritos, "*fav", "Minha lista", false))
            }
            val contagens = all.groupingBy { it.category }.eachCount()
            for (categoria in entries.items) {
                // Hidden categories are dropped only in "ocultar" mode. Categories with no items
                // get a count of 0.
                if (categoria.hidden && AppConfig.adultPassword == "ocultar") continue
                list.add(EpisodeInfo(contagens[categoria.key] ?: 0, categoria.key, categoria.name, categoria.hidden))
            }
            return list
        }

        fun logError(tagName: String, message: String, e: Exception) {
            val tag = tag(tagName)
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, message, e)
            }
        }

        fun getDistance(effect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeApi31.getDistance(effect)
            }
            // Below API 31, the distance is always reported as 0.
            return 0.0f
        }

        // Antes do Android O as tags de log são limitadas a 23 caracteres.
        fun tag(name: String): String {
            val base = "TRuntime."
            val full = base + name
            // The prefix is 9 characters, so before O any name longer than 14 characters is cut.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) full else full.take(23)
        }
    }

    fun decode(request: DecodeRequest): Frame? {
        val buffer = request.buffer!!
        // The buffer must be non-null, at position 0, array-backed, with array offset 0. Otherwise
        // this throws before onFrame.
        Checks.checkArgument(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)
        return onFrame(request, buffer)
    }

    abstract fun onFrame(request: DecodeRequest, buffer: ByteBuffer): Frame?
}
