/*
 * Binds one episode and a numeric id to the detail activity, so a click forwards both unchanged to
 * openEpisode.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.DetalheActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

// Opens the episode when its view is clicked.
public final class EpisodeOpenHandler implements Function1 {
    public final DetalheActivity activity;
    public final Episode episode;
    public final long id;

    public EpisodeOpenHandler(DetalheActivity activity, Episode episode, long id) {
        this.activity = activity;
        this.episode = episode;
        this.id = id;
    }

    @Override
    public Object invoke(Object obj) {
        View view = (View) obj;
        // A null view throws here, before openEpisode runs.
        Intrinsics.checkNotNullParameter(view, "it");
        this.activity.openEpisode(this.episode, this.id);
        return Unit.INSTANCE;
    }
}
