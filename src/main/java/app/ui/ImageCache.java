/*
 * Entry point for loading remote images into ImageViews, with a memory cache sized from the heap
 * and a pool of six threads. load tags the view with the trimmed url and answers at once from
 * memory when it can. Otherwise it clears the view and queues a BitmapLoadTask, which shares
 * memoryCache, cacheDir and lastPruneTime. cacheDir must be set before any task needs the disk.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageCache {
    public static final ExecutorService executor;

    public static final BitmapMemoryCache memoryCache;

    public static File cacheDir;
    public static long lastPruneTime;

    static {
        // A seventh of the heap limit in KiB; for example, a 256 MiB maxMemory gives 262144 / 7 =
        // 37449 KiB for bitmaps.
        int cacheSizeKib = (int) (Runtime.getRuntime().maxMemory() / 1024 / 7);
        executor = Executors.newFixedThreadPool(6);
        memoryCache = new BitmapMemoryCache(cacheSizeKib);
    }

    public static void loadImage(ImageView imageView, String url, int size) {
        // Mask 24 includes bit 16, so the callback is forced to null; the 8 passed by the other
        // overload leaves onLoaded as it is.
        loadImage(imageView, url, size, null, 24);
    }

    /**
     * onLoaded gets true once the image is shown and false when it can't be loaded.
     */
    public static void loadImage(ImageView imageView, String url, int size, Function1<? super Boolean, Unit> onLoaded) {
        loadImage(imageView, url, size, onLoaded, 8);
    }

    public static void loadImage(ImageView imageView, String url, int size, Function1 callback, int mask) {
        if ((mask & 16) != 0) {
            callback = null;
        }
        // argb is passed as false, so images loaded through these overloads decode as RGB_565.
        load(size, imageView, callback, url, false);
    }

    public static void load(int size, ImageView imageView, Function1 callback, String url, boolean argb) {
        Intrinsics.checkNotNullParameter(imageView, "iv");
        if (url == null) {
            url = "";
        }
        String trimmed = StringsKt.trim(url).toString();
        // The tag is set before any early return, so it always holds this view's latest request,
        // even an empty one.
        imageView.setTag(trimmed);
        // Only strings starting with "http" are fetched; null, blank or other values clear the
        // view and report false.
        if (trimmed.length() == 0 || !trimmed.startsWith("http")) {
            imageView.setImageDrawable(null);
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
                return;
            }
            return;
        }
        String key = trimmed + "@" + size;
        Bitmap bitmap = (Bitmap) memoryCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (callback != null) {
                callback.invoke(Boolean.TRUE);
                return;
            }
            return;
        }
        // Clearing first keeps a reused view from showing its previous image while the task runs.
        imageView.setImageDrawable(null);
        executor.execute(new BitmapLoadTask(size, imageView, callback, trimmed, argb));
    }
}
