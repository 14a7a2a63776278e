// Stand-in for Firebase's FirebaseApp: records the default app started with its options; nothing
// connects anywhere.
package com.google.firebase;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    /** Starts the default app; like Firebase, a second start throws IllegalStateException. */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (defaultApp != null) {
            throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
        }
        defaultApp = new FirebaseApp(options);
        return defaultApp;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        List<FirebaseApp> apps = new ArrayList<>();
        if (defaultApp != null) {
            apps.add(defaultApp);
        }
        return apps;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
