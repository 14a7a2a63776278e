/*
 * Background half of the image loader. It looks up the bitmap for url at size in the shared memory
 * cache; on a miss it uses a disk file under ImageCache.cacheDir and downloads that file if it is
 * absent, then decodes it downsampled and stores the bitmap in memory. Whatever it ends up with,
 * including null on failure, goes to a BackgroundTask posted to the main thread with the view and
 * callback. A successful download can also prune the disk folder, paced by the shared
 * ImageCache.lastPruneTime.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import kotlin.jvm.functions.Function1;

import app.parental.ParentalUtils;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public final class BitmapLoadTask implements Runnable {
    public final String url;
    public final int size;
    public final boolean argb;
    public final ImageView view;
    public final Function1 callback;

    public BitmapLoadTask(int size, ImageView view, Function1 callback, String url, boolean argb) {
        this.url = url;
        this.size = size;
        this.argb = argb;
        this.view = view;

        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            String url = this.url;
            Intrinsics.checkNotNullParameter(url, "url");

            // This key must match the one ImageCache.load builds, so entries put here by earlier
            // tasks are found there; for example, a url at size 300 becomes url + "@300".
            String key = url + "@" + this.size;

            LruCache memoryCache = ImageCache.memoryCache;
            Bitmap bitmap = (Bitmap) memoryCache.get(key);
            if (bitmap == null) {
                File folder = ImageCache.cacheDir;
                // cacheDir is a late-set static, so reaching this point before it is assigned
                // throws instead of touching the disk.
                if (folder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pasta");
                    throw null;
                }
                // The file name depends only on the url, not on size, so every size of one image
                // shares a single downloaded file and differs only in the decoded bitmap.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = url.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                byte[] hash = digest.digest(bytes);
                Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
                String fileName = ParentalUtils.toHex(hash);

                File file = new File(folder, fileName);

                boolean ready = true;
                // A zero-length file counts as missing, so an empty file left by an earlier
                // attempt is downloaded again.
                if (!file.exists() || file.length() == 0) {
                    boolean downloaded = HttpHelper.download(url, file, null);
                    if (downloaded) {
                        long now = System.currentTimeMillis();
                        long pruneTime = ImageCache.lastPruneTime;

                        // At most every 10 minutes: once the disk cache reaches 250 MB, delete the oldest files until it is below 180 MB.
                        if (now - pruneTime >= 600000) {
                            // The timestamp is stored before the folder is scanned, so the
                            // 10-minute wait restarts even when listFiles returns null.
                            ImageCache.lastPruneTime = now;
                            File dir = ImageCache.cacheDir;
                            if (dir == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("pasta");
                                throw null;
                            }
                            File[] files = dir.listFiles();
                            if (files != null) {
                                long total = 0;
                                int length = files.length;
                                int index = 0;
                                while (index < length) {
                                    total += files[index].length();
                                    index++;
                                }
                                // 262144000 is 250 × 1024 × 1024 bytes, and the 188743680 below is
                                // 180 × 1024 × 1024.
                                if (total >= 262144000) {
                                    // Kind 3 sorts by lastModified ascending, so the loop below
                                    // deletes the oldest files first.
                                    Comparator comparator = new SortComparator(3);
                                    if (files.length != 0) {
                                        files = Arrays.copyOf(files, files.length);
                                        Intrinsics.checkNotNullExpressionValue(files, "copyOf(...)");
                                        if (files.length > 1) {
                                            Arrays.sort(files, comparator);
                                        }
                                    }

                                    Iterator it = Arrays.asList(files).iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            break;
                                        }
                                        File oldest = (File) it.next();
                                        // Each length is subtracted before the check, so at least
                                        // one file is deleted and deletion stops at the first file
                                        // whose removal takes the total under 180 MB.
                                        total -= oldest.length();
                                        oldest.delete();
                                        if (total < 188743680) break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A failed download skips decoding, so bitmap stays null and the callback
                        // receives that null.
                        ready = false;
                    }
                }

                if (ready) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions. A non-positive width means the
                        // file did not decode, so it is deleted and the next request downloads it
                        // again.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath(), options);
                        if (options.outWidth <= 0) {
                            file.delete();
                        } else {
                            int size = this.size;

                            // The sample size doubles while outWidth divided by the next value is
                            // still at least size. With outWidth 1200 and size 300: 2 gives 600, 4
                            // gives 300 (not below 300), 8 gives 150, so sampleSize is 4 and the
                            // width is about 300. A size of 0 or less keeps 1, the full image.
                            int sampleSize = 1;
                            while (size > 0) {
                                int next = sampleSize * 2;
                                int outWidth = options.outWidth;
                                if (outWidth / next < size) break;
                                sampleSize = next;
                            }

                            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                            decodeOptions.inSampleSize = sampleSize;
                            // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888 but has no
                            // alpha, so argb matters only for images with transparency.
                            decodeOptions.inPreferredConfig = this.argb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

                            bitmap = BitmapFactory.decodeFile(file.getPath(), decodeOptions);
                            if (bitmap != null) {
                                // Only successfully decoded bitmaps are cached; a failed decode
                                // leaves memory empty for this key, so the next request repeats
                                // the disk step.
                                memoryCache.put(key, bitmap);
                            }
                        }
                    } catch (Throwable error) {
                        // Any decode error, including an OutOfMemoryError, becomes a null result
                        // instead of leaving the worker thread.
                        bitmap = null;
                    }
                }
            }
            // Every path that gets here without an exception posts a result, so the view and
            // callback hear back even when bitmap is null.
            HttpHelper.runOnMainThread(new BackgroundTask(this.view, url, bitmap, this.callback));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
