/*
 * Reports focus moves in a scrolling list: on each scroll callback, if the list holds focus and
 * its selected view differs from the one in owner.element, onSelect receives the new selected
 * view.
 */
package app.ui;

import android.widget.AbsListView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

public final class ScrollFocusListener implements AbsListView.OnScrollListener {

   public final AbsListView list;
   /**
    * Only read here, never written; whatever onSelect or other code stores in it decides whether
    * the next scroll counts as a change.
    */
   public final Ref.ObjectRef owner;
   public final Function1 onSelect;


   public ScrollFocusListener(AbsListView list, Ref.ObjectRef owner, Function1 onSelect) {
      this.list = list;
      this.owner = owner;
      this.onSelect = onSelect;
   }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      Intrinsics.checkNotNullParameter(view, "v");
      AbsListView listView = this.list;
      if(listView.hasFocus() && !Intrinsics.areEqual(this.owner.element, listView.getSelectedView())) {
         this.onSelect.invoke(listView.getSelectedView());
      }

   }

   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      Intrinsics.checkNotNullParameter(view, "v");
   }
}
