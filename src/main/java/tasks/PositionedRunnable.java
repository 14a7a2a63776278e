package tasks;

import com.dalvolix.app.PlayerActivity;

/**
 * Kind 1 (the only one built, by PlayerEventListener after a first playback error) restarts
 * playback at the position saved when the error came.
 */
public final class PositionedRunnable implements Runnable {
    public final int kind;
    public final long position;
    public final PlayerActivity activity;

    public PositionedRunnable(int kind, long position, PlayerActivity activity) {
        this.kind = kind;
        this.position = position;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlayerActivity playerActivity = this.activity;
        // As with PlayerRunnable 3, there is no restart once the activity is finishing.
        if (!playerActivity.isFinishing()) {
            playerActivity.startPlayback(this.position);
        }
    }
}
