/*
 * Runs one player menu command, where the integer action fixed at construction selects what invoke
 * does on the given PlayerActivity. Most actions cause a side effect and return Unit, but action 0
 * returns the inverted pause state and action 6 returns the system AudioManager, so callers must
 * know which actions yield a value. Transport actions call the activity's seek, play/pause,
 * channel and episode methods. The speed and audio actions build lists of labelled, selectable
 * callbacks for showOptions, and SpeedOption and PlayerTrackSetup make the actual change when an
 * entry is picked.
 */
package app.ui

import android.content.Context
import android.media.AudioManager
import com.dalvolix.app.PlayerActivity
import androidx.media3.common.C
import androidx.media3.common.Tracks
import java.util.Locale

class PlayerMenuAction(val player: PlayerActivity, val action: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (action) {
            0 -> {
                // Returns true while playing, that is when isPaused reports false.
                return !this.player.isPaused()
            }
            1 -> {
                // Live content steps through channels; other content plays the adjacent item, and
                // nothing happens when getEpisodeAtOffset returns null.
                if (this.player.contentType == "live") {
                    this.player.switchChannel(-1)
                    return Unit
                }
                val previous = this.player.getEpisodeAtOffset(-1)
                if (previous != null) {
                    this.player.playEpisode(previous)
                }
                return Unit
            }
            2 -> {
                this.player.togglePlayPause()
                return Unit
            }
            3 -> {
                if (this.player.contentType == "live") {
                    this.player.switchChannel(1)
                    return Unit
                }
                val next = this.player.getEpisodeAtOffset(1)
                if (next != null) {
                    this.player.playEpisode(next)
                }
                return Unit
            }
            4 -> {
                this.player.seekRelative(-10)
                return Unit
            }
            5 -> {
                this.player.seekRelative(10)
                return Unit
            }
            6 -> {
                // Returns the AudioManager itself instead of changing volume, so any volume
                // adjustment is left to the caller.
                return this.player.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            }
            7 -> {
                this.player.finish()
                return Unit
            }
            8 -> {
                // Opens the episode list at the season currently stored on the activity.
                this.player.showEpisodeList(this.player.seasonNumber)
                return Unit
            }
            9 -> {
                val activity = this.player
                // A channelIndex outside the episode list makes getOrNull return null, and then
                // the favorite toggle is skipped.
                val item = EpisodeParser.episodeList.getOrNull(activity.channelIndex) as MediaItem?
                if (item != null) {
                    // The boolean returned by toggleFavorite selects the message, and refreshInfo
                    // is called afterwards so the shown info can follow the new state.
                    val added = ViewFactory.toggleFavorite("live", item.id, item.name, item.cover, "")
                    activity.showMessage(if (added) "Na Minha lista" else "Fora da Minha lista")
                    activity.refreshInfo()
                }
                return Unit
            }
            10 -> {
                val activity = this.player
                val item = EpisodeParser.episodeList.getOrNull(activity.channelIndex) as MediaItem?
                val contentId = activity.contentId
                activity.showMessage("Carregando a programação…")
                // The program guide is fetched through HttpHelper.runInBackground with a
                // TaskRunnable of kind 3. It carries the content id, the activity and the item,
                // and the item may be null here, unlike in the favorite action.
                HttpHelper.runInBackground(TaskRunnable(contentId, activity, item, 3))
                return Unit
            }
            11 -> {
                val speeds = floatArrayOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
                val activity = this.player
                val speedOptions = ArrayList<Triple<String, Boolean, () -> Unit>>(speeds.size)
                for (speed in speeds) {
                    // The label for 1.0 is "Normal". Other speeds drop a trailing ".0" and use a
                    // decimal comma, so 0.75 becomes "0,75x", 1.5 becomes "1,5x" and 2.0 becomes
                    // "2x".
                    val label = if (speed == 1.0f) "Normal" else "${speed}x".replace(".0x", "x").replace('.', ',')
                    // Exact float comparison is used, so only a current speed equal to one of
                    // these literals is marked as selected.
                    val selected = speed == activity.playbackSpeed
                    speedOptions.add(Triple(label, selected, SpeedOption(activity, speed)))
                }
                activity.showOptions("Velocidade", speedOptions)
                return Unit
            }
            12 -> {
                val activity = this.player
                val playerController = activity.player
                if (playerController != null) {
                    val audioOptions = ArrayList<Triple<String, Boolean, () -> Unit>>()
                    val iterator = playerController.currentTracks.groups.listIterator(0)
                    // trackNumber counts supported audio tracks across all groups and numbers the
                    // fallback name, so the second unnamed track becomes "Faixa 2".
                    var trackNumber = 0
                    while (iterator.hasNext()) {
                        val group = iterator.next()
                        // Only audio track groups are listed
                        if (group.type == C.TRACK_TYPE_AUDIO) {
                            for (i in 0 until group.length) {
                                // Unsupported tracks are skipped entirely and do not advance the
                                // numbering.
                                if (group.isTrackSupported(i)) {
                                    trackNumber++
                                    val trackGroup = group.mediaTrackGroup
                                    val format = trackGroup.getFormat(i)
                                    var language: String? = format.language
                                    var displayLanguage: String? = null
                                    if (language != null) {
                                        // "und" marks an undefined language
                                        if (language.length <= 0 || language == "und") {
                                            language = null
                                        }
                                        if (language != null) {
                                            // The language code is turned into a language name in
                                            // Brazilian Portuguese, and its first letter is
                                            // uppercased.
                                            val languageName = Locale(language).getDisplayLanguage(Locale("pt", "BR"))
                                            displayLanguage = if (languageName.length > 0) {
                                                languageName[0].toString().uppercase(Locale.ROOT) + languageName.substring(1)
                                            } else {
                                                languageName
                                            }
                                        }
                                    }
                                    val label: String? = format.label
                                    // Name priority is a non-empty format label first, then the
                                    // display language, then "Faixa N".
                                    val trackName = if (label != null && label.length > 0) label else displayLanguage ?: "Faixa " + trackNumber
                                    // Only counts of 1, 2, 6 and 8 get a description; any other
                                    // count, including an unset one, gives an empty string that is
                                    // dropped below.
                                    val channels = when (format.channelCount) {
                                        1 -> "mono"
                                        2 -> "estéreo"
                                        6 -> "5.1"
                                        8 -> "7.1"
                                        else -> ""
                                    }
                                    val parts = ArrayList<String>()
                                    for (part in arrayOf(trackName, channels)) {
                                        if (part.length > 0) {
                                            parts.add(part)
                                        }
                                    }
                                    // Empty parts are dropped before joining, so an English stereo
                                    // track reads "Inglês · estéreo" and a track with an
                                    // undescribed channel count shows only its name.
                                    val title = parts.joinToString(" · ")
                                    val selected = group.isTrackSelected(i)
                                    audioOptions.add(Triple(title, selected, PlayerTrackSetup(playerController, trackGroup, i)))
                                }
                            }
                        }
                    }
                    // When no supported audio track was found, a message is shown instead of an
                    // empty picker; with no player at all, nothing is shown.
                    if (!audioOptions.isEmpty()) {
                        activity.showOptions("Áudio", audioOptions)
                    } else {
                        activity.showMessage("Este conteúdo tem um áudio só.")
                    }
                }
                return Unit
            }
            13 -> {
                // Actions 13 and 14 repeat seek back and play/pause, and any value not matched
                // above seeks forward by 10.
                this.player.seekRelative(-10)
                return Unit
            }
            14 -> {
                this.player.togglePlayPause()
                return Unit
            }
            else -> {
                this.player.seekRelative(10)
                return Unit
            }
        }
    }
}
