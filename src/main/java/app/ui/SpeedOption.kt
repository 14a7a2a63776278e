/*
 * Applies a chosen playback speed by storing it on the activity, setting it on the player with the
 * current pitch kept when a player exists, and relabelling the speed button.
 */
package app.ui

import android.widget.TextView
import com.dalvolix.app.PlayerActivity
import androidx.media3.common.PlaybackParameters

class SpeedOption(val player: PlayerActivity, val velocity: Float) : () -> Unit {
    override fun invoke() {
        this.player.playbackSpeed = this.velocity
        val playerController = this.player.player
        if (playerController != null) {
            playerController.applicationLooper
            val parameters = playerController.playbackParameters
            playerController.setPlaybackParameters(PlaybackParameters(this.velocity, parameters.pitch))
        }
        val speedLabel = this.player.btVelocidade.getChildAt(1) as TextView
        val speed = this.velocity
        // Follows the speed menu's label rule except that 1.0 shows "1x", so 1.25 shows "1,25x".
        speedLabel.setText(if (speed == 1.0f) "1x" else "${speed}x".replace(".0x", "x").replace('.', ','))
    }
}
