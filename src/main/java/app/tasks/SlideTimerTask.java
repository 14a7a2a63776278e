package app.tasks;

import app.ui.BlockerAction;
import app.ui.HttpHelper;
import app.ui.SlideshowView;

import com.dalvolix.app.BloqueioActivity;

/**
 * A repeating timer step, chosen by kind: 4 polls the payment status of the block screen, 5
 * advances SlideshowView to its next slide. Each run posts itself again; the owner removes it from
 * HttpHelper's queue to stop it.
 */
public final class SlideTimerTask implements Runnable {
    /**
     * Milliseconds between two payment polls.
     */
    public static final long POLL_MS = 4000L;

    public final int kind;
    public final Object target;

    public SlideTimerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4: {
                BloqueioActivity activity = (BloqueioActivity) this.target;
                // Nothing more once the screen is unlocked or closing.
                if (activity.unlocked || activity.isFinishing()) {
                    return;
                }
                // One request at a time: the poll result (ContentLoadTask 0) clears loading again.
                if (!activity.loading) {
                    activity.loading = true;
                    HttpHelper.runInBackground(new BlockerAction(activity, 2));
                }
                HttpHelper.postDelayed(POLL_MS, this);
                return;
            }
            default: {
                SlideshowView view = (SlideshowView) this.target;
                // A single slide stays put; the timer still runs in case more slides are set.
                if (view.slides.size() > 1) {
                    view.showSlide((view.position + 1) % view.slides.size());
                }
                HttpHelper.postDelayed(SlideshowView.AUTO_ADVANCE_MS, this);
                return;
            }
        }
    }
}
