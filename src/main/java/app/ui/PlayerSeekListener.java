/*
 * Keeps the player's position in step with a seek bar whose progress is read as thousandths of the
 * duration. While the user drags, the time label shows the preview position. The seeking flag,
 * which is true from touch start to touch stop, holds back seeking until the release, when one
 * seek is made. Auto-hiding of the controls is cancelled when the drag starts and scheduled again
 * afterwards.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvolix.app.PlayerActivity;

import androidx.media3.common.Player;

import java.util.Arrays;

public final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener
{
    public final PlayerActivity player;

    public PlayerSeekListener(PlayerActivity player)
    {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (!fromUser)
        {
            return;
        }
        PlayerActivity activity = this.player;
        // Multiplying before dividing keeps precision. The duration is in milliseconds, as the
        // division by 1000 for seconds shows. Example: duration 3,600,000 and progress 500 give
        // 1,800,000 ms, which is 1800 s and shows as "30:00".
        long preview = activity.getDuration() * progress / 1000L;
        TextView currentTimeView = activity.currentTimeView;
        long previewSeconds = preview / 1000L;
        long hours = previewSeconds / 3600L;
        long remainder = previewSeconds % 3600L;
        long minutes = remainder / 60L;
        long seconds = previewSeconds % 60L;
        String text;
        // Positions of an hour or more show as h:mm:ss, and shorter ones as m:ss.
        if (hours > 0L)
        {
            Object[] args = new Object[]{hours, minutes, seconds};
            text = String.format("%d:%02d:%02d", Arrays.copyOf(args, args.length));
        }
        else
        {
            Object[] args = new Object[]{minutes, seconds};
            text = String.format("%d:%02d", Arrays.copyOf(args, args.length));
        }

        currentTimeView.setText(text);
        // During a touch drag only the label changes. Changes from the user while seeking is false
        // seek at once.
        if (!activity.seeking)
        {
            Player controller = activity.player;
            if (controller != null)
            {
                controller.seekTo(preview);
            }

            activity.scheduleHideControls();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        PlayerActivity activity = this.player;
        activity.seeking = true;
        // Hiding is cancelled so the controls stay visible while the user drags.
        HttpHelper.removeCallback(activity.hideControlsTask);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        PlayerActivity activity = this.player;
        activity.seeking = false;
        Player controller = activity.player;
        if (controller != null)
        {
            controller.seekTo(activity.getDuration() * seekBar.getProgress() / 1000);
        }

        activity.scheduleHideControls();
    }
}
