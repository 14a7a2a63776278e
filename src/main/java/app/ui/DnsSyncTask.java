/*
 * Runs one of two background jobs chosen by mode and reports through callback. Mode 0 hands
 * AppUtils.progress straight to the callback. Any other mode looks up a working server from the
 * configured DNS list with the saved user and password, stores it, and registers the device only
 * when that server differs from the saved one. It then posts the result, which may be null, to the
 * main thread through ActionOnClick.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.util.ArrayList;

import app.util.AppUtils;

public final class DnsSyncTask implements Function0 {

   public final int mode;
   public final Function1 callback;


   public DnsSyncTask(Function1 callback, int mode) {
      this.mode = mode;
      this.callback = callback;
   }

   @Override
   public final Object invoke() {
      switch (mode) {
         case 0:
            callback.invoke(AppUtils.progress);
            return Unit.INSTANCE;
         default:
            ArrayList dnsUrls = AppConfig.getDnsUrls();
            ViewFactory prefsOwner = ViewFactory.defaultInstance;
            boolean configured = prefsOwner.isConfigured();
            // Cleared below unless an enabled result names a base other than the saved "dns"; e.g.
            // saved A and found B keeps it true, while found A clears it.
            boolean serverChanged = true;
            ParamSet result;
            if(configured && !dnsUrls.isEmpty()) {
               result = CatalogRepository.findServer(dnsUrls, ViewFactory.getPrefString("usuario"), ViewFactory.getPrefString("senha"));
            } else {
               result = null;
            }

            if(result != null && result.enabled) {
               // Read before saveString below overwrites "dns", otherwise the comparison would
               // always match.
               String currentDns = ViewFactory.getPrefString("dns");
               if(Intrinsics.areEqual(result.base, currentDns)) {
                  serverChanged = false;
               }
            } else {
               serverChanged = false;
            }

            if(result != null && result.enabled) {
               String base = result.base;
               Intrinsics.checkNotNullParameter(base, "v");
               ViewFactory.saveString("dns", base);
               CatalogRepository.setCredentials(base, ViewFactory.getPrefString("usuario"), ViewFactory.getPrefString("senha"));
               if(serverChanged) {
                  AppConfig.registerDevice();
               }
            }

            HttpHelper.runOnMainThread(new ActionOnClick(callback, result, 8));
            return Unit.INSTANCE;
      }
   }
}
