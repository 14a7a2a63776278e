/*
 * Produces list rows for an adapter-style callback: invoke takes an item, its position and an
 * optional recycled view, and returns the view to show. The kind fixed at construction selects one
 * of four renderings. Category rows and live channel rows delegate to AppUtils.bindListRow, and a
 * program-guide channel row is assembled here by hand and then filled from EpgCache. Any other
 * kind reuses or builds a PosterCardView. The hand-built row is read back by fixed child
 * positions, so its build steps and bind steps must stay in the same order.
 */
package app.ui

import app.util.AppUtils
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.tasks.CategoryList
import app.util.dp
import app.util.linearParams
import app.util.setMargins
import com.dalvolix.app.MainActivity
import com.dalvolix.app.PlayerActivity

/**
 * Binds one list row; kind picks the row style and what owner must be cast to (CategoryList,
 * PlayerActivity, ChannelView or SearchPanel). A mismatched pair throws ClassCastException on the
 * first bind.
 */
class ListItemFactory(val kind: Int, val owner: Any) : (Any, Int, View?) -> View {
    /**
     * The index argument is never read; every branch derives its result from item, owner and
     * convertView alone.
     */
    override fun invoke(item: Any, index: Int, convertView: View?): View {
        when (kind) {
            0 -> {
                val category = item as CategoryEntry
                val holder = this.owner as CategoryList
                val activity = (holder.activity as MainActivity)
                var lockKind: ButtonKind? = null
                // The lock icon is passed for adult categories whenever the adult password differs
                // from "livre".
                if (category.adult && AppConfig.adultPassword != "livre") {
                    lockKind = ButtonKind.CADEADO
                }
                // The trailing text is the category count, or an empty string when the count is
                // zero or negative, so a count of 12 passes "12" and a count of 0 passes "".
                return AppUtils.bindListRow(activity, convertView, category.name, lockKind, if (category.count > 0) category.count.toString() else "")
            }
            1 -> {
                val channel = item as MediaItem
                // Positive channel numbers are prefixed and followed by two spaces, so number 7
                // named "News" becomes "7  News"; a number of 0 or less leaves just the name.
                val label = (if (channel.number > 0) "${channel.number}  " else "") + channel.name
                val itemId = channel.id
                // Favorite state is looked up by channel id under the "live" category, and
                // non-favorites pass a null kind.
                val favoriteKind = if (ViewFactory.isFavorite(itemId, "live")) ButtonKind.ESTRELA_CHEIA else null
                val activity = this.owner as PlayerActivity
                // Only the row whose id equals the activity's current contentId gets the
                // "assistindo" text; every other row gets an empty string.
                return AppUtils.bindListRow(activity, convertView, label, favoriteKind, if (itemId == activity.contentId) "assistindo" else "")
            }
            2 -> {
                val channel = item as MediaItem
                val screen = this.owner as ChannelView
                // A recycled view that is not a LinearLayout becomes null through the safe cast,
                // which forces a fresh row to be built.
                var row = convertView as? LinearLayout
                // Builds the row layout only when no view can be reused
                if (row == null) {
                    // Children are added in a fixed order: number text, logo frame, text column
                    // and favorite icon. The text column holds the now text, the progress bar and
                    // the next text. The bind code below reads these children back by exactly
                    // these indices.
                    row = LinearLayout(screen.activity)
                    row.setOrientation(LinearLayout.HORIZONTAL)
                    row.setGravity(Gravity.CENTER_VERTICAL)
                    row.setPadding(dp(screen.activity, 10), dp(screen.activity, 8), dp(screen.activity, 14), dp(screen.activity, 8))
                    row.setBackground(AppUtils.rowBackground(screen.activity))
                    val numberText = ViewFactory.createStyledText(screen.activity, "", 13f, ThemeManager.colorText, false, 1, 0)
                    numberText.setTextColor(AppUtils.rowSecondaryTextColors(screen.activity))
                    numberText.setDuplicateParentStateEnabled(true)
                    // Numbers right-align in their fixed 34dp column.
                    numberText.setGravity(Gravity.END)
                    val numberParams = linearParams(dp(screen.activity, 34), ViewGroup.LayoutParams.WRAP_CONTENT)
                    setMargins(numberParams, right = dp(screen.activity, 10))
                    row.addView(numberText, numberParams)
                    val thumbnailFrame = AppUtils.createLogoFrame(screen.activity, dp(screen.activity, 8).toFloat(), 15f)
                    // Thumbnail size is fixed when the row is built: 112x64dp on a TV
                    // (preview mode), otherwise 100x58dp.
                    val frameParams = linearParams(dp(screen.activity, if (screen.isTv) 112 else 100), dp(screen.activity, if (screen.isTv) 64 else 58))
                    setMargins(frameParams, right = dp(screen.activity, 14))
                    row.addView(thumbnailFrame, frameParams)
                    val textColumn = LinearLayout(screen.activity)
                    textColumn.setOrientation(LinearLayout.VERTICAL)
                    val nameText = ViewFactory.createStyledText(screen.activity, "", 15f, ThemeManager.colorText, true, 1, 0)
                    nameText.setTextColor(ViewFactory.createColorStateList(ThemeManager.colorText, ThemeManager.colorOnPrimary))
                    nameText.setDuplicateParentStateEnabled(true)
                    textColumn.addView(nameText)
                    val nowText = ViewFactory.createStyledText(screen.activity, "", 12.5f, ThemeManager.colorText, false, 1, 0)
                    nowText.setTextColor(AppUtils.rowSecondaryTextColors(screen.activity))
                    nowText.setDuplicateParentStateEnabled(true)
                    val nowParams = linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    setMargins(nowParams, top = dp(screen.activity, 3))
                    textColumn.addView(nowText, nowParams)
                    val progressBar = ProgressBar(screen.activity, null, android.R.attr.progressBarStyleHorizontal)
                    // Max 1000 pairs with the bind step, which multiplies progress() by 1000, so a
                    // progress of 0.25 sets 250 of 1000.
                    progressBar.setMax(1000)
                    val progressDrawable = progressBar.getProgressDrawable()
                    // getProgressDrawable can return null, hence the safe call before tinting.
                    progressDrawable?.setTint(ThemeManager.colorPrimary)
                    val progressParams = linearParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(screen.activity, 3))
                    setMargins(progressParams, top = dp(screen.activity, 5), bottom = dp(screen.activity, 3))
                    textColumn.addView(progressBar, progressParams)
                    val nextText = ViewFactory.createStyledText(screen.activity, "", 11.5f, ThemeManager.colorText, false, 1, 0)
                    nextText.setTextColor(AppUtils.rowSecondaryTextColors(screen.activity))
                    nextText.setDuplicateParentStateEnabled(true)
                    nextText.setAlpha(0.85f)
                    textColumn.addView(nextText)
                    // Zero width with weight 1 lets the text column take all the horizontal space
                    // left after the number, thumbnail and icon.
                    row.addView(textColumn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    val favoriteIcon = ImageView(screen.activity)
                    val iconParams = linearParams(dp(screen.activity, 16), dp(screen.activity, 16))
                    setMargins(iconParams, left = dp(screen.activity, 8))
                    row.addView(favoriteIcon, iconParams)
                }
                // The entry is read from the cache before a load is scheduled, so this bind shows
                // the cached state. A null entry yields the loading text, and an entry with no
                // current program yields the no-schedule text.
                val entry = EpgCache.getEntry(channel.id)
                EpgCache.scheduleLoad(channel)
                val numberView = row.getChildAt(0) as TextView
                numberView.setText(if (channel.number > 0) channel.number.toString() else "")
                // The logo is requested at 112dp whatever frame size was chosen at build time, and
                // the guide icon falls back to an empty string when there is no entry.
                AppUtils.bindLogoFrame(row.getChildAt(1) as FrameLayout, channel.name, channel.cover, dp(screen.activity, 112), entry?.icon ?: "")
                val textColumn = row.getChildAt(2) as LinearLayout
                (textColumn.getChildAt(0) as TextView).setText(channel.name)
                val nowLine = textColumn.getChildAt(1) as TextView
                val progressLine = textColumn.getChildAt(2) as ProgressBar
                val nextLine = textColumn.getChildAt(3) as TextView
                val nextVisibility: Int
                val current = entry?.current
                if (entry != null && current != null) {
                    // The time range is appended only when start is positive: three spaces, the
                    // formatted start, an en dash and the formatted end.
                    val time = if (current.start > 0) "   " + EpgCache.formatTime(current.start) + "\u2013" + EpgCache.formatTime(current.end) else ""
                    val spannable = SpannableString("Agora  " + (current.title + time))
                    val primaryColor = ThemeManager.colorPrimary
                    // Span 0..5 covers exactly "Agora", coloured and bold.
                    spannable.setSpan(ForegroundColorSpan(primaryColor), 0, 5, 0)
                    spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 5, 0)
                    nowLine.setText(spannable)
                    progressLine.setProgress((current.progress() * 1000).toInt())
                    progressLine.setVisibility(View.VISIBLE)
                    val next = entry.next
                    nextLine.setText(if (next != null) "Depois " + EpgCache.formatTime(next.start) + " · " + next.title else "")
                    // The next line is hidden only when it ended up empty, which happens when
                    // there is no next program.
                    nextVisibility = if (nextLine.getText().length == 0) View.GONE else View.VISIBLE
                } else {
                    nowLine.setText(if (entry != null) "Sem programação" else "Carregando a programação…")
                    nextVisibility = View.GONE
                    progressLine.setVisibility(View.GONE)
                }
                // Visibility is set on every bind because rows are recycled; otherwise a reused
                // row would keep the progress bar or next line of an earlier channel.
                nextLine.setVisibility(nextVisibility)
                val favoriteIcon = row.getChildAt(3) as ImageView
                // The drawable is cleared to null for non-favorites so that a recycled row does
                // not keep the star of an earlier channel.
                favoriteIcon.setImageDrawable(if (ViewFactory.isFavorite(channel.id, "live")) IconDrawable(ButtonKind.ESTRELA_CHEIA, ThemeManager.colorAccent) else null)
                return row
            }
            else -> {
                val media = item as MediaItem
                // Views other than PosterCardView are not reused.
                var posterCard = convertView as? PosterCardView
                if (posterCard == null) {
                    val mainActivity = (this.owner as SearchPanel).activity
                    // owner is cast to SearchPanel only when a new card must be built, so binding
                    // a reused PosterCardView never touches owner.
                    posterCard = PosterCardView(mainActivity, mainActivity.getCardWidth())
                }
                posterCard.bind(media, false)
                return posterCard
            }
        }
    }
}
