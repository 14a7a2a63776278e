/*
 * Wraps one of several deferred callbacks as a Kotlin Function0, so a single object can be handed
 * to a click handler or background task and run later. The constructor stores an integer kind with
 * a target and a payload. invoke switches on kind and casts target and payload to the types that
 * branch expects: block-screen responses, login toasts and sends, URL opening, account-check
 * results, APK install, password prompts, splash routing, server status text, channel preview
 * refresh, and a countdown. Several branches read or write shared static state such as
 * ParentalUtils.blockMessage and AppConfig.config.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolix.app.AtualizacaoActivity;
import com.dalvolix.app.BloqueioActivity;
import com.dalvolix.app.LoginActivity;
import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PerfilActivity;
import com.dalvolix.app.SplashActivity;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import app.util.LayoutUtils;
import app.parental.ParentalUtils;

import app.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Only kind decides which branch of invoke runs. Kinds 0 through 10 have their own branches, and
 * every other value falls to the default countdown branch. Callers must pair each kind with the
 * target and payload types that branch casts to, or invoke throws ClassCastException.
 */
public final class ActionOnClick implements Function0 {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Nothing is type-checked here, so a mismatch between kind and the argument types shows up
     * only when invoke casts them.
     */
    public ActionOnClick(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Shortcut for kind 9. row is the server status JSON, and when it is null invoke does nothing.
     * screen is the panel whose title receives the formatted status.
     */
    public ActionOnClick(JSONObject row, SettingsPanel screen) {
        this.kind = 9;
        this.payload = row;
        this.target = screen;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Renders the block screen from a server response, with four outcomes. A missing or
            // failed response gives an error and a retry button. A blocked account with no payable
            // invoice gives a message and a plan chooser or a retry. A payable invoice builds the
            // Pix payment view. An unblocked account either unlocks or shows the stored block
            // message.
            case 0: {
                BloqueioActivity activity = (BloqueioActivity) this.target;
                JSONObject response = (JSONObject) this.payload;
                // loading is cleared before the finishing check, so it ends false even when
                // nothing is drawn.
                activity.loading = false;
                if (activity.isFinishing()) return Unit.INSTANCE;
                ViewGroup area = activity.area;
                // area is a late-initialised view, and reaching here before it is set throws at
                // once instead of failing later with a null pointer. The same guard is repeated
                // before each later use of area.
                if (area == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("area");
                    throw null;
                }
                // Each response replaces everything previously shown in area.
                area.removeAllViews();
                ViewFactory ui = ViewFactory.defaultInstance;
                ButtonKind buttonKind = ButtonKind.ATUALIZAR;
                // A null response and ok=false are handled alike. For example, an empty or absent
                // msg gives the fixed connection message, while msg "x" is shown as is.
                if (response == null || !response.optBoolean("ok")) {
                    activity.messageShown = true;
                    String str = response != null ? response.optString("msg") : null;
                    activity.addMessage(
                            (str != null ? str : "").length() == 0 ? "Não consegui falar com o servidor. Confira a internet e tente de novo."
                                    : str != null ? str : "");
                    String tryLabel = "Tentar de novo";
                    ViewGroup group = activity.area;
                    if (group == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("area");
                        throw null;
                    }
                    // Retry handler variant 0. buttonKind ATUALIZAR is reused later for the second
                    // retry button.
                    BlockerClickHandler act = new BlockerClickHandler(activity, 0);
                    LinearLayout button = ViewFactory.buildCategoryRowDefaults(activity, tryLabel, buttonKind, true,
                            false, act, 16);
                    LinearLayout.LayoutParams params = LayoutUtils.linearParams(-2, -2);
                    LayoutUtils.setMargins(params, 0, LayoutUtils.dp(activity, 16), 0, 0);
                    group.addView(button, params);
                } else {
                    // An empty motivo becomes null, so motivoTxt keeps whatever text it already
                    // had.
                    String mot = response.optString("motivo");
                    Intrinsics.checkNotNull(mot);
                    if (mot.length() <= 0) {
                        mot = null;
                    }
                    if (mot != null) {
                        TextView mainMotivo = activity.motivoTxt;
                        if (mainMotivo == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("motivoTxt");
                            throw null;
                        }
                        mainMotivo.setText(mot);
                    }
                    // Taken when the account is not released, or when payment is requested even
                    // though it is released.
                    if (!response.optBoolean("liberado") || response.optBoolean("pagar")) {
                        JSONObject invoice = response.optJSONObject("fatura");
                        // Without both pagar=true and a fatura object there is nothing to pay, so
                        // only a message and at most one action are shown. Control then leaves the
                        // branches and reaches the recheckAccess call at the end of the case.
                        if (!response.optBoolean("pagar") || invoice == null) {
                            activity.messageShown = true;
                            if (response.optString("msg").length() > 0) {
                                String msgMain = response.optString("msg");
                                Intrinsics.checkNotNullExpressionValue(msgMain, "optString(...)");
                                activity.addMessage(msgMain);
                            }
                            String escolher = response.optString("escolher");
                            Intrinsics.checkNotNull(escolher);
                            // A non-empty escolher value goes to ClickAction variant 0 behind the
                            // plan button. Otherwise a retry button appears, unless status is
                            // exactly "cancelado", in which case no button is added at all.
                            if (escolher.length() > 0) {
                                ViewGroup pagarGroup = activity.area;
                                if (pagarGroup == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("area");
                                    throw null;
                                }
                                String chooseLabel = "Escolher um plano";
                                ViewGroup choosePagarGroup = pagarGroup;
                                LinearLayout button = ViewFactory.buildCategoryRowDefaults(activity, chooseLabel,
                                        ButtonKind.LISTA, true, false, new ClickAction(activity, escolher, 0), 16);
                                LinearLayout.LayoutParams params = LayoutUtils.linearParams(-2, -2);
                                LayoutUtils.setMargins(params, 0, LayoutUtils.dp(activity, 16), 0, 0);
                                choosePagarGroup.addView(button, params);
                            } else if (!Intrinsics.areEqual(response.optString("status"), "cancelado")) {
                                String tryLabel2 = "Tentar de novo";
                                ViewGroup container = activity.area;
                                if (container != null) {
                                    ButtonKind buttonKind2 = buttonKind;
                                    BlockerClickHandler retryAction = new BlockerClickHandler(activity, 1);
                                    ViewGroup retryGroup = container;
                                    LinearLayout button2 = ViewFactory.buildCategoryRowDefaults(activity, tryLabel2,
                                            buttonKind2, false, false, retryAction, 24);
                                    LinearLayout.LayoutParams params2 = LayoutUtils.linearParams(-2, -2);
                                    LayoutUtils.setMargins(params2, 0, LayoutUtils.dp(activity, 16), 0, 0);
                                    retryGroup.addView(button2, params2);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("area");
                                    throw null;
                                }
                            }
                        } else {
                            // Payable invoice path, the only outcome that sets messageShown false.
                            // counter takes the invoice id, and running takes automatico, which
                            // defaults to true when the key is absent.
                            activity.messageShown = false;
                            activity.counter = invoice.optInt("id");
                            activity.running = response.optBoolean("automatico", true);
                            boolean isTv = ViewFactory.isTvDevice(activity);
                            // Summary card in which the description takes the spare width through
                            // weight 1 and the total sits beside it.
                            LinearLayout mainLayout = new LinearLayout(activity);
                            mainLayout.setOrientation(0);
                            mainLayout.setGravity(16);
                            int surfaceColor = ThemeManager.withAlpha(0.06f, ThemeManager.colorText);
                            mainLayout.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(mainLayout, 12),
                                    surfaceColor, 0, 0));
                            mainLayout.setPadding(LayoutUtils.dp(mainLayout, 16), LayoutUtils.dp(mainLayout, 12),
                                    LayoutUtils.dp(mainLayout, 16), LayoutUtils.dp(mainLayout, 12));
                            String invoiceName = invoice.optString("descricao");
                            // Example: an empty descricao with numero "42" gives "Fatura #42".
                            if (invoiceName.length() == 0) {
                                invoiceName = "Fatura #" + invoice.optString("numero");
                            }
                            Intrinsics.checkNotNullExpressionValue(invoiceName, "ifEmpty(...)");
                            TextView invoiceName2 = ViewFactory.createStyledText(activity, invoiceName, 14.0f,
                                    ThemeManager.colorTextMuted, false, 2, 16);
                            mainLayout.addView(invoiceName2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            String totalTxt = invoice.optString("total_txt");
                            Intrinsics.checkNotNullExpressionValue(totalTxt, "optString(...)");
                            TextView totalLabel = ViewFactory.createStyledText(activity, totalTxt, 26.0f,
                                    ThemeManager.colorText, true, 0, 32);
                            LinearLayout.LayoutParams params3 = LayoutUtils.linearParams(-2, -2);
                            LayoutUtils.setMargins(params3, LayoutUtils.dp(mainLayout, 12), 0, 0, 0);
                            mainLayout.addView(totalLabel, params3);
                            ViewGroup area2 = activity.area;
                            if (area2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("area");
                                throw null;
                            }
                            area2.addView(mainLayout, LayoutUtils.linearParams(-1, -2));
                            LinearLayout qrLayout = new LinearLayout(activity);
                            // isTv makes the QR block a side-by-side row on TVs and a stacked
                            // vertical column elsewhere.
                            qrLayout.setOrientation(isTv ? 0 : 1);
                            qrLayout.setGravity(isTv ? 16 : 1);
                            Bitmap qrBitmap = null;
                            // An undecodable base64 string, an empty qr value or bytes that are
                            // not an image all leave qrBitmap null. That drops the QR image and
                            // switches step 2 to the copy-and-paste wording.
                            try {
                                byte[] encoded = Base64.decode(response.optString("qr"), 0);
                                Intrinsics.checkNotNull(encoded);
                                if (encoded.length != 0) {
                                    qrBitmap = BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
                                }
                            } catch (Exception err) {
                                qrBitmap = null;
                            }
                            if (qrBitmap != null) {
                                ImageView qrView = new ImageView(activity);
                                BitmapDrawable qrDrawable = new BitmapDrawable(qrView.getResources(), qrBitmap);
                                // Filtering is disabled so that scaling the small QR bitmap keeps
                                // hard module edges instead of blurring them.
                                qrDrawable.setFilterBitmap(false);
                                qrView.setImageDrawable(qrDrawable);
                                qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                qrView.setPadding(LayoutUtils.dp(qrView, 8), LayoutUtils.dp(qrView, 8), LayoutUtils.dp(qrView, 8), LayoutUtils.dp(qrView, 8));
                                int cornerRadius = LayoutUtils.dp(qrView, 14);
                                // The white rounded background with 8dp padding keeps a light
                                // margin around the code whatever the theme colours are.
                                GradientDrawable whiteBg = new GradientDrawable();
                                whiteBg.setColor(-1);
                                whiteBg.setCornerRadius(cornerRadius);
                                qrView.setBackground(whiteBg);
                                // The QR is square, 230dp per side on TV and 240dp elsewhere.
                                int qrSize = LayoutUtils.dp(activity, isTv ? 230 : 240);
                                LinearLayout.LayoutParams qrParams = LayoutUtils.linearParams(qrSize, qrSize);
                                int marginLeft = isTv ? LayoutUtils.dp(activity, 22) : 0;
                                int marginRight = isTv ? 0 : LayoutUtils.dp(activity, 16);
                                LayoutUtils.setMargins(qrParams, 0, 0, marginLeft, marginRight);
                                qrLayout.addView(qrView, qrParams);
                            }
                            LinearLayout textLayout = new LinearLayout(activity);
                            textLayout.setOrientation(1);
                            textLayout.addView(
                                    ViewFactory.createStyledText(activity, "1. Abra o app do seu banco e escolha Pix.", 15.0f,
                                            ThemeManager.colorTextMuted, false, 0, 48),
                                    LayoutUtils.linearParams(-1, -2));
                            // The wording depends on whether the QR image could be shown above.
                            TextView pixStep2 = ViewFactory.createStyledText(activity,
                                    qrBitmap != null ? "2. Aponte a câmera para o QR Code ou use o código copia e cola."
                                            : "2. Use o código copia e cola abaixo.",
                                    15.0f, ThemeManager.colorTextMuted, false, 0, 48);
                            LinearLayout.LayoutParams step2Params = LayoutUtils.linearParams(-1, -2);
                            LayoutUtils.setMargins(step2Params, 0, LayoutUtils.dp(activity, 8), 0, 0);
                            textLayout.addView(pixStep2, step2Params);
                            String copiaCode = response.optString("copia");
                            Intrinsics.checkNotNull(copiaCode);
                            TextView copiaText = ViewFactory.createStyledText(activity, copiaCode, 12.0f,
                                    ThemeManager.colorText, false, 3, 16);
                            // The code text is selectable by touch only off TV, while the copy
                            // button below is added on both.
                            copiaText.setTextIsSelectable(!activity.isTv());
                            int copiaBg = ThemeManager.withAlpha(0.06f, ThemeManager.colorText);
                            copiaText.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(copiaText, 10), copiaBg, ThemeManager.colorBorder, LayoutUtils.dp(copiaText, 1)));
                            copiaText.setPadding(LayoutUtils.dp(copiaText, 12), LayoutUtils.dp(copiaText, 12), LayoutUtils.dp(copiaText, 12), LayoutUtils.dp(copiaText, 12));
                            LinearLayout.LayoutParams copiaParams = LayoutUtils.linearParams(-1, -2);
                            LayoutUtils.setMargins(copiaParams, 0, LayoutUtils.dp(activity, 14), 0, 0);
                            textLayout.addView(copiaText, copiaParams);
                            String copiarLabel = "Copiar código PIX";
                            // ClickAction variant 1 receives the same copy code text that is
                            // displayed above.
                            LinearLayout copiarLayout = ViewFactory.buildCategoryRowDefaults(activity, copiarLabel, ButtonKind.CHECK, true, false,
                                    new ClickAction(activity, copiaCode, 1), 16);
                            LinearLayout.LayoutParams copiarParams = LayoutUtils.linearParams(-2, -2);
                            LayoutUtils.setMargins(copiarParams, 0, LayoutUtils.dp(activity, 12), 0, 0);
                            textLayout.addView(copiarLayout, copiarParams);
                            String chave = response.optString("chave");
                            Intrinsics.checkNotNull(chave);
                            // The Pix key line is added only when chave is non-empty.
                            if (chave.length() > 0) {
                                TextView chaveText = ViewFactory.createStyledText(activity,
                                        "Chave PIX: ".concat(chave), 14.0f, ThemeManager.colorTextMuted, false, 0, 48);
                                LinearLayout.LayoutParams chaveParams = LayoutUtils.linearParams(-1, -2);
                                LayoutUtils.setMargins(chaveParams, 0, LayoutUtils.dp(activity, 10), 0, 0);
                                textLayout.addView(chaveText, chaveParams);
                            }
                            // On TV the text column takes the width left beside the QR through
                            // weight; elsewhere it spans the full width below it.
                            qrLayout.addView(textLayout, isTv ? new LinearLayout.LayoutParams(0, -2, 1.0f)
                                    : LayoutUtils.linearParams(-1, -2));
                            ViewGroup qrArea = activity.area;
                            if (qrArea == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("area");
                                throw null;
                            }
                            LinearLayout.LayoutParams qrContainerParams = LayoutUtils.linearParams(-1, -2);
                            LayoutUtils.setMargins(qrContainerParams, 0, LayoutUtils.dp(activity, 18), 0, 0);
                            qrArea.addView(qrLayout, qrContainerParams);
                            // With automatic release the screen only waits. Otherwise the user is
                            // told to send a receipt, and a receipt button appears only when
                            // suporte_whatsapp is configured. Example: numero "42" and total_txt
                            // "R$ 10,00" build "Olá! Paguei a fatura #42 (R$ 10,00) por PIX. Segue
                            // o comprovante.", which goes to ClickAction variant 2.
                            if (activity.running) {
                                activity.showWaiting("Aguardando o pagamento… o acesso é liberado sozinho.");
                            } else {
                                String pagarMsg = response.optString("msg");
                                activity.addMessage(pagarMsg.length() == 0 ? "Depois de pagar, envie o comprovante ao suporte para liberar o acesso." : pagarMsg);
                                AppConfig cfg = AppConfig.INSTANCE;
                                if (AppConfig.getAppValue("suporte_whatsapp").length() > 0) {
                                    String numero = invoice.optString("numero");
                                    String total = invoice.optString("total_txt");
                                    String message = "Olá! Paguei a fatura #" + numero + " (" + total
                                            + ") por PIX. Segue o comprovante.";
                                    ViewGroup areaContainer = activity.area;
                                    if (areaContainer == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("area");
                                        throw null;
                                    }
                                    LinearLayout receiptLayout = ViewFactory.buildCategoryRowDefaults(activity,
                                            "Enviar comprovante", ButtonKind.CONVERSA, true, false,
                                            new ClickAction(activity, message, 2), 16);
                                    LinearLayout.LayoutParams receiptParams = LayoutUtils.linearParams(-2, -2);
                                    LayoutUtils.setMargins(receiptParams, 0, LayoutUtils.dp(activity, 14), 0, 0);
                                    areaContainer.addView(receiptLayout, receiptParams);
                                }
                            }
                            // recheckAccess runs once the Pix view is built, and the early return
                            // keeps the shared call at the end of the case from running a second
                            // time.
                            activity.recheckAccess();
                            return Unit.INSTANCE;
                        }
                    } else {
                        // Released with no payment due. If no block message is stored, the screen
                        // unlocks immediately. Otherwise that message replaces motivoTxt and a
                        // waiting note is shown. recheckAccess is not called on this path.
                        activity.messageShown = true;
                        if (ParentalUtils.blockMessage.length() == 0) {
                            activity.showUnlocked();
                            return Unit.INSTANCE;
                        }
                        TextView mainMotivo2 = activity.motivoTxt;
                        if (mainMotivo2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("motivoTxt");
                            throw null;
                        }
                        mainMotivo2.setText(ParentalUtils.blockMessage);
                        String unlockMsg = response.optString("msg");
                        if (unlockMsg.length() == 0) {
                            unlockMsg = "Seu acesso está bloqueado no servidor. Se você já pagou, aguarde alguns minutos ou fale com o suporte.";
                        }
                        activity.showWaiting(unlockMsg);
                        return Unit.INSTANCE;
                    }
                }
                // Reached only by the error and no-invoice outcomes, so access is checked again
                // after their message is shown.
                activity.recheckAccess();
                return Unit.INSTANCE;
            }
            // Shows a long toast after a send. A null response keeps "Não consegui enviar agora."
            // because from stays null. A non-empty msg is shown verbatim. {ok:true, msg:""} gives
            // "Enviado!".
            case 1: {
                int loginFlags = LoginActivity.NONE;
                JSONObject res = (JSONObject) this.payload;
                String from = res != null ? res.optString("msg") : null;
                String msg = "Não consegui enviar agora.";
                if (from != null) msg = from;
                if (msg.length() == 0) {
                    Boolean flag = res != null ? res.optBoolean("ok") : null;
                    msg = (flag != null && flag) ? "Enviado!" : "Não consegui enviar agora.";
                }
                LoginActivity ctx = (LoginActivity) this.target;
                String text = msg;
                Intrinsics.checkNotNullParameter(ctx, "ctx");
                Toast.makeText(ctx, text, 1).show();
                return Unit.INSTANCE;
            }
            // Validates the EditText before any request. The text is trimmed first, and anything
            // shorter than 3 characters only shows a toast. For example, " ab " trims to "ab" and
            // is rejected, while " abc " is sent as "abc".
            case 2: {
                int loginFlags = LoginActivity.NONE;
                String codeStr = StringsKt.trim(((EditText) this.payload).getText().toString()).toString();
                LoginActivity loginActivity = (LoginActivity) this.target;
                loginActivity.getClass();
                if (codeStr.length() < 3) {
                    Toast.makeText(loginActivity, "Informe seu usuário, e-mail ou WhatsApp.", 1).show();
                } else {
                    HttpHelper http = HttpHelper.INSTANCE;
                    // The send runs off the UI thread. LoginAction receives the trimmed text
                    // and the activity.
                    HttpHelper.runInBackground(new LoginAction(codeStr, loginActivity, 2));
                }
                return Unit.INSTANCE;
            }
            // Opens the string payload as a URL through the shared ViewFactory. The non-null check
            // throws on a null payload before any opening is attempted.
            case 3: {
                int flags = MainActivity.DEFAULT_FLAGS;
                ViewFactory factory = ViewFactory.defaultInstance;
                MainActivity mainActivity = (MainActivity) this.target;
                String url = (String) this.payload;
                Intrinsics.checkNotNull(url);
                factory.openUrl(mainActivity, url);
                return Unit.INSTANCE;
            }
            // Handles an account check result. When enabled is true, it clears the stored block
            // message and the pending screen and tells every cached screen that "conta" changed.
            case 4: {
                MainActivity mainActivity2 = (MainActivity) this.target;
                ParamSet loginResult = (ParamSet) this.payload;
                int flags = MainActivity.DEFAULT_FLAGS;
                if (!mainActivity2.isFinishing()) {
                    if (loginResult.enabled) {
                        String empty = "";
                        ParentalUtils.blockMessage = empty;
                        mainActivity2.pendingScreen = empty;
                        Iterable panels = mainActivity2.screenCache.values();
                        Intrinsics.checkNotNullExpressionValue(panels, "<get-values>(...)");
                        for (Object panelObj : (Iterable) panels) {
                            FocusableScreen panel = (FocusableScreen) panelObj;
                            panel.onSettingsChanged(SetsKt.setOf("conta"));
                        }
                    } else {
                        // Codes 1 and 2 go to the block screen only when the config holds a
                        // "conta" object. Code 2 uses the result label as the block text and code
                        // 1 uses a fixed message. The current activity then finishes behind a fade
                        // transition.
                        AppConfig cfg = AppConfig.INSTANCE;
                        if (AppConfig.config.optJSONObject("conta") != null) {
                            int code = loginResult.value;
                            if (code == 1 || code == 2) {
                                String msg = code == 2 ? loginResult.label : "Seu acesso está bloqueado no servidor.";
                                ParentalUtils.blockMessage = msg;
                                if (mainActivity2.isFinishing()) return Unit.INSTANCE;
                                Intent intent = new Intent(mainActivity2, BloqueioActivity.class);
                                intent.addFlags(268468224);
                                mainActivity2.startActivity(intent);
                                mainActivity2.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                mainActivity2.finish();
                                return Unit.INSTANCE;
                            }
                        }
                        // Reached without a conta object or for other codes. Code 1 logs out. Code
                        // 2 stores the label as pendingScreen and notifies the cached screens. Any
                        // other code starts DnsSyncTask in the background, and its callback
                        // announces a "sessao" change only when it reports success.
                        int failCode = loginResult.value;
                        if (failCode == 1) {
                            mainActivity2.logout("Seu usuário ou senha mudou. Entre de novo.");
                        } else if (failCode == 2) {
                            mainActivity2.pendingScreen = loginResult.label;
                            Iterable keys = mainActivity2.screenCache.values();
                            Intrinsics.checkNotNullExpressionValue(keys, "<get-values>(...)");
                            for (Object panelObj2 : (Iterable) keys) {
                                FocusableScreen panel2 = (FocusableScreen) panelObj2;
                                panel2.onSettingsChanged(SetsKt.setOf("conta"));
                            }
                        } else {
                            ViewFactory store = ViewFactory.defaultInstance;
                            Function1<Boolean, Unit> snack = ok -> { if (ok) SyncManager.notifyChanges(SetsKt.setOf("sessao")); return Unit.INSTANCE; };
                            HttpHelper.runInBackground(new DnsSyncTask(snack, 1));
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                int flags = MainActivity.DEFAULT_FLAGS;
                // Passes the File payload and the main activity to AppUtils.installApk.
                AppUtils.installApk((MainActivity) this.target, (File) this.payload);
                return Unit.INSTANCE;
            }
            case 6: {
                // payload is the callback forwarded to the password prompt, and target may be any
                // Activity.
                ParentalUtils.promptSetPassword((Activity) this.target, false, (Function0) this.payload);
                return Unit.INSTANCE;
            }
            // Routes away from the splash screen. base is null when loading failed, and
            // successBool is true only for a non-null base: 1 XOR 1 is 0, so the comparison holds.
            case 7: {
                SplashActivity activity2 = (SplashActivity) this.target;
                JSONObject base = (JSONObject) this.payload;
                int splashFlags = SplashActivity.ZERO;
                int successFlag = base != null ? 1 : 0;
                boolean successBool = (successFlag ^ 1) == 0;
                if (activity2.isFinishing()) return Unit.INSTANCE;
                ViewFactory altUi = ViewFactory.defaultInstance;
                // A stored "config" preference lets routing continue even when this load failed.
                if (successBool || ViewFactory.getPrefString("config").length() != 0) {
                    AppConfig appCfg = AppConfig.INSTANCE;
                    JSONObject version = AppConfig.config.optJSONObject("atualizacao");
                    JSONObject versionData = null;
                    // An update counts only when atualizacao has codigo above 1 and a non-empty
                    // url, and only obrigatoria=true makes it forced.
                    if (version != null && version.optInt("codigo") > 1) {
                        String urlCheck = version.optString("url");
                        Intrinsics.checkNotNullExpressionValue(urlCheck, "optString(...)");
                        if (urlCheck.length() > 0) versionData = version;
                    }
                    boolean forceUpdate = false;
                    if (versionData != null && versionData.optBoolean("obrigatoria")) {
                        forceUpdate = true;
                    }
                    // Stays on the block screen unless a destination is chosen below
                    Class<?> nextActivity = forceUpdate ? AtualizacaoActivity.class : BloqueioActivity.class;
                    if (forceUpdate) {
                        nextActivity = AtualizacaoActivity.class;
                    } else {
                        // When configured, a conta object with ok=false blocks using its motivo or
                        // a default text; otherwise the stored block message decides. Empty block
                        // text leads on to PerfilActivity or LoginActivity, chosen by
                        // isConfigured.
                        boolean hasConfig = altUi.isConfigured();
                        if (hasConfig) {
                            boolean hasConfig2 = altUi.isConfigured();
                            String blocked = "";
                            if (hasConfig2) {
                                JSONObject contArg = AppConfig.config.optJSONObject("conta");
                                if (contArg != null && !contArg.optBoolean("ok", true)) {
                                    String valueStr = contArg.optString("motivo");
                                    blocked = (valueStr.length() == 0) ? "Seu acesso está bloqueado." : valueStr;
                                } else {
                                    blocked = ParentalUtils.blockMessage;
                                }
                            }
                            if (blocked.length() <= 0) {
                                nextActivity = altUi.isConfigured() ? PerfilActivity.class : LoginActivity.class;
                            }
                        } else {
                            nextActivity = altUi.isConfigured() ? PerfilActivity.class : LoginActivity.class;
                        }
                    }
                    Intent intent2 = new Intent(activity2, nextActivity);
                    activity2.startActivity(intent2);
                    activity2.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity2.finish();
                } else {
                    // Neither fresh data nor a stored config exists. The status text changes, and
                    // a non-cancellable dialog offers retry and exit through SplashTask variants 1
                    // and 2.
                    TextView statusTxt = activity2.status;
                    if (statusTxt == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    statusTxt.setText("Sem conexão com o servidor.");
                    ViewFactory vf = ViewFactory.defaultInstance;
                    Activity act = (Activity) activity2;
                    String dlgMsg = "Não consegui falar com o servidor. Confira a internet do aparelho e tente de novo.";
                    String dlgTitle = "Sem conexão";
                    SplashTask tryAgainListener = new SplashTask(activity2, 1);
                    String tryAgainTxt = "Tentar de novo";
                    String sairTxt = "Sair";
                    SplashTask sairListener = new SplashTask(activity2, 2);
                    ViewFactory.showOptionsDialog(act, dlgTitle, dlgMsg,
                            (java.util.List) CollectionsKt.listOf(new Pair[]{new Pair(tryAgainTxt, tryAgainListener), new Pair(sairTxt, sairListener)}),
                            null, null, false);
                }
                return Unit.INSTANCE;
            }
            case 8: {
                ParamSet loginRes = (ParamSet) this.payload;
                // The Function1 target receives true only for a non-null payload whose enabled
                // flag is set; a null payload counts as failure.
                boolean success = loginRes != null && loginRes.enabled;
                ((Function1) this.target).invoke(success);
                return Unit.INSTANCE;
            }
            case 9: {
                // exp_date is read as seconds and multiplied by 1000 for Date, then formatted
                // dd/MM/yyyy in pt-BR. A value of "0", a negative value or non-numeric text shows
                // "sem data". Missing active_cons and max_connections yield "telas em uso 0/1". A
                // null title skips the update.
                JSONObject status = (JSONObject) this.payload;
                if (status != null) {
                    String yText = status.optString("exp_date");
                    Intrinsics.checkNotNullExpressionValue(yText, "optString(...)");
                    Long expireTs = StringsKt.toLongOrNull(yText);
                    String dateStr = (expireTs != null && expireTs > 0L) ? new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR")).format(new Date(expireTs * 1000)) : "sem data";
                    TextView statusTxt = ((SettingsPanel) this.target).title;
                    if (statusTxt != null) {
                        statusTxt.setText("No servidor: " + status.optString("status") + " · vence em " + dateStr + " · telas em uso "
                                + status.optString("active_cons", "0") + "/"
                                + status.optString("max_connections", "1"));
                    }
                }
                return Unit.INSTANCE;
            }
            case 10: {
                // Invalidates the channel list so its rows redraw, then redraws the selected
                // channel's artwork at 380dp width inside the player container.
                ChannelView channelView = (ChannelView) this.target;
                MainActivity mainActivity3 = (MainActivity) this.payload;
                channelView.getChannelList().invalidateViews();
                MediaItem sel = channelView.getSelectedChannel();
                // The preview is redrawn only for a selected channel while playingChannelId is 0
                // and a player container exists. A channel without a cached image gets an empty path.
                if (sel != null && channelView.getPlayingChannelId() == 0) {
                    FrameLayout container = channelView.getPlayerContainer();
                    if (container != null) {
                        int artWidth = LayoutUtils.dp(mainActivity3, 380);
                        ConcurrentHashMap imgCache = EpgCache.entries;
                        CacheEntry cacheEntry = EpgCache.getEntry(sel.id);
                        String imagePath = cacheEntry != null ? cacheEntry.icon : null;
                        AppUtils.bindLogoFrame(container, sel.name, sel.cover, artWidth, imagePath != null ? imagePath : "");
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                // Countdown shared through an IntRef. Each invoke decrements it, and once it
                // reaches zero or below, the HomeView loading text is set to GONE. For example,
                // starting at 3, the third call hides it, and later calls go negative and keep it
                // hidden.
                Ref.IntRef holder = (Ref.IntRef) this.target;
                int remaining = --holder.element;
                if (remaining <= 0) {
                    ((HomeView) this.payload).loadingText.setVisibility(8);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
