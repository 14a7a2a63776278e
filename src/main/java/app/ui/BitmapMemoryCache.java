/*
 * LruCache of decoded bitmaps that counts each bitmap in whole KiB, so the maxSize ImageCache
 * passes is a KiB budget; a 1 MiB bitmap costs 1024, and one under 1024 bytes costs 0.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapMemoryCache extends LruCache {
    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(Object rawKey, Object value) {
        String key = (String) rawKey;
        Bitmap bitmap = (Bitmap) value;
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(bitmap, "value");
        return bitmap.getByteCount() / 1024;
    }
}
