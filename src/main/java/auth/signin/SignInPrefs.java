package auth.signin;

import X0.t_2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

public final class SignInPrefs {
    public static final ReentrantLock instanceLock = new ReentrantLock();
    public static SignInPrefs instance = null;
    public final SharedPreferences prefs;
    public final ReentrantLock lock = new ReentrantLock();

    public SignInPrefs(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    /**
     * Lazily creates one shared instance; instanceLock makes concurrent first calls build only
     * one. Later calls get that first instance whatever context they pass.
     */
    public static SignInPrefs getInstance(Context context) {
        t_2.e(context);
        ReentrantLock reentrantLock = instanceLock;
        reentrantLock.lock();
        try {
            if (instance == null) {
                instance = new SignInPrefs(context.getApplicationContext());
            }
            SignInPrefs signInPrefs = instance;
            reentrantLock.unlock();
            return signInPrefs;
        } catch (Throwable th) {
            instanceLock.unlock();
            throw th;
        }
    }

    /**
     * Returns null when the key is absent. Reads are serialized on this instance's lock.
     */
    public final String getString(String str) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            return this.prefs.getString(str, null);
        } finally {
            this.lock.unlock();
        }
    }
}
