package app.ui;

import android.view.View;

import com.dalvolix.app.PerfilActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Listener do perfil (clique único e botão Editar)
public final class ProfileClickListener implements View.OnClickListener {
    /**
     * Profile this listener acts on; may be null, which always opens the editor.
     */
    public final JSONObject profile;
    public final PerfilActivity activity;
    public final List colors;
    public final boolean editMode;

public ProfileClickListener(JSONObject jsonobject, PerfilActivity perfilactivity, List list, boolean flag) {
        profile = jsonobject;
        activity = perfilactivity;
        colors = list;
        editMode = flag;
        } @Override public final void onClick(View view) {
    JSONObject jsonobject = profile;
    PerfilActivity perfilactivity = activity;
    List list = colors;
    JSONObject jsonobject1 = null;
    // A null profile opens the editor with null. Edit mode opens the editor with this profile. Any
    // other click selects the profile.
    if (jsonobject != null) if (editMode) jsonobject1 = jsonobject; else {
            // optInt gives 0 when "id" is absent, so such a profile is treated as profile 0.
            int i1 = jsonobject.optInt("id");
            // Trocar de perfil limpa os favoritos e o progresso guardados
            if (i1 != ViewFactory.defaultInstance.getProfile()) {
                ViewFactory.saveString("perfil", String.valueOf(i1));
                ViewFactory.saveJsonArray("favoritos", new JSONArray());
                ViewFactory.saveJsonArray("progresso", new JSONArray());
               }
                // Returns to main even when the chosen profile is already current; nothing is
                // cleared then.
                perfilactivity.voltarMain();
               return;
              }
                perfilactivity.mostrarEditorPerfil(jsonobject1, list);
              }
            }
