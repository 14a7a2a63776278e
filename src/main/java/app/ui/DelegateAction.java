/*
 * Wraps "open this url" as a Function0 so it can be passed where a no-argument action is expected.
 * invoke hands the stored url to ViewFactory.defaultInstance.openUrl, using the HomeView's
 * activity as the context.
 */
package app.ui;

import com.dalvolix.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DelegateAction implements Function0 {
    public final int type;
    public final HomeView home;
    /**
     * The url is passed to openUrl unchanged. The type 0 branch does no null check of its own
     * first.
     */
    public final String url;

    public DelegateAction(HomeView home, String url, int type) {
        this.type = type;
        this.home = home;
        this.url = url;
    }

    @Override // Function0
    public final Object invoke() {
        HomeView homeView = home;

        // Both types open url in the activity. Only the default branch first passes url to
        // Intrinsics.checkNotNull.
        switch (type) {
            case 0:
                ViewFactory.defaultInstance.openUrl(homeView.activity, url);
                break;
            default:
                ViewFactory viewFactory = ViewFactory.defaultInstance;
                MainActivity activity = homeView.activity;
                Intrinsics.checkNotNull(url);
                viewFactory.openUrl(activity, url);
                break;
        }
        // Returns Unit in both branches, so callers get no sign of whether the url opened.
        return Unit.INSTANCE;
    }
}
