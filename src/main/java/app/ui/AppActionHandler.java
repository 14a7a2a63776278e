/*
 * Loads one catalog type into the cache when invoked, as a no-argument Kotlin callback bound to an
 * App. The mode fixed at construction picks the type passed to CatalogRepository.cachedCatalog,
 * and each call returns Unit.
 */
package app.ui;

import com.dalvolix.app.App;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class AppActionHandler implements Function0 {
    public final int mode;
    public final App app;

    public AppActionHandler(App app, int mode) {
        this.mode = mode;
        this.app = app;
    }

    @Override
    public Object invoke() {
        int mode = this.mode;
        App app = this.app;
        Unit unit = Unit.INSTANCE;
        // Mode 0 selects "vod" and mode 1 "series"; every other value, negative ones included,
        // falls through to "live".
        switch (mode) {
            case 0:
                int i2 = App.DEFAULT_VALUE;
                String str = CatalogRepository.baseUrl;
                CatalogRepository.cachedCatalog(app, "vod");
                return unit;
            case 1:
                int i3 = App.DEFAULT_VALUE;
                String str2 = CatalogRepository.baseUrl;
                CatalogRepository.cachedCatalog(app, "series");
                return unit;
            default:
                int i4 = App.DEFAULT_VALUE;
                String str3 = CatalogRepository.baseUrl;
                CatalogRepository.cachedCatalog(app, "live");
                return unit;
        }
    }
}
