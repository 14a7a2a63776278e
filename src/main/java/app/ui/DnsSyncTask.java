package app.ui;

import d2.ResultCallback;
import d2.Task;
import e2.Intrinsics;
import U1.Unit;

import java.util.ArrayList;

/**
 * Mode 0 hands the callback a fixed value. Any other mode checks the dns servers and reports the
 * result on the main thread.
 */
public final class DnsSyncTask implements Task {

   public final int mode;
   public final ResultCallback callback;


   public DnsSyncTask(ResultCallback callback, int mode) {
      this.mode = mode;
      this.callback = callback;
   }

   @Override
   public final Object invoke() {
      switch (mode) {
         case 0:
            callback.onResult(android.support.v4.media.session.b_2.f);
            return Unit.INSTANCE;
         default:
            AppConfig config = AppConfig.instance;
            ArrayList dnsUrls = AppConfig.getDnsUrls();
            AppUtils prefsOwner = AppUtils.altInstance;
            boolean configured = prefsOwner.isConfigured();
            boolean serverChanged = true;
            ParamSet result;
            // Without a configured account or any dns URL, no check runs and the callback receives
            // null.
            if(configured && !dnsUrls.isEmpty()) {
               result = CatalogRepository.checkServers(dnsUrls, AppUtils.getPrefString(prefsOwner, "usuario"), AppUtils.getPrefString(prefsOwner, "senha"));
            } else {
               result = null;
            }

            // serverChanged stays true only when the check succeeded and its base differs from the
            // saved "dns".
            if(result != null && result.enabled) {
               String currentDns = AppUtils.getPrefString(prefsOwner, "dns");
               if(Intrinsics.areEqual(result.base, currentDns)) {
                  serverChanged = false;
               }
            } else {
               serverChanged = false;
            }

            // The dns value and credentials are rewritten even when unchanged. Registering again
            // happens only when the server changed.
            if(result != null && result.enabled) {
               String base = result.base;
               Intrinsics.checkNotNullParameter(base, "v");
               AppUtils.saveString("dns", base);
               CatalogRepository.setCredentials(base, AppUtils.getPrefString(prefsOwner, "usuario"), AppUtils.getPrefString(prefsOwner, "senha"));
               if(serverChanged) {
                  config.registerDevice();
               }
            }

            HttpHelper.runOnMainThread(new BloqueioTask(callback, result, 8));
            return Unit.INSTANCE;
      }
   }
}
