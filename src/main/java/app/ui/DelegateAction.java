package app.ui;

import com.dalvolix.app.MainActivity;

public final class DelegateAction implements d2.a_2 {
    public final int type;
    public final HomeView home;
    public final String url;

    public DelegateAction(HomeView home, String url, int type) {
        this.type = type;
        this.home = home;
        this.url = url;
    }

    @Override // d2.a_2
    public final Object d() {
        int i = type;
        HomeView homeView = home;

        // Both types open url in the activity. Only the default branch first passes url to
        // e2.b_2.b.
        switch (i) {
            case 0:
                ViewFactory.helperInstance.openUrl(homeView.activity, url);
                break;
            default:
                ViewFactory cardView4 = ViewFactory.helperInstance;
                MainActivity context2 = homeView.activity;
                String str = url;
                e2.b_2.b(str);
                cardView4.openUrl(context2, str);
                break;
        }
        return U1.i_2.a;
    }
}
