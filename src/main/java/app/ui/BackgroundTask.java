/*
 * Holds up to four untyped arguments plus an action code, and invoke reads those slots by cast
 * according to that code. Action 0 downloads and checks an update APK into the cache directory,
 * reporting progress through ProgressCallback and the outcome through DownloadResultTask on the
 * main thread. Action 1 fades a loaded bitmap into an ImageView, action 2 validates and saves a
 * parental PIN, action 3 validates a profile name and starts the save in the background. Any other
 * code turns a media item and its detail JSON into a backdrop and plot for a Function2.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvolix.app.PerfilActivity;

import java.io.File;

import org.json.JSONObject;

import app.util.AppUtils;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class BackgroundTask implements Function0 {
    /**
     * What first to fourth hold depends on this code; a wrong combination fails with
     * ClassCastException when invoke casts.
     */
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The argument order is first, fourth, second, third; this fits action 0, where second is the
     * update JSON, fourth the progress callback and third the completion callback.
     */
    public BackgroundTask(Object first, Object fourth, JSONObject second, Object third, int action) {
        this.action = action;
        this.first = first;
        this.fourth = fourth;
        this.second = second;
        this.third = third;
    }

    /**
     * The argument order is first, second, fourth, third, and third must be a Kotlin Function,
     * which fits action 2's Function0 completion callback.
     */
    public BackgroundTask(Object first, Object second, Object fourth, Function third, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.third = third;
    }

    /**
     * Always builds action 1: view, the URL it was loaded for, the possibly null bitmap and an
     * optional result callback.
     */
    public BackgroundTask(ImageView imageView, String url, Bitmap bitmap, Function1 callback) {
        this.action = 1;
        this.first = imageView;
        this.second = url;
        this.third = bitmap;
        this.fourth = callback;
    }

    @Override
    public final Object invoke() {
        switch(this.action) {
            case 0: {
                Context context = (Context)this.first;
                JSONObject update = (JSONObject)this.second;
                Object onProgress = this.fourth;
                Object onDone = this.third;
                // The result of mkdirs is not checked; a missing directory surfaces later as a
                // failed download.
                File dir = new File(context.getCacheDir(), "atualizacao");
                dir.mkdirs();
                boolean ok = true;
                // Remove everything except the APK of this version
                File[] files = dir.listFiles();
                if(files != null) {
                    for(int i = 0; i < files.length; ++i) {
                        File file = files[i];
                        // With "codigo" 42 only "app-42.apk" survives; a missing "codigo" reads as
                        // 0, so only "app-0.apk" would be kept.
                        if(!Intrinsics.areEqual(file.getName(), "app-" + update.optInt("codigo") + ".apk")) {
                            file.delete();
                        }
                    }
                }
                File apk = AppUtils.apkFile(context, update.optInt("codigo"));
                ProgressCallback progress = new ProgressCallback(update, ((Function1)onProgress), 0);
                String url = update.optString("url");
                // Verification runs only after a successful download; failure of either step marks
                // the run as failed and the partial or rejected file is deleted below.
                if(!HttpHelper.download(url, apk, progress) || !AppUtils.verifyApk(apk, update)) {
                    ok = false;
                }
                if(!ok) {
                    apk.delete();
                }
                // The downloading flag is cleared on success and failure alike, before the result
                // is posted to the main thread.
                AppUtils.downloading = false;
                HttpHelper.runOnMainThread(new DownloadResultTask(((Function1)onDone), ok, apk));
                return Unit.INSTANCE;
            }
            case 1: {
                // Only apply the bitmap if the view still shows the same URL
                if(Intrinsics.areEqual(((ImageView)this.first).getTag(), this.second)) {
                    Bitmap bitmap = (Bitmap)this.third;
                    // A null bitmap leaves the current image untouched; a non-null one fades in
                    // from transparent over 180 ms.
                    if(bitmap != null) {
                        ((ImageView)this.first).setAlpha(0.0f);
                        ((ImageView)this.first).setImageBitmap(bitmap);
                        ((ImageView)this.first).animate().alpha(1.0f).setDuration(180L).start();
                    }
                    // The callback receives true only when a bitmap was applied, and is not called
                    // at all when the view's tag has moved on to another URL.
                    Function1 callback = (Function1)this.fourth;
                    if(callback != null) {
                        callback.invoke(bitmap != null);
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                String pin = StringsKt.trim(((EditText)this.first).getText().toString()).toString();
                String confirmation = StringsKt.trim(((EditText)this.second).getText().toString()).toString();
                Activity activity = (Activity)this.fourth;
                // The PIN must be 4 to 8 digits and match its confirmation
                if(4 <= pin.length() && pin.length() < 9) {
                    // Each character must pass Character.isDigit; "12a4" stops at index 2 and ends
                    // at the length message below, and only an all-digit PIN reaches the
                    // confirmation check.
                    int i = 0;
                    while(true) {
                        if(i >= pin.length()) {
                            if(!pin.equals(confirmation)) {
                                Toast.makeText(activity, "As senhas não são iguais.", Toast.LENGTH_LONG).show();
                                return Unit.INSTANCE;
                            }
                            // Only the hash is stored under "pin"; the device is then registered
                            // again in the background through ActionTask 9 before the caller's
                            // callback runs.
                            ViewFactory.saveString("pin", ViewFactory.altInstance.hashPin(pin));
                            HttpHelper.runInBackground(new ActionTask(9));
                            Toast.makeText(activity, "Senha dos pais salva.", Toast.LENGTH_LONG).show();
                            ((Function0)this.third).invoke();
                            return Unit.INSTANCE;
                        }
                        if(!Character.isDigit(pin.charAt(i))) {
                            break;
                        }
                        ++i;
                    }
                }
                Toast.makeText(activity, "Use de 4 a 8 números.", Toast.LENGTH_LONG).show();
                return Unit.INSTANCE;
            }
            case 3: {
                String name = StringsKt.trim(((EditText)this.first).getText().toString()).toString();
                PerfilActivity activity = (PerfilActivity)this.fourth;
                // Trimming first means a name of only spaces is rejected too.
                if(name.length() == 0) {
                    Toast.makeText(activity, "Dê um nome ao perfil.", Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                }
                JSONObject profile = (JSONObject)this.second;
                String selected = (String)((Ref.ObjectRef)this.third).element;
                // A null profile is sent with id 0; the id, name and the selected value held in
                // the Ref are handed to EpgLoadTask on a background thread.
                HttpHelper.runInBackground(new EpgLoadTask((profile == null ? 0 : profile.optInt("id")), name, selected, activity));
                return Unit.INSTANCE;
            }
            default: {
                String cover = ((MediaItem)this.third).cover;
                JSONObject details = (JSONObject)this.second;
                String backdrop = HomeView.resolveBackdrop(cover, details);
                JSONObject info = details.optJSONObject("info");
                // A missing "info" object or plot is passed on as an empty string, never null.
                String plot;
                if(info != null) {
                    plot = info.optString("plot");
                }
                else {
                    plot = null;
                }
                ((Function2)this.first).invoke(backdrop, (plot == null ? "" : plot));
                return Unit.INSTANCE;
            }
        }
    }
}
