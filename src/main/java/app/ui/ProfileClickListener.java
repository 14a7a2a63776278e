/*
 * Handles a tap on a profile card or its edit button: with editMode, or with a null profile, it
 * opens the profile editor, null meaning a new profile; otherwise it makes the tapped profile
 * current and returns to the main screen.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.PerfilActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Listener do perfil (clique único e botão Editar)
public final class ProfileClickListener implements View.OnClickListener {
    public final JSONObject profile;
    public final PerfilActivity activity;
    public final List colors;
    public final boolean editMode;

public ProfileClickListener(JSONObject profile, PerfilActivity activity, List colors, boolean editMode) {
        this.profile = profile;
        this.activity = activity;
        this.colors = colors;
        this.editMode = editMode;
        } @Override public final void onClick(View view) {
    JSONObject profile = this.profile;
    PerfilActivity activity = this.activity;
    List colors = this.colors;
    JSONObject editorProfile = null;
    if (profile != null) if (editMode) editorProfile = profile; else {
            // Switching to a different id resets the saved favoritos and progresso lists to empty
            // arrays; tapping the current profile keeps them and still calls voltarMain.
            int profileId = profile.optInt("id");
            // Trocar de perfil limpa os favoritos e o progresso guardados
            if (profileId != ViewFactory.defaultInstance.getProfile()) {
                ViewFactory.saveString("perfil", String.valueOf(profileId));
                ViewFactory.saveJsonArray("favoritos", new JSONArray());
                ViewFactory.saveJsonArray("progresso", new JSONArray());
               }
                activity.voltarMain();
               return;
              }
                activity.mostrarEditorPerfil(editorProfile, colors);
              }
            }
