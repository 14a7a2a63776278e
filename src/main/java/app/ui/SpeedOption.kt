package app.ui

import android.widget.TextView
import com.dalvolix.app.PlayerActivity
import s.L_2

class SpeedOption(val player: PlayerActivity, val velocity: Float) : () -> Unit {
    override fun invoke() {
        // The speed is stored even without a player, so the speed menu still marks it.
        this.player.playbackSpeed = this.velocity
        val playerController = this.player.player
        if (playerController != null) {
            playerController.e0()
            val parameters = playerController.i0.o
            // Only the speed changes; the second value is carried over from the current
            // parameters.
            playerController.V(L_2(this.velocity, parameters.b))
        }
        val view = this.player.btVelocidade.getChildAt(1) as TextView
        val speed = this.velocity
        // Unlike the menu, 1.0 shows "1x" here.
        view.setText(if (speed == 1.0f) "1x" else "${speed}x".replace(".0x", "x").replace('.', ','))
    }
}
