/*
 * Handles clicks on the BloqueioActivity screen, with the action chosen by index: 0 opens pixCode
 * as a URL, 1 copies it to the clipboard as a PIX code, and any other value opens the link built
 * by AppConfig.buildWhatsAppLink from it.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.Toast
import com.dalvolix.app.BloqueioActivity

class ClickAction(
    private val activity: BloqueioActivity,
    private val pixCode: String?,
    private val index: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        val a = activity
        val p = pixCode
        val i = index
        // Every branch dereferences pixCode with !!, so a null value throws whichever index is
        // used.
        when (i) {
            0 -> ViewFactory.defaultInstance.openUrl(a, p!!)
            1 -> {
                val code = p!!
                // An empty code does nothing: no copy and no toast.
                if (code.isNotEmpty()) {
                    try {
                        val clipboard = a.getSystemService("clipboard") as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("PIX", code))
                        Toast.makeText(a, "C\u00f3digo PIX copiado. Cole no app do seu banco.", Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        Toast.makeText(a, "N\u00e3o consegui copiar. Use o QR Code.", Toast.LENGTH_LONG).show()
                    }
                }
            }
            else -> ViewFactory.defaultInstance.openUrl(a, AppConfig.buildWhatsAppLink(p!!))
        }
    }
}
