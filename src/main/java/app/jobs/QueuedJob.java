package app.jobs;

import app.ui.ActionTask;
import app.ui.CacheEntry;
import app.ui.EpgCache;
import app.ui.HttpHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;

/**
 * EpgCache's two posted jobs. Kind 1 works the queue of programme titles that had no image: each
 * title is looked up again in the catalog covers, stamped in lastFetchTimes, and the channels
 * waiting on it get the image; a refresh is posted when any entry changed. Kind 2 calls every
 * EpgCache listener.
 */
public final class QueuedJob implements Runnable {
    public final int kind;

    public QueuedJob(int kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind == 1) {
            final LinkedHashMap batch;
            // The queue is taken whole and emptied under its lock; titles queued later wait for
            // the next run.
            synchronized (EpgCache.queue) {
                batch = new LinkedHashMap(EpgCache.queue);
                EpgCache.queue.clear();
            }
            if (batch.isEmpty()) {
                return;
            }
            EpgCache.executor.execute(() -> {
                boolean changed = false;
                Iterator it = batch.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry queued = (Map.Entry) it.next();
                    String title = (String) queued.getKey();
                    EpgCache.lastFetchTimes.put(title, Long.valueOf(System.currentTimeMillis()));
                    String image = EpgCache.lookupTitle(title);
                    if (image.length() == 0) {
                        continue;
                    }
                    for (Object id : (Set) queued.getValue()) {
                        CacheEntry entry = (CacheEntry) EpgCache.entries.get(id);
                        // Only an entry still showing that programme without an image is updated.
                        if (entry != null && entry.current != null && title.equals(entry.current.title) && entry.icon.length() == 0) {
                            EpgCache.entries.put(id, new CacheEntry(entry.current, entry.next, image, entry.loadedAt));
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    HttpHelper.runOnMainThread(new ActionTask(3));
                }
            });
            return;
        }
        for (Object listener : EpgCache.listeners) {
            ((Function0) listener).invoke();
        }
    }
}
