/*
 * Base for screens shown in MainActivity: subclasses supply the view to focus and a refresh
 * routine, while the back, leave, return and settings-change hooks default to doing nothing.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.MainActivity;

import java.util.Set;

public abstract class FocusableScreen {

   public final MainActivity activity;


   public FocusableScreen(MainActivity activity) {
      this.activity = activity;
   }

   public boolean consumesBack() {
      return false;
   }

   public abstract View getFocusTarget();

   public abstract void refresh();

   public void requestInitialFocus() {
      this.getFocusTarget().requestFocus();
   }

   public void onLeave() {}

   public void onSettingsChanged(Set<String> changes) {
   }

   public void onReturn() {}
}
