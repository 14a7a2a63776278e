/*
 * Continues playback once an asynchronous step reports a Boolean result. On success playback
 * starts at the captured position, otherwise the error is shown.
 */
package app.ui;

import com.dalvolix.app.PlayerActivity;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class PlaybackResultCallback implements Function1 {
    public final long position;
    public final PlayerActivity player;

    public PlaybackResultCallback(PlayerActivity player, long position) {
        this.player = player;
        this.position = position;
    }

    @Override
    public final Object invoke(Object result) {
        // The result must be a Boolean; any other type fails this cast.
        boolean succeeded = ((Boolean) result).booleanValue();
        PlayerActivity playerActivity = this.player;
        // A finishing activity takes the error path even when the step succeeded.
        if (succeeded && !playerActivity.isFinishing()) {
            playerActivity.startPlayback(this.position);
        } else {
            playerActivity.showError();
        }
        return Unit.INSTANCE;
    }
}
