package app.ui;

import d2.ResultCallback;
import d2.Task;
import U1.Unit;

import java.io.File;

/**
 * Passes file to the callback only when useFile is true and null otherwise, so the callback must
 * accept null.
 */
public final class CacheClearTask implements Task {

   public final ResultCallback callback;
   public final boolean useFile;
   public final File file;


   public CacheClearTask(ResultCallback callback, boolean useFile, File file) {
      this.callback = callback;
      this.useFile = useFile;
      this.file = file;
   }

   @Override
   public final Object invoke() {
      ResultCallback target = this.callback;
      File result;
      if(this.useFile) {
         result = this.file;
      } else {
         result = null;
      }

      target.onResult(result);
      return Unit.INSTANCE;
   }
}
