/*
 * Builds the live-TV screen: a category rail that feeds a channel list, plus, on TV devices only,
 * a side panel with an inline video preview, the channel name, a favourite toggle and the
 * programme guide. refresh and onSettingsChanged fetch the "live" section through
 * activity.loadSection and pass the result to ChannelListCallback 1, showing loadingBar until it
 * returns. selectedChannel, channels and playingChannelId are shared by the list listeners, the
 * panel and playback. A non-zero playingChannelId makes Back stop playback instead of leaving.
 * epgObserver is added to EpgCache.listeners in refresh and onReturn and removed in onLeave, which
 * also stops playback.
 */
package app.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import app.util.AppUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.tasks.CategoryList
import app.tasks.TaskRunner
import app.util.clipToRadius
import app.util.dp
import app.util.frameParams
import app.util.linearParams
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.dalvolix.app.MainActivity
import kotlin.jvm.internal.Ref

class ChannelView(activity: MainActivity) : FocusableScreen(activity) {

    /**
     * Null means the live section has not been loaded. refresh fetches only while it is null, and
     * onSettingsChanged resets it to force a new fetch.
     */
    var liveContent: CategoryData? = null
    var selectedCategory: CategoryEntry? = null
    /**
     * Current preview session. stopPlayback releases it and sets it back to null.
     */
    var playerSession: ExoPlayer? = null
    /**
     * 0 means nothing is playing. consumesBack and showChannel both test against 0.
     */
    var playingChannelId = 0
    var selectedChannel: MediaItem? = null
    val isTv = ViewFactory.isTvDevice(activity)
    var channels: List<MediaItem> = emptyList()
    /**
     * The rail hands the chosen category to ChannelListCallback 0, which replaces channels; click
     * and selection handlers index it by position, so it must match the list's current rows.
     */
    val channelAdapter = CategoryList(activity) { category -> ChannelListCallback(this, 0).invoke(category) }
    val channelList: ListView
    val titleView = ViewFactory.createTextView(activity, "TV ao vivo", 22f, ThemeManager.colorText, true, 1)
    val subtitleView = ViewFactory.createStyledText(activity, "", 13f, ThemeManager.colorTextMuted, false, 0, 0)
    val loadingBar = ProgressBar(activity).apply {
        isIndeterminate = true
        indeterminateDrawable?.setTint(ThemeManager.colorPrimary)
    }
    val navigator = TaskRunner(11, this)
    /**
     * Set only in the TV layout, to the logo placeholder card. On phones it stays null.
     */
    var playerContainer: FrameLayout? = null
    var playerView: PlayerView? = null
    /**
     * These three lateinit views are assigned only in the TV branch of init. showChannel and
     * updateFavoriteButton return early when isTv is false, before touching them.
     */
    lateinit var nameView: TextView
    lateinit var favoritesButton: LinearLayout
    lateinit var epgContainer: LinearLayout
    val rootView: LinearLayout

    init {
        // The row click takes the item from channels by position, so the adapter behind this list
        // has to show the same order.
        channelList = AppUtils.createChannelList(activity)
        // getOrNull ignores positions outside the current channels list, for example while the
        // list is being swapped. ItemClickListener 2 previews on TV or opens the player.
        channelList.setOnItemClickListener { parent, view, position, id ->
            channels.getOrNull(position)?.let {
                selectedChannel = it
                ItemClickListener(2, this).onItemClick(parent, view, position, id)
            }
        }
        // Returning true marks the long press as consumed, so no click follows it and the channel
        // is not opened.
        channelList.setOnItemLongClickListener { _, _, position, _ ->
            onFavoriteToggled(channels.getOrNull(position))
            true
        }

        val leftPanel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(titleView, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
                addView(subtitleView)
            }, linearParams(MATCH_PARENT, WRAP_CONTENT).apply { setMargins(dp(activity, 6), 0, dp(activity, 6), dp(activity, 10)) })
            addView(FrameLayout(activity).apply {
                addView(channelList, frameParams(MATCH_PARENT, MATCH_PARENT))
                addView(loadingBar, FrameLayout.LayoutParams(dp(activity, 40), dp(activity, 40), Gravity.CENTER))
            }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        }

        // The rail comes first in both layouts: as the left column on TV and at the top on phones.
        val categoryRail = channelAdapter.view as ViewGroup
        rootView = if (isTv) {
            // TV: categorias à esquerda, canais no meio e o painel do canal
            // (player, nome, Minha lista, programação) à direita.
            channelList.onItemSelectedListener = null
            // Estado compartilhado pelos listeners de snap da lista.
            val scrollState = Ref.ObjectRef<View?>()
            // The stock selector is made transparent and drawn beneath the rows, so it adds no
            // highlight of its own.
            channelList.selector = ColorDrawable(Color.TRANSPARENT)
            channelList.setDrawSelectorOnTop(false)
            // One FocusChangeAction is shared by the selection, focus and scroll listeners below.
            // scrollState carries the view they coordinate on.
            val focusChange = FocusChangeAction(scrollState, channelList, 1f)
            channelList.onItemSelectedListener = ItemSelectedListener(focusChange)
            channelList.onFocusChangeListener =
                FocusListener(focusChange, channelList)
            channelList.setOnScrollListener(ScrollFocusListener(channelList, scrollState, focusChange))
            // The listener just installed is read back and handed to ChannelSelectionListener
            // together with this screen, which then takes its place on the list.
            val tvListener = channelList.onItemSelectedListener
            channelList.onItemSelectedListener = app.ui.ChannelSelectionListener(tvListener, this)


            val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            val playerFrame = FrameLayout(activity).apply {
                background = ViewFactory.createRoundedDrawable(
                    dp(activity, ThemeManager.cornerRadius).toFloat(), Color.BLACK, 0, 0)
            }
            // Clips children to the same corner radius as the frame's rounded background, so the
            // video does not draw past the corners.
            clipToRadius(playerFrame, dp(activity, ThemeManager.cornerRadius))
            // The hint is added first, so the placeholder and the video, added later to the same
            // FrameLayout, draw over it once they are shown.
            val overlay = ViewFactory.createStyledText(activity, "Escolha um canal e aperte OK\npara ver aqui. OK de novo: tela cheia.", 14f, ThemeManager.colorTextMuted, false, 0, 0).apply {
                gravity = Gravity.CENTER
            }
            playerFrame.addView(overlay, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER))
            // Hidden until showChannel binds a channel's logo into it.
            val placeholder = AppUtils.createLogoFrame(activity, dp(activity, ThemeManager.cornerRadius).toFloat(), 44f).apply {
                visibility = View.GONE
            }
            playerContainer = placeholder
            playerFrame.addView(placeholder, frameParams(MATCH_PARENT, MATCH_PARENT))
            val videoView = PlayerView(activity).apply {
                setUseController(false)
                setResizeMode(3)
                setShutterBackgroundColor(0)
            }
            playerView = videoView
            playerFrame.addView(videoView, frameParams(MATCH_PARENT, MATCH_PARENT))
            // The preview has a fixed 210 dp height inside the 380 dp wide panel.
            content.addView(playerFrame, linearParams(MATCH_PARENT, dp(activity, 210)))

            nameView = ViewFactory.createTextView(activity, "", 20f, ThemeManager.colorText, true, 2)
            content.addView(nameView, linearParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(activity, 14) })

            // Toggles whatever is in selectedChannel. Before any channel is chosen,
            // onFavoriteToggled receives null and does nothing.
            favoritesButton = ViewFactory.buildCategoryRowDefaults(activity, "Minha lista", ButtonKind.ESTRELA, false, true, {
                onFavoriteToggled(selectedChannel)
            }, 0)
            content.addView(favoritesButton, linearParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dp(activity, 10) })

            epgContainer = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            content.addView(epgContainer, linearParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(activity, 14) })

            // TV row: the rail is 230 dp, the channel list takes all remaining width by weight,
            // and the panel is 380 dp.
            LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(dp(activity, 22), dp(activity, 24), dp(activity, 28), dp(activity, 20))
                addView(categoryRail, linearParams(dp(activity, 230), MATCH_PARENT).apply {
                    rightMargin = dp(activity, 14)
                })
                addView(leftPanel, LinearLayout.LayoutParams(0, MATCH_PARENT, 1f).apply {
                    rightMargin = dp(activity, 20)
                })
                addView(content, linearParams(dp(activity, 380), MATCH_PARENT))
            }
        } else {
            // Phone: categorias em cima, canais embaixo.
            LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(categoryRail, linearParams(MATCH_PARENT, WRAP_CONTENT))
                addView(leftPanel, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f).apply {
                    setMargins(dp(activity, 12), 0, dp(activity, 12), 0)
                })
            }
        }
    }

    /**
     * Registered in refresh and onReturn, and removed in onLeave.
     */
    val epgObserver = ActionOnClick(this, activity, 10)

    override fun getFocusTarget(): View = rootView

    override fun onLeave() {
        EpgCache.listeners.remove(epgObserver)
        stopPlayback()
    }

    /**
     * Returning true tells the caller Back was handled here, so the screen stays open.
     */
    override fun consumesBack(): Boolean {
        // While something is playing (playingChannelId not 0), Back stops playback instead of
        // leaving the screen.
        if (playingChannelId != 0) {
            stopPlayback()
            return true
        }
        return false
    }

    /**
     * The loading bar is shown before the request and hidden inside the callback, after the list
     * has been filled.
     */
    override fun refresh() {
        EpgCache.listeners.add(epgObserver)
        // Só carrega se o conteúdo ao vivo ainda não foi obtido.
        if (liveContent == null) {
            loadingBar.visibility = View.VISIBLE
            activity.loadSection("live", false) { content ->
                ChannelListCallback(this, 1).invoke(content)
                loadingBar.visibility = View.GONE
            }
        }
    }

    override fun onReturn() {
        EpgCache.listeners.add(epgObserver)
        // Rebinds the visible rows without reloading data, so favourite marks reflect the current
        // state.
        channelList.invalidateViews()
    }

    /**
     * Only the "conteudo" and "sessao" keys matter. liveContent is cleared in any case, but the
     * fetch runs now only if "live" is the current screen. Otherwise the next refresh fetches,
     * because liveContent is null.
     */
    override fun onSettingsChanged(changes: Set<String>) {
        if (!changes.contains("conteudo") && !changes.contains("sessao")) return
        liveContent = null
        if (activity.currentScreenName == "live") {
            loadingBar.visibility = View.VISIBLE
            activity.loadSection("live", true) { content ->
                ChannelListCallback(this, 1).invoke(content)
                loadingBar.visibility = View.GONE
            }
        }
    }

    /**
     * Gives focus to the rail's own list when it exposes one, and falls back to channelList when
     * listView is null.
     */
    override fun requestInitialFocus() {
        (channelAdapter.listView as ListView? ?: channelList).requestFocus()
    }

    /**
     * Fills the TV side panel for item. The logo card is rebound only when nothing is playing:
     * with playingChannelId 0 the card becomes visible with the channel's logo, but with a channel
     * playing it is left alone so the running preview is not covered. The guide is emptied first,
     * then ApiCallTask 2 loads the programme for item.id in the background.
     */
    fun showChannel(item: MediaItem) {
        if (!isTv) {
            return
        }
        playerContainer?.let { card ->
            if (playingChannelId == 0) {
                card.visibility = View.VISIBLE
                AppUtils.bindLogoFrame(card, item.name, item.cover, dp(activity, 380), EpgCache.getEntry(item.id)?.icon ?: "")
            }
        }
        nameView.text = item.name
        updateFavoriteButton(item)
        epgContainer.removeAllViews()
        // A programação do canal é carregada em segundo plano.
        HttpHelper.runInBackground { ApiCallTask(item.id, 2, this).invoke() }
    }

    /** The preview started playing this channel: the panel shows its name, favourite and guide. */
    fun onChannelStarted(item: MediaItem) {
        selectedChannel = item
        showChannel(item)
    }


    /**
     * toggleFavorite reports whether the channel is now in the list. The toast text is chosen from
     * that, and both the list rows and the panel button are refreshed.
     */
    fun onFavoriteToggled(item: MediaItem?) {
        if (item == null) return
        val name = item.name
        val added = ViewFactory.toggleFavorite("live", item.id, name, item.cover, "")
        Toast.makeText(activity, name + if (added) " entrou na Minha lista." else " saiu da Minha lista.", Toast.LENGTH_LONG).show()
        // Repinta a lista de canais com o novo estado.
        channelList.invalidateViews()
        updateFavoriteButton(item)
    }

    /**
     * Expects the button's child 0 to be the icon and child 1 the label. The icon is replaced only
     * when it is currently an IconDrawable, and the new one keeps its colour: a filled star when
     * the channel is a favourite, an outline star otherwise.
     */
    fun updateFavoriteButton(item: MediaItem?) {
        if (!isTv) return
        if (item == null) return
        val button = favoritesButton
        val isFavorite = ViewFactory.isFavorite(item.id, "live")
        (button.getChildAt(1) as? TextView)?.text = if (isFavorite) "Na minha lista" else "Minha lista"
        (button.getChildAt(0) as? ImageView)?.getDrawable()?.let { drawable ->
            if (drawable is IconDrawable) {
                (button.getChildAt(0) as ImageView).setImageDrawable(IconDrawable(if (isFavorite) ButtonKind.ESTRELA_CHEIA else ButtonKind.ESTRELA, drawable.color))
            }
        }
    }

    fun stopPlayback() {
        // Safe with no session; each step can run repeatedly and always ends with playingChannelId at 0.
        playerSession?.release()
        playerSession = null
        playerView?.setPlayer(null)
        playingChannelId = 0
    }

    companion object {
        private class ChannelSelectionListener(private val delegate: AdapterView.OnItemSelectedListener?, private val screen: ChannelView) : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                delegate?.onItemSelected(parent, view, position, id)
                screen.channels.getOrNull(position)?.let {
                    screen.selectedChannel = it
                    screen.showChannel(it)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                delegate?.onNothingSelected(parent)
            }
        }
    }
}
