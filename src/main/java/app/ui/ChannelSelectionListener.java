/*
 * Wraps an optional item-selected listener for the channel list and forwards both events to it. On
 * a selection it also records the channel at that position as the owner's selected channel and
 * schedules the owner's navigator Runnable again.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import kotlin.collections.CollectionsKt;

public final class ChannelSelectionListener implements AdapterView.OnItemSelectedListener {
    public final AdapterView.OnItemSelectedListener listener;
    public final ChannelView owner;

    public ChannelSelectionListener(AdapterView.OnItemSelectedListener listener, ChannelView owner) {
        this.listener = listener;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        AdapterView.OnItemSelectedListener listener = this.listener;
        if (listener != null) {
            listener.onItemSelected(adapterView, view, position, id);
        }
        // getOrNull gives null for a position outside the list, so the selection is cleared
        // instead of throwing.
        this.owner.setSelectedChannel((MediaItem) CollectionsKt.getOrNull(this.owner.getChannels(), position));

        // The pending navigator is cancelled and posted again 450 ms later, so quick successive
        // selections push it back and it runs once selection rests.
        HttpHelper.removeCallback(this.owner.getNavigator());
        HttpHelper.postDelayed(450L, this.owner.getNavigator());
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        AdapterView.OnItemSelectedListener listener = this.listener;
        if (listener != null) {
            listener.onNothingSelected(adapterView);
        }
    }
}
