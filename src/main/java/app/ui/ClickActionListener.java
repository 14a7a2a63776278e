package app.ui;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolix.app.DetalheActivity;
import com.dalvolix.app.LoginActivity;
import com.dalvolix.app.PlayerActivity;

import java.util.List;

import M.TrackSelectionParameters;
import U1.Pair;
import V1.CollectionsKt;
import W.BasePlayer;
import s.Player;
import z.ExoPlayerImpl;
import z0.PlayerControlView;
import z0.PlayerControlViewLayoutManager;
import z0.SettingViewHolder;
import z0.TrackSelectionAdapter;

/**
 * One click listener shared by several screens. The mode picks the action, and target must be the
 * type that mode casts it to, or the click throws ClassCastException.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ClickActionListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public void onClick(View v) {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                int i2 = DetalheActivity.defaultValue;
                ((DetalheActivity) obj).finish();
                break;
            case 1:
                int i3 = LoginActivity.NONE;
                LoginActivity loginActivity = (LoginActivity) obj;
                loginActivity.getClass();
                AppUtils appUtils = AppUtils.helperInstance;
                EditText createEditTextDefaults$default = AppUtils.createEditTextDefaults$default(loginActivity, "Usuário, e-mail ou WhatsApp", false, 12);
                Pair searchButton = new Pair("Buscar", new BloqueioTask(loginActivity, createEditTextDefaults$default, 2));
                Pair cancelButton = new Pair("Cancelar", new ActionTask(4));
                List listOf = CollectionsKt.listOf(new Pair[]{searchButton, cancelButton});
                // The same EditText serves as the dialog's content and is also handed to the
                // "Buscar" task.
                AppUtils.showOptionsDialog$default(appUtils, loginActivity, "Receber meus dados", "Enviamos seu usuário e senha para o e-mail e o WhatsApp cadastrados na sua conta.", listOf, createEditTextDefaults$default, null, 96);
                break;
            case 2:
                int i4 = PlayerActivity.ZERO_VALUE;
                ((PlayerActivity) obj).hideControls();
                break;
            case 3:
                PlayerControlView.onControlClick((PlayerControlView) obj);
                break;
            case 4:
                PlayerControlView audioControlView = ((TrackSelectionAdapter) obj).controlView;
                Player audioPlayer = audioControlView.player;
                // This acts only when a player is attached and reports command 29 as available.
                // Otherwise the click does nothing and the settings window stays open.
                if (audioPlayer != null && ((BasePlayer) audioPlayer).isCommandAvailable(29)) {
                    TrackSelectionParameters audioParameters = ((ExoPlayerImpl) audioControlView.player).getTrackSelectionParameters();
                    Player audioPlayer2 = audioControlView.player;
                    audioParameters.getClass();
                    TrackSelectionParameters.Builder audioBuilder = new TrackSelectionParameters.Builder(audioParameters);
                    // Clearing the audio overrides and re-enabling type 1 returns audio to the
                    // player's own track choice.
                    audioBuilder.clearOverridesOfType(1);
                    audioBuilder.setTrackTypeDisabled(1, false);
                    TrackSelectionParameters newAudioParameters = new TrackSelectionParameters(audioBuilder);
                    ((ExoPlayerImpl) audioPlayer2).setTrackSelectionParameters(newAudioParameters);
                    String string = audioControlView.getResources().getString(2131558462);
                    // Slot 1 of the settings subtexts belongs to the row that case 5 maps to the
                    // audio track list, so that row shows the new choice.
                    audioControlView.settingsAdapter.subTexts[1] = string;
                    audioControlView.settingsWindow.dismiss();
                }
                break;
            case 5:
                SettingViewHolder holder = (SettingViewHolder) obj;
                RecyclerView.Adapter bindingAdapter = holder.mBindingAdapter;
                // This stays -1 unless the holder is bound to the adapter now set on its
                // RecyclerView. A detached or stale holder falls through to just closing the
                // window.
                int position = -1;
                if (bindingAdapter != null) {
                    RecyclerView recyclerView = holder.mOwnerRecyclerView;
                    if (recyclerView != null) {
                        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                        if (recyclerAdapter != null) {
                            int adapterPosition = holder.mOwnerRecyclerView.getAdapterPositionInRecyclerView(holder);
                            if (adapterPosition != -1 && holder.mBindingAdapter == recyclerAdapter) {
                                position = adapterPosition;
                            }
                        }
                    }
                }
                PlayerControlView settingsControlView = holder.controlView;
                View settingsButton = settingsControlView.settingsButton;
                RecyclerView.Adapter adapter;
                // Row 0 opens the speed list and row 1 the audio track list. Any other row only
                // dismisses the window.
                if (position == 0) {
                    settingsButton.getClass();
                    adapter = settingsControlView.playbackSpeedAdapter;
                } else {
                    if (position != 1) {
                        settingsControlView.settingsWindow.dismiss();
                        return;
                    }
                    settingsButton.getClass();
                    adapter = settingsControlView.audioTrackSelectionAdapter;
                }
                settingsControlView.displaySettingsWindow(adapter, settingsButton);
                break;
            case 6:
                PlayerControlView textControlView = ((TrackSelectionAdapter) obj).controlView;
                Player textPlayer = textControlView.player;
                if (textPlayer != null && ((BasePlayer) textPlayer).isCommandAvailable(29)) {
                    TrackSelectionParameters textParameters = ((ExoPlayerImpl) textControlView.player).getTrackSelectionParameters();
                    Player textPlayer2 = textControlView.player;
                    textParameters.getClass();
                    TrackSelectionParameters.Builder textBuilder = new TrackSelectionParameters.Builder(textParameters);
                    // Subtitle overrides are cleared, and -3 sets every flag bit except the
                    // value-2 bit. Unlike the audio case, no settings subtext is updated.
                    textBuilder.clearOverridesOfType(3);
                    textBuilder.ignoredTextSelectionFlags = -3;
                    TrackSelectionParameters newTextParameters = new TrackSelectionParameters(textBuilder);
                    ((ExoPlayerImpl) textPlayer2).setTrackSelectionParameters(newTextParameters);
                    textControlView.settingsWindow.dismiss();
                }
                break;
            default:
                // Every other mode expects the layout manager. The clicked view's id decides which
                // overflow animation starts, and other ids only reset the hide callbacks.
                PlayerControlViewLayoutManager layoutManager = (PlayerControlViewLayoutManager) obj;
                layoutManager.resetHideCallbacks();
                if (v.getId() == 2131165263) {
                    layoutManager.overflowShowAnimator.start();
                } else if (v.getId() == 2131165262) {
                    layoutManager.overflowHideAnimator.start();
                }
                break;
        }
    }
}
