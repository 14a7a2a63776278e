/*
 * Keeps the app's remote configuration current and tells the UI what changed. sync checks the
 * device token, asks the server for revision numbers, and refetches the full config when forced,
 * stale or revised. applySettings then diffs the new config against AppConfig.config, refreshes
 * theme files, handles a PIN reset counter, stores the config, and re-selects the server if the
 * DNS list dropped the saved one. Names of changed parts go to notifyChanges, which posts them to
 * the main thread.
 */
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

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import org.json.JSONObject;
import app.util.LayoutUtils;

public final class SyncManager {

   public static final SyncManager INSTANCE = new SyncManager();
   public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
   public static volatile boolean ready;
   /**
    * Starts at 0, so the first synced check always counts as stale.
    */
   public static long lastSyncTime;
   public static WeakReference contextRef = new WeakReference<>(null);
   /**
    * Set for the length of one sync and cleared in finally on every exit.
    */
   public static volatile boolean syncing;
   public static final SyncRunnable notifier = new SyncRunnable();


   /**
    * Builds a set of changed part names; the diff reads the old config from AppConfig.config, so
    * it must come before the setConfig call further down.
    */
   public static void applySettings(JSONObject settings) {
      JSONObject current = AppConfig.config;
      HashSet changed = new HashSet<>();
      Iterator iterator = CollectionsKt.listOf(new String[]{"app", "dns", "banners", "abertos", "alertas", "conta", "atualizacao", "opcoes", "firebase"}).iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         // Each key is compared as text, with a missing value counting as empty; e.g. no old "dns"
         // and a new ["x"] compare "" with ["x"] and mark "dns" changed.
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

      // "ligado" defaults to true on both sides, so a config that omits it matches one that sets
      // it true.
      if(current.optBoolean("ligado", true) != settings.optBoolean("ligado", true)) {
         changed.add("ligado");
      }

      Context context = ViewFactory.appContext;
      if(context == null) {
         Intrinsics.throwUninitializedPropertyAccessException("ctx");
         throw null;
      }

      // Theme changes are detected by applyTheme itself rather than by text comparison, and only
      // then are theme files cached and pruned.
      if(ThemeManager.applyTheme(context, settings.optJSONObject("tema"), true)) {
         changed.add("tema");
         Context themeContext = ViewFactory.appContext;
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
               Iterator fileKeys = keys;
               Set keep;
               // With no files, keep is empty, so the cleanup below deletes every file in the
               // theme folder.
               if(!fileKeys.hasNext()) {
                  keep = SetsKt.emptySet();
               } else {
                  // Each URL is cached through ThemeManager.cacheFile and only the resulting file
                  // names are kept, in a LinkedHashSet when there are several.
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
                     keep = SetsKt.setOf(name);
                  }
               }

               // Drop cached theme files that the new theme no longer uses.
               File themeDir = new File(themeContext.getFilesDir(), "tema");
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

      int pinReset = settings.optInt("pin_reset", 0);
      ViewFactory prefsOwner = ViewFactory.altInstance;
      SharedPreferences prefs = ViewFactory.prefs;
      if(prefs == null) {
         Intrinsics.throwUninitializedPropertyAccessException("p");
         throw null;
      }

      // The first time, the panel's counter is only recorded, so an existing PIN survives; e.g.
      // stored -1 and panel 3 just stores 3.
      if(prefs.getInt("pin_reset", -1) == -1) {
         SharedPreferences storedPrefs = ViewFactory.prefs;
         if(storedPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("p");
            throw null;
         }

         storedPrefs.edit().putInt("pin_reset", pinReset).apply();
      } else {
         SharedPreferences storedPrefs = ViewFactory.prefs;
         if(storedPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("p");
            throw null;
         }

         // A newer reset counter from the panel clears the parental PIN.
         if(pinReset > storedPrefs.getInt("pin_reset", -1)) {
            SharedPreferences updatedPrefs = ViewFactory.prefs;
            if(updatedPrefs == null) {
               Intrinsics.throwUninitializedPropertyAccessException("p");
               throw null;
            }

            updatedPrefs.edit().putInt("pin_reset", pinReset).apply();
            // e.g. stored 2 and panel 3 stores 3 and empties "pin"; a later 3 or 2 does nothing.
            // "pin" is reported only if a PIN was actually set.
            if(prefsOwner.hasPin()) {
               ViewFactory.saveString("pin", "");
               changed.add("pin");
            }
         }
      }

      AppConfig config = AppConfig.INSTANCE;
      AppConfig.setConfig(settings);
      // Saves the general and DNS revisions that sync compares against next time; the content
      // revision is handled in sync.
      JSONObject revisions = settings.optJSONObject("rev");
      if(revisions != null) {
         ViewFactory.setRevision(revisions.optInt("g"), "g");
         ViewFactory.setRevision(revisions.optInt("d"), "d");
      }

      // Firebase is initialised again whenever its part changed, and on every call while it is not
      // yet enabled.
      if(changed.contains("firebase") || !LayoutUtils.firebaseEnabled) {
         Context firebaseContext = ViewFactory.appContext;
         if(firebaseContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ctx");
            throw null;
         }

         LayoutUtils.initFirebase(firebaseContext, settings.optJSONObject("firebase"));
      }

      if(changed.contains("dns") && prefsOwner.isConfigured()) {
         ArrayList dnsUrls = AppConfig.INSTANCE.getDnsUrls();
         // A new server is searched only when the list is non-empty and no longer contains the
         // saved "dns"; an enabled result is saved with the stored credentials, the device is
         // registered and "sessao" is reported.
         if(!dnsUrls.isEmpty() && !dnsUrls.contains(ViewFactory.getPrefString("dns"))) {
            ParamSet result = CatalogRepository.findServer(dnsUrls, ViewFactory.getPrefString("usuario"), ViewFactory.getPrefString("senha"));
            if(result.enabled) {
               String base = result.base;
               Intrinsics.checkNotNullParameter(base, "v");
               ViewFactory.saveString("dns", base);
               CatalogRepository.setCredentials(result.base, ViewFactory.getPrefString("usuario"), ViewFactory.getPrefString("senha"));
               changed.add("sessao");
               config.registerDevice();
            }
         }
      }

      if(changed.contains("conta") || changed.contains("app")) {
         ViewFactory.syncContinueWatching();
      }

      // An unchanged config sends no notification.
      if(!changed.isEmpty()) {
         notifyChanges(changed);
      }
   }

   public static void notifyChanges(Set changes) {
      // Hands the set to DeferredTask mode 5 and posts it through HttpHelper.runOnMainThread.
      HttpHelper.runOnMainThread(new DeferredTask(5, changes));
   }

   public final synchronized void sync(boolean force) {
      // A nested call on the same thread while a sync runs returns at once; other threads block on
      // the lock and find syncing false afterwards.
      if(syncing) {
         return;
      }

      syncing = true;

      try {
         // No token yet: register and apply the returned settings instead of syncing; a null
         // registration leaves lastSyncTime unchanged.
         if(ViewFactory.getPrefString("token").length() == 0) {
            JSONObject registered = AppConfig.registerDevice();
            if(registered != null) {
               applySettings(registered);
               lastSyncTime = System.currentTimeMillis();
            }

            return;
         }

         JSONObject response;
         try {
            // Any exception, a null body or "ok" not true ends the sync quietly.
            response = HttpHelper.get("https://media-portal.example/appapi.php?a=sync", AppConfig.buildHeaders(), 10000).json();
            if(response == null || !response.optBoolean("ok")) {
               response = null;
            }
         } catch (Exception e) {
            response = null;
         }

         if(response == null) {
            return;
         }

         // A server that no longer knows the device triggers a fresh registration, as with a
         // missing token.
         if(!response.optBoolean("conhecido")) {
            JSONObject registered = AppConfig.registerDevice();
            if(registered != null) {
               applySettings(registered);
               lastSyncTime = System.currentTimeMillis();
            }

            return;
         }

         ViewFactory prefsOwner = ViewFactory.altInstance;
         // Re-registers when a stored "fcm" value differs from "fcm_env".
         if(ViewFactory.getPrefString("fcm").length() > 0 && !ViewFactory.getPrefString("fcm").equals(ViewFactory.getPrefString("fcm_env"))) {
            AppConfig.registerDevice();
         }

         JSONObject revisions = response.optJSONObject("rev");
         if(revisions == null) {
            revisions = new JSONObject();
         }

         int generalRevision = revisions.optInt("g");
         int dnsRevision = revisions.optInt("d");
         int contentRevision = revisions.optInt("c");
         // Full config is refetched when forced, after 10 minutes, or when a revision changed.
         boolean stale = System.currentTimeMillis() - lastSyncTime > 600000L;
         // e.g. saved g=4 and server g=5 refetches even within ten minutes; the new revisions are
         // then saved by applySettings.
         if(force || stale || generalRevision != ViewFactory.getRevision("g") || dnsRevision != ViewFactory.getRevision("d")) {
            JSONObject fetched = AppConfig.fetchConfig(12000);
            if(fetched != null) {
               applySettings(fetched);
               lastSyncTime = System.currentTimeMillis();
            }
         }

         int savedContentRevision = ViewFactory.getRevision("c");
         // A saved value of -1 is treated as a first run: the value is stored without clearing
         // anything, while a later different value clears the catalog cache and reports
         // "conteudo".
         if(savedContentRevision == -1) {
            ViewFactory.setRevision(contentRevision, "c");
         } else if(contentRevision != savedContentRevision) {
            ViewFactory.setRevision(contentRevision, "c");
            Context context = ViewFactory.appContext;
            if(context == null) {
               Intrinsics.throwUninitializedPropertyAccessException("ctx");
               throw null;
            }

            CatalogRepository.clearCache(context);
            notifyChanges(SetsKt.setOf("conteudo"));
         }
      } finally {
         syncing = false;
      }
   }
}
