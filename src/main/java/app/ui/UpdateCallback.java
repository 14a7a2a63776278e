/*
 * Acts as four different callbacks for the update screen, chosen by action. Action 0 starts the
 * download, 1 opens the next screen, 2 shows progress and any other value handles the finished
 * download. Action 0 creates the action 2 and action 3 instances itself and passes them to
 * AppUtils.startUpdateDownload, so the normal order is 0, then repeated 2s, then 3. The button is
 * disabled when the download starts, and the finish branch enables it again whether or not the
 * download worked.
 */
package app.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvolix.app.AtualizacaoActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.util.AppUtils;

import java.io.File;

public final class UpdateCallback implements Function1
{
    public final int action;
    public final AtualizacaoActivity activity;

    public UpdateCallback(AtualizacaoActivity activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value)
    {
        Unit unit = Unit.INSTANCE;
        AtualizacaoActivity activity = this.activity;
        switch (action)
        {
            case 0:
            {
                View button = activity.botao;
                // The button stays disabled until the finish branch enables it again.
                button.setEnabled(false);
                View bar = activity.progresso;
                bar.setVisibility(View.VISIBLE);
                TextView status = activity.status;
                status.setText("Baixando…");
                // Progress updates go to action 2, the downloaded file to action 3
                AppUtils.startUpdateDownload(activity, new UpdateCallback(activity, 2), new UpdateCallback(activity, 3));
                return unit;
            }
            case 1:
            {
                activity.openNextScreen();
                return unit;
            }
            case 2:
            {
                // value must be an Integer percentage here. A null would throw on unboxing.
                int percent = (Integer) value;
                ProgressBar bar = activity.progresso;
                bar.setProgress(percent);
                TextView status = activity.status;
                status.setText("Baixando… " + percent + "%");
                return unit;
            }
            default:
            {
                // A null file means the download failed. In that case only the message changes,
                // and the progress bar stays at its last value.
                File file = (File) value;
                View button = activity.botao;
                button.setEnabled(true);
                if (file == null)
                {
                    TextView status = activity.status;
                    status.setText("Não consegui baixar. Confira a internet e tente de novo.");
                }
                else
                {
                    ProgressBar bar = activity.progresso;
                    // A successful download sets the bar to 100 before handing the file to
                    // AppUtils.installApk.
                    bar.setProgress(100);
                    TextView status = activity.status;
                    status.setText("Pronto. Toque em Instalar na próxima tela.");
                    AppUtils.installApk(activity, file);
                }
                return unit;
            }
        }
    }
}
