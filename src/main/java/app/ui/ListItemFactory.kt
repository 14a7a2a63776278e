package app.ui

import android.support.v4.media.session.SessionUtils
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.tasks.TaskList
import app.util.dp
import app.util.linearParams
import app.util.setMargins
import com.dalvolix.app.MainActivity
import com.dalvolix.app.PlayerActivity

/**
 * Binds one list row; kind picks the row style and what owner must be cast to (TaskList,
 * PlayerActivity, ChannelView or SearchPanel). A mismatched pair throws ClassCastException on the
 * first bind.
 */
class ListItemFactory(val kind: Int, val owner: Any) : (Any, Int, View?) -> View {
    override fun invoke(item: Any, index: Int, convertView: View?): View {
        when (kind) {
            0 -> {
                val item2 = item as EpisodeInfo
                val holder = this.owner as TaskList
                val activity = (holder.activity as MainActivity)
                var lockKind: ButtonKind? = null
                // The lock icon is passed for live episodes whenever the adult password differs
                // from "livre".
                if (item2.isLive && AppConfig.adultPassword != "livre") {
                    lockKind = ButtonKind.CADEADO
                }
                // A position of zero or less gives an empty trailing text.
                return SessionUtils.g0(activity, convertView, item2.source, lockKind, if (item2.position > 0) item2.position.toString() else "")
            }
            1 -> {
                val item2 = item as MediaItem
                // E.g. number 7 and name "News" give "7  News"; a number of zero or less shows the
                // name alone.
                val label = (if (item2.number > 0) "${item2.number}  " else "") + item2.name
                val itemId = item2.id
                val favoriteKind = if (ViewFactory.isFavorite(itemId, "live")) ButtonKind.ESTRELA_CHEIA else null
                val activity = this.owner as PlayerActivity
                // Only the channel whose id equals the player's contentId is marked "assistindo".
                return SessionUtils.g0(activity, convertView, label, favoriteKind, if (itemId == activity.contentId) "assistindo" else "")
            }
            2 -> {
                val item2 = item as MediaItem
                val screen = this.owner as ChannelView
                // A view of any other type is not reused and a new row is built.
                var linearLayout = convertView as? LinearLayout
                // Builds the row layout only when no view can be reused
                if (linearLayout == null) {
                    linearLayout = LinearLayout(screen.activity)
                    linearLayout.setOrientation(0)
                    linearLayout.setGravity(16)
                    linearLayout.setPadding(dp(screen.activity, 10), dp(screen.activity, 8), dp(screen.activity, 14), dp(screen.activity, 8))
                    linearLayout.setBackground(SessionUtils.D(screen.activity))
                    val numberText = ViewFactory.createStyledText(screen.activity, "", 13f, ThemeManager.colorText, false, 1, 0)
                    numberText.setTextColor(SessionUtils.i0(screen.activity))
                    numberText.setDuplicateParentStateEnabled(true)
                    // 8388613 is Gravity.END, so numbers right-align in their fixed 34dp column.
                    numberText.setGravity(8388613)
                    val numberParams = linearParams(dp(screen.activity, 34), -2)
                    setMargins(numberParams, right = dp(screen.activity, 10))
                    // Children must be added in this order, because the bind step below reads them
                    // back by index: 0 number, 1 thumbnail frame, 2 text column, 3 icon.
                    linearLayout.addView(numberText, numberParams)
                    val frameLayout = SessionUtils.X(screen.activity, dp(screen.activity, 8).toFloat(), 15f)
                    // Thumbnail size is fixed when the row is built: 112x64dp on a TV
                    // (preview mode), otherwise 100x58dp.
                    val frameParams = linearParams(dp(screen.activity, if (screen.isTv) 112 else 100), dp(screen.activity, if (screen.isTv) 64 else 58))
                    setMargins(frameParams, right = dp(screen.activity, 14))
                    linearLayout.addView(frameLayout, frameParams)
                    val linearLayout3 = LinearLayout(screen.activity)
                    // The column's order is also read by index at bind time: 0 name, 1 now
                    // playing, 2 progress, 3 next.
                    linearLayout3.setOrientation(1)
                    val nameText = ViewFactory.createStyledText(screen.activity, "", 15f, ThemeManager.colorText, true, 1, 0)
                    nameText.setTextColor(ViewFactory.createColorStateList(ThemeManager.colorText, ThemeManager.colorOnPrimary))
                    nameText.setDuplicateParentStateEnabled(true)
                    linearLayout3.addView(nameText)
                    val nowText = ViewFactory.createStyledText(screen.activity, "", 12.5f, ThemeManager.colorText, false, 1, 0)
                    nowText.setTextColor(SessionUtils.i0(screen.activity))
                    nowText.setDuplicateParentStateEnabled(true)
                    val nowParams = linearParams(-1, -2)
                    setMargins(nowParams, top = dp(screen.activity, 3))
                    linearLayout3.addView(nowText, nowParams)
                    val progressBar = ProgressBar(screen.activity, null, android.R.attr.progressBarStyleHorizontal)
                    // Max 1000 matches the progress() * 1000 scaling at bind time.
                    progressBar.setMax(1000)
                    val progressDrawable = progressBar.getProgressDrawable()
                    progressDrawable?.setTint(ThemeManager.colorPrimary)
                    val progressParams = linearParams(-1, dp(screen.activity, 3))
                    setMargins(progressParams, top = dp(screen.activity, 5), bottom = dp(screen.activity, 3))
                    linearLayout3.addView(progressBar, progressParams)
                    val nextText = ViewFactory.createStyledText(screen.activity, "", 11.5f, ThemeManager.colorText, false, 1, 0)
                    nextText.setTextColor(SessionUtils.i0(screen.activity))
                    nextText.setDuplicateParentStateEnabled(true)
                    nextText.setAlpha(0.85f)
                    linearLayout3.addView(nextText)
                    // Zero width with weight 1 lets the text column fill the space between
                    // thumbnail and icon.
                    linearLayout.addView(linearLayout3, LinearLayout.LayoutParams(0, -2, 1f))
                    val imageView = ImageView(screen.activity)
                    val iconParams = linearParams(dp(screen.activity, 16), dp(screen.activity, 16))
                    setMargins(iconParams, left = dp(screen.activity, 8))
                    linearLayout.addView(imageView, iconParams)
                }
                val entry = EpgCache.getEntry(item2.id)
                EpgCache.scheduleLoad(item2)
                val titleView = linearLayout.getChildAt(0) as TextView
                titleView.setText(if (item2.number > 0) item2.number.toString() else "")
                SessionUtils.S(linearLayout.getChildAt(1) as FrameLayout, item2.name, item2.cover, dp(screen.activity, 112), entry?.icon ?: "")
                val linearLayout6 = linearLayout.getChildAt(2) as LinearLayout
                (linearLayout6.getChildAt(0) as TextView).setText(item2.name)
                val textView2 = linearLayout6.getChildAt(1) as TextView
                val progressBar2 = linearLayout6.getChildAt(2) as ProgressBar
                val textView3 = linearLayout6.getChildAt(3) as TextView
                val nextVisibility: Int
                val current = entry?.current
                if (entry != null && current != null) {
                    // Times show only when start is positive, joined by an en dash.
                    val time = if (current.start > 0) "   " + EpgCache.formatTime(current.start) + "\u2013" + EpgCache.formatTime(current.end) else ""
                    val spannable = SpannableString("Agora  " + (current.title + time))
                    val primaryColor = ThemeManager.colorPrimary
                    // Span 0..5 covers exactly "Agora", coloured and bold (StyleSpan(1) is
                    // Typeface.BOLD).
                    spannable.setSpan(ForegroundColorSpan(primaryColor), 0, 5, 0)
                    spannable.setSpan(StyleSpan(1), 0, 5, 0)
                    textView2.setText(spannable)
                    // E.g. a progress() of 0.25 sets 250 of 1000.
                    progressBar2.setProgress((current.progress() * 1000).toInt())
                    progressBar2.setVisibility(0)
                    val next = entry.next
                    textView3.setText(if (next != null) "Depois " + EpgCache.formatTime(next.start) + " · " + next.title else "")
                    // The next line is hidden (GONE) when there is no next programme, so no blank
                    // line stays in the row.
                    nextVisibility = if (textView3.getText().length == 0) 8 else 0
                } else {
                    // A loaded entry with no current programme shows "Sem programação"; a null
                    // entry means it is still loading.
                    textView2.setText(if (entry != null) "Sem programação" else "Carregando a programação…")
                    nextVisibility = 8
                    progressBar2.setVisibility(8)
                }
                textView3.setVisibility(nextVisibility)
                val imageView2 = linearLayout.getChildAt(3) as ImageView
                // Passing null clears a star left on a recycled row when this channel is not a
                // favorite.
                imageView2.setImageDrawable(if (ViewFactory.isFavorite(item2.id, "live")) IconDrawable(ButtonKind.ESTRELA_CHEIA, ThemeManager.colorAccent) else null)
                return linearLayout
            }
            else -> {
                val item4 = item as MediaItem
                // Views other than CourseCardView are not reused.
                var courseCardView = convertView as? CourseCardView
                if (courseCardView == null) {
                    val mainActivity = (this.owner as SearchPanel).activity
                    courseCardView = CourseCardView(mainActivity, mainActivity.getCardWidth())
                }
                courseCardView.bind(item4, false)
                return courseCardView
            }
        }
    }
}
