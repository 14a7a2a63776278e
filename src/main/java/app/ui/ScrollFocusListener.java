package app.ui;

import android.widget.AbsListView;

import d2.ResultCallback;
import e2.DismissAction;
import e2.Intrinsics;

/**
 * Reports a new selected view while the list scrolls, but only when the list has focus and the
 * selection differs from owner.selected.
 */
public final class ScrollFocusListener implements AbsListView.OnScrollListener {

   public final AbsListView list;
   public final DismissAction owner;
   public final ResultCallback onSelect;


   public ScrollFocusListener(AbsListView list, DismissAction owner, SelectionHandler onSelect) {
      this.list = list;
      this.owner = owner;
      this.onSelect = onSelect;
   }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      Intrinsics.checkNotNullParameter(view, "v");
      AbsListView listView = this.list;
      if(listView.hasFocus() && !Intrinsics.areEqual(this.owner.selected, listView.getSelectedView())) {
         // getSelectedView returns null when nothing is selected, so onSelect can receive null.
         this.onSelect.onResult(listView.getSelectedView());
      }

   }

   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      // The scroll state is ignored.
      Intrinsics.checkNotNullParameter(view, "v");
   }
}
