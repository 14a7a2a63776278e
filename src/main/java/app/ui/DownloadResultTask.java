/*
 * Delivers a download outcome to callback: the held file when useFile is true, and null whenever
 * useFile is false, even if a file is set.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import java.io.File;

public final class DownloadResultTask implements Function0 {

   public final Function1 callback;
   public final boolean useFile;
   public final File file;


   public DownloadResultTask(Function1 callback, boolean useFile, File file) {
      this.callback = callback;
      this.useFile = useFile;
      this.file = file;
   }

   @Override
   public final Object invoke() {
      Function1 target = this.callback;
      File result;
      if(this.useFile) {
         result = this.file;
      } else {
         result = null;
      }

      target.invoke(result);
      return Unit.INSTANCE;
   }
}
