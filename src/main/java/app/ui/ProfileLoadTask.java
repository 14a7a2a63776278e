/*
 * Decides what happens once the profiles are loaded: show the profile picker, or store a profile
 * in the "perfil" preference and return to the main screen.
 */
package app.ui;

import android.widget.Toast;

import com.dalvolix.app.PerfilActivity;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.List;

import org.json.JSONObject;

public final class ProfileLoadTask implements Function0 {
    public final boolean forceSingle;
    public final List<JSONObject> profiles;
    public final PerfilActivity activity;
    public final boolean fromStartup;

    public ProfileLoadTask(boolean forceSingle, List profiles, PerfilActivity activity, boolean fromStartup) {
        this.forceSingle = forceSingle;
        this.profiles = profiles;
        this.activity = activity;
        this.fromStartup = fromStartup;
    }

    @Override
    public final Object invoke() {
        boolean single = this.forceSingle;
        List profiles = this.profiles;
        PerfilActivity perfilActivity = this.activity;
        // The picker is skipped only when forceSingle is set and there is at most one profile. For
        // example, forceSingle with a single profile of id 7 stores "7" directly.
        if (!single || profiles.size() > 1) {
            if (!profiles.isEmpty()) {
                perfilActivity.exibirSeletorPerfis(profiles, this.fromStartup);
            } else {
                Toast.makeText(perfilActivity, "Não consegui carregar os perfis.", Toast.LENGTH_LONG).show();
                // An empty list is reported to the user, and "0" is stored as the profile before
                // returning.
                ViewFactory.prefs.edit().putString("perfil", String.valueOf(0)).apply();
                perfilActivity.voltarMain();
            }
        } else {
            JSONObject first = (JSONObject) CollectionsKt.firstOrNull(profiles);
            // With forceSingle and an empty list this branch also stores "0", but shows no toast.
            String profileId = String.valueOf(first != null ? first.optInt("id") : 0);
            ViewFactory.prefs.edit().putString("perfil", profileId).apply();
            perfilActivity.voltarMain();
        }
        return Unit.INSTANCE;
    }
}
