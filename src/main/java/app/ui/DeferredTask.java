/*
 * Runs one of several jobs chosen by kind and casts source to the type that job needs, so a source
 * of the wrong type makes invoke throw ClassCastException. The jobs are: opening the
 * unknown-sources settings, detecting a TV, grouping items by category, loading content details,
 * validating the saved login, and notifying set listeners. The details and login jobs call
 * CatalogRepository and then pass their results to the main thread with
 * HttpHelper.runOnMainThread. Most kinds return Unit, but the TV check returns a Boolean and the
 * grouping job returns the map it built.
 */
package app.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.dalvolix.app.DetalheActivity;
import com.dalvolix.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public final class DeferredTask implements Function0
{
    /**
     * Kinds 0 to 4 have their own branch. Any other value reaches the listener branch and treats
     * source as a Set.
     */
    public final int kind;
    public final Object source;

    public DeferredTask(int kind, Object source)
    {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke()
    {
        switch (kind)
        {
            case 0:
            {
                Activity activity = (Activity) this.source;

                try
                {
                    // The package: URI asks for this app's own unknown-sources screen. If the call
                    // throws, for example because no activity handles the action, a long toast
                    // gives the manual steps instead.
                    activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())));
                }
                catch (Exception e)
                {
                    Toast.makeText(activity, "Abra as Configurações do aparelho › Segurança › Fontes desconhecidas e libere este app.", Toast.LENGTH_LONG).show();
                }

                return Unit.INSTANCE;
            }
            case 1:
            {
                // A TV unless the device reports a touchscreen without leanback
                boolean isTv = true;
                Context context = (BaseActivity) this.source;
                // The instanceof test also covers a null service, which leaves manager null.
                Object systemService = context.getSystemService("uimode");
                UiModeManager manager;
                if (systemService instanceof UiModeManager)
                {
                    manager = (UiModeManager) systemService;
                }
                else
                {
                    manager = null;
                }

                // The television mode type settles it directly. A missing UiModeManager
                // falls back to the feature checks.
                if (manager == null || manager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION)
                {
                    // For example, a phone with a touchscreen and no leanback returns false. A
                    // device with neither feature returns true.
                    PackageManager packageManager = context.getPackageManager();
                    if (!packageManager.hasSystemFeature("android.software.leanback")
                            && packageManager.hasSystemFeature("android.hardware.touchscreen"))
                    {
                        isTv = false;
                    }
                }

                return isTv;
            }
            case 2:
            {
                Iterable entries = ((CategoryData) this.source).items;
                // LinkedHashMap keeps categories in the order they first appear and keeps each
                // group's items in input order. For example, items in categories A, B, A give {A:
                // [1st, 3rd], B: [2nd]}. Items with a null category are grouped under a null key.
                LinkedHashMap byCategory = new LinkedHashMap<>();

                for (Object item : entries)
                {
                    String category = ((MediaItem) item).category;
                    Object group = byCategory.get(category);
                    if (group == null)
                    {
                        group = new ArrayList<>();
                        byCategory.put(category, group);
                    }

                    ((List) group).add(item);
                }

                return byCategory;
            }
            case 3:
            {
                DetalheActivity activity = (DetalheActivity) this.source;
                JSONObject info;
                // A contentType of exactly "vod" loads VOD info. Every other type loads series
                // info.
                if (Intrinsics.areEqual(activity.contentType, "vod"))
                {
                    info = CatalogRepository.getVodInfo(activity.contentId);
                }
                else
                {
                    info = CatalogRepository.getSeriesInfo(activity.contentId);
                }

                // Only "series" parses episodes, so any other type passes an empty list.
                List parsedEpisodes = Intrinsics.areEqual(activity.contentType, "series")
                        ? EpisodeParser.parseEpisodes(info)
                        : CollectionsKt.emptyList();

                // The info and episodes reach the activity on the main thread through a
                // RecoverPasswordTask.
                HttpHelper.runOnMainThread(new RecoverPasswordTask(activity, info, parsedEpisodes, 0));
                return Unit.INSTANCE;
            }
            case 4:
            {
                ViewFactory prefs = ViewFactory.altInstance;
                // Validates the login with the saved "dns", "usuario" and "senha" preferences. The
                // result is passed to a main-thread ActionOnClick for the MainActivity source.
                ParamSet login = CatalogRepository.taskValidateLogin(
                        ViewFactory.getPrefString("dns"),
                        ViewFactory.getPrefString("usuario"),
                        ViewFactory.getPrefString("senha")
                );
                HttpHelper.runOnMainThread(new ActionOnClick((MainActivity) this.source, login, 4));
                return Unit.INSTANCE;
            }
            default:
            {
                Set changed = (Set) this.source;
                // Iterating a CopyOnWriteArraySet walks a snapshot, so a listener can add or
                // remove listeners during the loop without a ConcurrentModificationException.
                for (SetCallback callback : (CopyOnWriteArraySet<SetCallback>) SyncManager.listeners)
                {
                    try
                    {
                        callback.accept(changed);
                    }
                    catch (Exception e)
                    {
                        // A failing listener does not stop the others
                    }
                }

                return Unit.INSTANCE;
            }
        }
    }
}
