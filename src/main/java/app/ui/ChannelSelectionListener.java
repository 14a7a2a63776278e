package app.ui;

import android.view.View;
import android.widget.AdapterView;

import V1.g_2;

/**
 * Wraps an optional listener and forwards both callbacks to it before doing its own work.
 */
public final class ChannelSelectionListener implements AdapterView.OnItemSelectedListener {
    public final AdapterView.OnItemSelectedListener listener;
    public final LiveTvScreen owner;

    public ChannelSelectionListener(AdapterView.OnItemSelectedListener onItemSelectedListener, LiveTvScreen liveTvScreen) {
        this.listener = onItemSelectedListener;
        this.owner = liveTvScreen;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        AdapterView.OnItemSelectedListener listener = this.listener;
        if (listener != null) {
            listener.onItemSelected(adapterView, view, position, id);
        }
        this.owner.selectedChannel = (MediaItem) g_2.Z(position, this.owner.channels);

        // Debounce: each selection cancels the pending navigator and reposts it. Only a selection
        // held for 450 ms runs it.
        HttpHelper.removeCallback(this.owner.navigator);
        HttpHelper.postDelayed(450L, this.owner.navigator);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        AdapterView.OnItemSelectedListener listener = this.listener;
        if (listener != null) {
            listener.onNothingSelected(adapterView);
        }
    }
}
