package app.tasks;

import A.a_2;
import A.b_2;
import A.l_2;

import B.b0_2;
import B.e0_2;

import app.ui.ActionTask;
import app.ui.CatalogRepository;
import app.ui.EpgCache;
import app.ui.EpgEntry;
import app.ui.HttpHelper;
import app.ui.LiveTvScreen;
import app.ui.MediaItem;
import app.ui.PromoWindow;
import app.ui.SearchPanel;

import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.google.firebase.messaging.F_2;
import com.dalvolix.app.BloqueioActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import z.z_2;

/**
 * kind selects the action, and target must be of the type that case casts to.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object candidate;
        PromoWindow current;
        String display;
        PromoWindow upcoming;
        B0.b_2 queue;
        switch (this.kind) {
            case 0:
                l_2 collector = (l_2) this.target;
                a_2 eventTime = collector.N();
                collector.S(eventTime, 1028, new b_2(eventTime));
                collector.n.d();
                break;
            case 1:
                b0_2 monitor = (b0_2) this.target;
                // Nothing happens until k0 reaches 300,000. Then Y0 is set and k0 restarts from 0.
                if (monitor.k0 >= 300000) {
                    ((e0_2) monitor.s_3.i).Y0 = true;
                    monitor.k0 = 0L;
                    break;
                }
                break;
            case 2:
                C.h_2 releaseTask = (C.h_2) this.target;
                // The k flag makes the callback, the removal from l.u and the flag update happen
                // at most once.
                if (!releaseTask.k) {
                    C.k_2 callback = releaseTask.j;
                    if (callback != null) {
                        callback.b(releaseTask.i);
                    }
                    releaseTask.l.u.remove(releaseTask);
                    releaseTask.k = true;
                    break;
                }
                break;
            case 3:
                ((C.e_2) this.target).b(null);
                break;
            case 4:
                ((Q1.c_2) this.target).F();
                break;
            case 5:
                G.f_2 countdown = (G.f_2) this.target;
                // The decrement runs under lock a and is skipped once m is set. Reaching exactly 0
                // calls a(), and going below 0 reports an IllegalStateException through b.
                synchronized (countdown.a) {
                    if (!countdown.m) {
                        long remaining = countdown.l - 1;
                        countdown.l = remaining;
                        if (remaining <= 0) {
                            if (remaining < 0) {
                                countdown.b(new IllegalStateException());
                            } else {
                                countdown.a();
                            }
                        }
                    }
                }
                break;
            case 6:
                M0.m_2 uploader = (M0.m_2) this.target;
                ((N0.j_2) uploader.d).f(new SwitchHandler(10, uploader));
                break;
            case 7:
                O.f_2 refCounter = (O.f_2) this.target;
                // Zero calls c.a(). A negative count throws, with the already decremented value in
                // the message.
                int refs = refCounter.k - 1;
                refCounter.k = refs;
                if (refs <= 0) {
                    if (refs < 0) {
                        throw new IllegalStateException(String.valueOf(refCounter.k));
                    }
                    refCounter.c.a();
                }
                break;
            case 8:
                P.l_2 surfaceHolder = (P.l_2) this.target;
                Surface surface = surfaceHolder.h;
                // Listeners get Y(null) only when a surface existed, and before it is released.
                // Clearing g and h afterwards makes a repeated run release nothing.
                if (surface != null) {
                    for (z_2 listener : (CopyOnWriteArrayList<z_2>) surfaceHolder.a) {
                        listener.a.Y(null);
                    }
                }
                SurfaceTexture surfaceTexture = surfaceHolder.g;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                surfaceHolder.g = null;
                surfaceHolder.h = null;
                break;
            case 9:
                View area = ((BloqueioActivity) this.target).area;
                // A null area calls e2.b_2.g with the field name. If that returns, throw null
                // raises NullPointerException.
                if (area == null) {
                    e2.b_2.g("area");
                    throw null;
                }
                // 2 is View.FOCUS_FORWARD. The view chosen from the list gets focus only when it
                // is non-null.
                ArrayList focusables = area.getFocusables(2);
                e2.b_2.d(focusables, "getFocusables(...)");
                View firstFocusable = (View) V1.g_2.Y(focusables);
                if (firstFocusable != null) {
                    firstFocusable.requestFocus();
                    break;
                }
                break;
            case 10:
                MediaItem mediaItem = (MediaItem) this.target;
                Set pendingIds = EpgCache.pendingIds;
                // The finally block removes the id from pendingIds whether the fetch succeeds or
                // throws.
                try {
                    List schedule = CatalogRepository.fetchShortEpg(mediaItem.id, 4);
                    long nowSeconds = System.currentTimeMillis() / 1000;
                    Iterator it = schedule.iterator();
                    // First programme airing right now.
                    while (true) {
                        if (!it.hasNext()) {
                            candidate = null;
                            break;
                        } else {
                            candidate = it.next();
                            PromoWindow entry = (PromoWindow) candidate;
                            // Both bounds are in seconds and the end is exclusive. With now =
                            // 1000, an entry from 900 to 1000 does not match, but one from 1000 to
                            // 1100 does.
                            if (entry.start <= nowSeconds && entry.end > nowSeconds) {
                                break;
                            }
                        }
                    }
                    current = (PromoWindow) candidate;
                    if (current == null) {
                        // When nothing airs now, the fallback is V1.g_2.Y over the whole schedule.
                        current = (PromoWindow) V1.g_2.Y(schedule);
                    }
                    if (current != null) {
                        Iterator it2 = schedule.iterator();
                        // First programme starting once the current one ends.
                        while (true) {
                            if (!it2.hasNext()) {
                                upcoming = null;
                                break;
                            } else {
                                upcoming = (PromoWindow) it2.next();
                                // The upcoming entry is the first one starting at or after
                                // current.end, so a gap is allowed and an overlapping entry is
                                // skipped.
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
                    // display prefers a non-empty link, then lookupTitle on the title, then the
                    // empty string.
                    if (current != null && (display = current.link) != null) {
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
                    // The entry is stored even when current is null, stamped with the time of
                    // storing.
                    EpgCache.entries.put(mediaItem.id, new EpgEntry(current, upcoming, display, System.currentTimeMillis()));
                    // An empty display for a known programme queues its title for a later lookup.
                    if (current != null && display.length() == 0) {
                        EpgCache.enqueue(mediaItem.id, current.title);
                    }
                    HttpHelper.runOnMainThread(new ActionTask(3));
                    break;
                } finally {
                    pendingIds.remove(mediaItem.id);
                }
            case 11:
                LiveTvScreen liveTvScreen = (LiveTvScreen) this.target;
                MediaItem selected = liveTvScreen.selectedChannel;
                if (selected != null) {
                    liveTvScreen.showChannel(selected);
                    break;
                }
                break;
            case 12:
                ((SearchPanel) this.target).filter();
                break;
            case 13:
                queue = (B0.b_2) this.target;
                // The whole string is rebuilt under the deque's lock. Each item is followed by l,
                // the last one included: items "a" and "b" with l = "," give "a,b,". commit writes
                // synchronously.
                synchronized (((ArrayDeque) queue.m)) {
                    SharedPreferences.Editor editor = ((SharedPreferences) queue.j).edit();
                    String key = (String) queue.k;
                    StringBuilder sb = new StringBuilder();
                    Iterator items = ((ArrayDeque) queue.m).iterator();
                    while (items.hasNext()) {
                        sb.append((String) items.next());
                        sb.append((String) queue.l);
                    }
                    editor.putString(key, sb.toString()).commit();
                }
                break;
            case 14:
                F_2 intentTask = (F_2) this.target;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + intentTask.a.getAction() + " finishing.");
                intentTask.b.c(null);
                break;
            case 15:
                ((z0.e_2) this.target).d(false);
                break;
            case 16:
                ((z0.s_2) this.target).o();
                break;
            default:
                ((z0.F_2) this.target).invalidate();
                break;
        }
    }
}
