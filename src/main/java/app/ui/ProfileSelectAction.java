/*
 * Serves as a single-argument callback that ignores its argument. Each constructor sets the kind.
 * Kind 0 sets the watched state of every episode in items to the opposite of flag on the
 * DetalheActivity, then redraws the episodes and actions once after the loop. Kind 1 passes items
 * and the opposite of flag to PerfilActivity.exibirSeletorPerfis.
 */
package app.ui;

import com.dalvolix.app.DetalheActivity;
import com.dalvolix.app.PerfilActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public final class ProfileSelectAction implements Function1
{
    public final int kind;
    public final BaseActivity owner;
    public final List items;
    public final boolean flag;

    public ProfileSelectAction(ArrayList items, DetalheActivity owner, boolean flag)
    {
        this.kind = 0;
        this.items = items;
        this.owner = owner;
        this.flag = flag;
    }

    public ProfileSelectAction(PerfilActivity owner, List items, boolean flag)
    {
        this.kind = 1;
        this.owner = owner;
        this.items = items;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object obj)
    {
        Unit unit = Unit.INSTANCE;
        switch (kind)
        {
            case 0:
            {
                DetalheActivity activity = (DetalheActivity) owner;
                for (Object item : items)
                {
                    activity.markEpisodeWatched((Episode) item, !flag, false);
                }
                activity.renderEpisodes();
                activity.renderActions();
                return unit;
            }
            default:
            {
                ((PerfilActivity) owner).exibirSeletorPerfis(items, !flag);
                return unit;
            }
        }
    }
}
