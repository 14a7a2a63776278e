package app.tasks;



import app.ui.ActionTask;
import app.ui.CatalogRepository;
import app.ui.CacheEntry;
import app.ui.ChannelView;
import app.ui.EpgCache;
import app.ui.HttpHelper;
import app.ui.MediaItem;
import app.ui.EpgProgramme;
import app.ui.SearchPanel;

import android.view.View;

import com.dalvolix.app.BloqueioActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


/**
 * Runs one of four actions chosen by kind and casts target to the type that action needs; a kind
 * other than 9 to 12 matches no case and run does nothing.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    /**
     * Its type must match kind (BloqueioActivity, MediaItem, ChannelView or SearchPanel), or the
     * cast in run throws ClassCastException.
     */
    public final Object target;

    public TaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object candidate;
        EpgProgramme current;
        String display;
        EpgProgramme upcoming;
        switch (this.kind) {
            case 9:
                View area = ((BloqueioActivity) this.target).area;
                // A null area calls throwUninitializedPropertyAccessException with the field name. If that returns, throw null
                // raises NullPointerException.
                if (area == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("area");
                    throw null;
                }
                // The argument 2 is View.FOCUS_FORWARD, so the list holds the focusable views
                // under area in forward order.
                ArrayList focusables = area.getFocusables(2);
                Intrinsics.checkNotNullExpressionValue(focusables, "getFocusables(...)");
                // firstOrNull yields null on an empty list, so with no focusable view nothing
                // takes focus.
                View firstFocusable = (View) CollectionsKt.firstOrNull(focusables);
                if (firstFocusable != null) {
                    firstFocusable.requestFocus();
                    break;
                }
                break;
            case 10:
                MediaItem mediaItem = (MediaItem) this.target;
                // Read before the try so the finally block can always take mediaItem.id out of
                // this set, whether the work below finishes or throws.
                Set pendingIds = EpgCache.pendingIds;
                try {
                    // An exception from this fetch skips the cache write and the main-thread post;
                    // it leaves run after the finally block.
                    List schedule = CatalogRepository.shortEpg(mediaItem.id, 4);
                    // Programme times are compared in seconds, with start inclusive and end
                    // exclusive: a programme from 100 to 200 counts as current at 100 but not at
                    // 200.
                    long nowSeconds = System.currentTimeMillis() / 1000;
                    Iterator it = schedule.iterator();
                    // First programme airing right now.
                    while (true) {
                        if (!it.hasNext()) {
                            candidate = null;
                            break;
                        } else {
                            candidate = it.next();
                            EpgProgramme entry = (EpgProgramme) candidate;
                            if (entry.start <= nowSeconds && entry.end > nowSeconds) {
                                break;
                            }
                        }
                    }
                    current = (EpgProgramme) candidate;
                    if (current == null) {
                        // When nothing airs now, the fallback is the first programme of the schedule.
                        current = (EpgProgramme) CollectionsKt.firstOrNull(schedule);
                    }
                    if (current != null) {
                        Iterator it2 = schedule.iterator();
                        // First programme starting once the current one ends.
                        while (true) {
                            if (!it2.hasNext()) {
                                upcoming = null;
                                break;
                            } else {
                                upcoming = (EpgProgramme) it2.next();
                                // An entry starting exactly when current ends counts: if current
                                // ends at 200, one starting at 200 is chosen over one at 260 that
                                // comes later in the list.
                                if (upcoming.start >= current.end) {
                                    break;
                                }
                            }
                        }
                    } else {
                        upcoming = null;
                    }
                    ConcurrentHashMap entries = EpgCache.entries;
                    display = null;
                    // display prefers a non-empty imageUrl, then lookupTitle on the title, then the
                    // empty string.
                    if (current != null && (display = current.imageUrl) != null) {
                        if (display.length() <= 0) {
                            display = null;
                        }
                    }
                    if (display == null && current != null) {
                        display = EpgCache.lookupTitle(current.title);
                    }
                    if (display == null) {
                        display = "";
                    }
                    // An entry is written even for an empty schedule, then with null programmes
                    // and an empty display; its timestamp is in milliseconds, unlike the
                    // second-based times above.
                    EpgCache.entries.put(mediaItem.id, new CacheEntry(current, upcoming, display, System.currentTimeMillis()));
                    // Only a programme that found neither an image URL nor a lookupTitle result is
                    // queued with its title; a null current queues nothing.
                    if (current != null && display.length() == 0) {
                        EpgCache.enqueue(mediaItem.id, current.title);
                    }
                    // Posts a kind-3 ActionTask to the main thread after the cache entry is in
                    // place.
                    HttpHelper.runOnMainThread(new ActionTask(3));
                    // Leaving the try here still runs the finally block first.
                    break;
                } finally {
                    pendingIds.remove(mediaItem.id);
                }
            case 11:
                ChannelView liveTvScreen = (ChannelView) this.target;
                // With no selected channel nothing is shown.
                MediaItem selected = liveTvScreen.getSelectedChannel();
                if (selected != null) {
                    liveTvScreen.showChannel(selected);
                    break;
                }
                break;
            case 12:
                ((SearchPanel) this.target).filter();
                break;
        }
    }
}
