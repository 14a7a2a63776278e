package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import e2.Intrinsics;
import h2.IteratorSequence;
import h2.OnceSequence;
import org.json.JSONObject;
import u1.LayoutUtils;
import V1.ListUtils2;
import V1.PrefsKeys;

/**
 * Process-wide sync coordinator. All of its state is static, and INSTANCE exists only so callers
 * can reach the synchronized sync method.
 */
public final class SyncManager {

   public static final SyncManager INSTANCE = new SyncManager();
   public static final CopyOnWriteArraySet lis = new CopyOnWriteArraySet<>();
   public static volatile boolean ready;
   public static long lastSyncTime;
   public static WeakReference contextRef = new WeakReference<>(null);
   public static volatile boolean syncing;
   public static final SyncRunnable notifier = new SyncRunnable();


   /**
    * Compares incoming settings against AppConfig.config and applies side effects for what
    * changed. Then it stores the settings as the new config and reports the changed keys, but only
    * if at least one key changed.
    */
   public static void applySettings(JSONObject settings) {
      JSONObject current = AppConfig.config;
      HashSet changed = new HashSet<>();
      // Each key is compared by its toString text. A missing key counts as "", so removing a key
      // and setting it to empty text look the same.
      Iterator iterator = ListUtils2.listOf(new String[]{"app", "dns", "banners", "abertos", "alertas", "conta", "atualizacao", "opcoes", "firebase"}).iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         Object oldValue = current.opt(key);
         String oldText = null;
         if(oldValue != null) {
            oldText = oldValue.toString();
         }

         if(oldText == null) {
            oldText = "";
         }

         Object newValue = settings.opt(key);
         String newText = null;
         if(newValue != null) {
            newText = newValue.toString();
         }

         if(newText == null) {
            newText = "";
         }

         if(!oldText.equals(newText)) {
            changed.add(key);
         }
      }

      // Both sides default to true, so an absent "ligado" matches an explicit true and is not
      // reported.
      if(current.optBoolean("ligado", true) != settings.optBoolean("ligado", true)) {
         changed.add("ligado");
      }

      Context context = AppUtils.appContext;
      if(context == null) {
         Intrinsics.throwUninitializedPropertyAccessException("ctx");
         throw null;
      }

      // Theme files are pruned only when applyTheme reports a change.
      if(ThemeManager.applyTheme(context, settings.optJSONObject("tema"), true)) {
         changed.add("tema");
         Context themeContext = AppUtils.appContext;
         if(themeContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ctx");
            throw null;
         }

         JSONObject theme = settings.optJSONObject("tema");
         if(theme != null) {
            JSONObject themeFiles = theme.optJSONObject("arquivos");
            if(themeFiles != null) {
               Iterator<String> keys = themeFiles.keys();
               Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
               Iterator fileKeys = new OnceSequence(new IteratorSequence(keys)).iterator();
               Set keep;
               // keep holds the cache file name for every URL under "arquivos". If "arquivos" is
               // empty, keep is empty and every file in the theme folder is deleted below.
               if(!fileKeys.hasNext()) {
                  keep = PrefsKeys.EMPTY_SET;
               } else {
                  String fileKey = (String)fileKeys.next();
                  String url = themeFiles.optString(fileKey);
                  Intrinsics.checkNotNullExpressionValue(url, "optString(...)");
                  String name = ThemeManager.cacheFile(themeContext, url).getName();
                  if(fileKeys.hasNext()) {
                     LinkedHashSet names = new LinkedHashSet<>();

                     while(true) {
                        names.add(name);
                        if(!fileKeys.hasNext()) {
                           break;
                        }

                        String nextKey = (String)fileKeys.next();
                        String nextUrl = themeFiles.optString(nextKey);
                        Intrinsics.checkNotNullExpressionValue(nextUrl, "optString(...)");
                        name = ThemeManager.cacheFile(themeContext, nextUrl).getName();
                     }

                     keep = names;
                  } else {
                     keep = android.support.v4.media.session.b_2.d0(name);
                  }
               }

               // Drop cached theme files that the new theme no longer uses.
               File themeDir = new File(themeContext.getFilesDir(), "tema");
               // listFiles returns null when the folder cannot be read. In that case the null
               // check skips pruning instead of throwing.
               themeDir.mkdirs();
               File[] existing = themeDir.listFiles();
               if(existing != null) {
                  for(File file : existing) {
                     if(!keep.contains(file.getName())) {
                        file.delete();
                     }
                  }
               }
            }
         }
      }

      // A missing "pin_reset" reads as 0.
      int pinReset = settings.optInt("pin_reset", 0);
      AppUtils prefsOwner = AppUtils.altInstance;
      SharedPreferences prefs = AppUtils.prefs;
      if(prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("p");
         throw null;
      }

      // -1 means no counter is stored yet. The first value seen is only recorded and never clears
      // an existing PIN.
      if(prefs.getInt("pin_reset", -1) == -1) {
         SharedPreferences storedPrefs = AppUtils.prefs;
         if(storedPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("p");
            throw null;
         }

         storedPrefs.edit().putInt("pin_reset", pinReset).apply();
      } else {
         SharedPreferences storedPrefs = AppUtils.prefs;
         if(storedPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("p");
            throw null;
         }

         // A newer reset counter from the panel clears the parental PIN.
         if(pinReset > storedPrefs.getInt("pin_reset", -1)) {
            SharedPreferences updatedPrefs = AppUtils.prefs;
            if(updatedPrefs == null) {
               Intrinsics.throwUninitializedPropertyAccessException("p");
               throw null;
            }

            updatedPrefs.edit().putInt("pin_reset", pinReset).apply();
            // "pin" is reported only when a PIN actually existed and was cleared.
            if(prefsOwner.hasPin()) {
               AppUtils.saveString("pin", "");
               changed.add("pin");
            }
         }
      }

      AppConfig config = AppConfig.instance;
      // This must stay after the comparison above, which reads the old AppConfig.config.
      AppConfig.setConfig(settings);
      JSONObject revisions = settings.optJSONObject("rev");
      if(revisions != null) {
         AppUtils.setRevision(revisions.optInt("g"), "g");
         AppUtils.setRevision(revisions.optInt("d"), "d");
      }

      // Firebase is also re-initialised whenever it is not yet enabled, so every apply retries an
      // earlier failed start.
      if(changed.contains("firebase") || !LayoutUtils.firebaseEnabled) {
         Context firebaseContext = AppUtils.appContext;
         if(firebaseContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ctx");
            throw null;
         }

         LayoutUtils.initFirebase(firebaseContext, settings.optJSONObject("firebase"));
      }

      if(changed.contains("dns") && prefsOwner.isConfigured()) {
         ArrayList dnsUrls = AppConfig.getDnsUrls();
         // No server check runs while the saved "dns" is still in the new list or the list is
         // empty.
         if(!dnsUrls.isEmpty() && !dnsUrls.contains(AppUtils.getPrefString(prefsOwner, "dns"))) {
            ParamSet result = CatalogRepository.checkServers(dnsUrls, AppUtils.getPrefString(prefsOwner, "usuario"), AppUtils.getPrefString(prefsOwner, "senha"));
            if(result.enabled) {
               String base = result.base;
               Intrinsics.checkNotNullParameter(base, "v");
               AppUtils.saveString("dns", base);
               CatalogRepository.setCredentials(result.base, AppUtils.getPrefString(prefsOwner, "usuario"), AppUtils.getPrefString(prefsOwner, "senha"));
               // "sessao" tells listeners that the server base and credentials were replaced.
               changed.add("sessao");
               config.registerDevice();
            }
         }
      }

      if(changed.contains("conta") || changed.contains("app")) {
         AppUtils.syncContinueWatching();
      }

      if(!changed.isEmpty()) {
         notifyChanges(changed);
      }
   }

   /**
    * Listener delivery is posted to the main thread, so callers may run on any thread.
    */
   public static void notifyChanges(Set changes) {
      HttpHelper.runOnMainThread(new DeferredTask(5, changes));
   }

   /**
    * Because the method is synchronized, a concurrent caller waits and then runs its own round.
    * The syncing check only turns away a call made while the flag is still set, such as a
    * re-entrant one.
    */
   public final synchronized void sync(boolean force) {
      if(syncing) {
         return;
      }

      syncing = true;

      try {
         // Without a token, the device registers instead of syncing. lastSyncTime moves forward
         // only when registration returned settings.
         if(AppUtils.getPrefString(AppUtils.altInstance, "token").length() == 0) {
            JSONObject registered = AppConfig.instance.registerDevice();
            if(registered != null) {
               applySettings(registered);
               lastSyncTime = System.currentTimeMillis();
            }

            return;
         }

         JSONObject response;
         try {
            // Any exception, missing body or false "ok" ends the round quietly, with no retry
            // here.
            response = HttpHelper.get("https://media-portal.example/appapi.php?a=sync", AppConfig.buildHeaders(), 10000, 6).json();
            if(response == null || !response.optBoolean("ok")) {
               response = null;
            }
         } catch (Exception e) {
            response = null;
         }

         if(response == null) {
            return;
         }

         // When the device is not "conhecido", it registers again and that registration's settings
         // are applied instead of a full sync.
         if(!response.optBoolean("conhecido")) {
            JSONObject registered = AppConfig.instance.registerDevice();
            if(registered != null) {
               applySettings(registered);
               lastSyncTime = System.currentTimeMillis();
            }

            return;
         }

         AppUtils prefsOwner = AppUtils.altInstance;
         // A stored "fcm" value that differs from "fcm_env" triggers another registration.
         if(AppUtils.getPrefString(prefsOwner, "fcm").length() > 0 && !AppUtils.getPrefString(prefsOwner, "fcm").equals(AppUtils.getPrefString(prefsOwner, "fcm_env"))) {
            AppConfig.instance.registerDevice();
         }

         // A missing "rev" block reads every revision as 0.
         JSONObject revisions = response.optJSONObject("rev");
         if(revisions == null) {
            revisions = new JSONObject();
         }

         int generalRevision = revisions.optInt("g");
         int dnsRevision = revisions.optInt("d");
         int contentRevision = revisions.optInt("c");
         // Full config is refetched when forced, after 10 minutes, or when a revision changed.
         boolean stale = System.currentTimeMillis() - lastSyncTime > 600000L;
         if(force || stale || generalRevision != AppUtils.getRevision("g") || dnsRevision != AppUtils.getRevision("d")) {
            JSONObject fetched = AppConfig.fetchConfig(12000);
            if(fetched != null) {
               applySettings(fetched);
               lastSyncTime = System.currentTimeMillis();
            }
         }

         int savedContentRevision = AppUtils.getRevision("c");
         // -1 means no content revision is stored. The first one is only recorded, so the first
         // sync does not wipe the catalog cache.
         if(savedContentRevision == -1) {
            AppUtils.setRevision(contentRevision, "c");
         } else if(contentRevision != savedContentRevision) {
            AppUtils.setRevision(contentRevision, "c");
            Context context = AppUtils.appContext;
            if(context == null) {
               Intrinsics.throwUninitializedPropertyAccessException("ctx");
               throw null;
            }

            CatalogRepository.clearCache(context);
            notifyChanges(android.support.v4.media.session.b_2.d0("conteudo"));
         }
      } finally {
         // The flag is cleared on every exit, including early returns and exceptions.
         syncing = false;
      }
   }
}
