/*
 * Fills the settings screen's cards and handles their row clicks, with mode choosing the job.
 * Modes 0, 6, 7, 8, 9 and 10 receive a card LinearLayout and add captions and rows to it; the
 * remaining modes receive the clicked View. Card modes wire their rows to new builders on the same
 * panel: the logout row of 0 leads to 3, 6 to the default branch, 8 to 4 and 5, 9 to 11 and 10 to
 * 1 and 2.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvolix.app.MainActivity;
import com.dalvolix.app.PerfilActivity;
import app.parental.ParentalUtils;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.util.LayoutUtils;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class SettingsCardBuilder implements Function1 {

   public final int mode;
   public final SettingsPanel screen;


   public SettingsCardBuilder(SettingsPanel screen, int mode) {
      this.mode = mode;
      this.screen = screen;
   }

   @Override
   public final Object invoke(Object value) {
      // Stays null when there is no "conta" object, then falls back to emptyText so the renew
      // check below needs no null test.
      String renewUrl = null;
      String emptyText = "";
      switch (mode) {
         case 0: {
            SettingsPanel panel = this.screen;
            // Card modes cast value to LinearLayout; anything else throws ClassCastException.
            LinearLayout layout = (LinearLayout)value;
            Intrinsics.checkNotNullParameter(layout, "$this$cartao");
            panel.addCaption(layout, "Usuário: ".concat(ViewFactory.getPrefString("usuario")), ThemeManager.colorText);
            JSONObject account = AppConfig.config.optJSONObject("conta");
            if(account != null) {
               String dueDate = account.optString("vencimento");
               Intrinsics.checkNotNullExpressionValue(dueDate, "optString(...)");
               // A missing or empty "vencimento" gives an empty string from optString, so no
               // due-date line is shown.
               if(dueDate.length() > 0) {
                  SettingsPanel.addCaptionTo(panel, layout, "Vencimento: " + account.optString("vencimento"));
               }
            }

            // The empty styled text is stored in panel.title as well as added to the card.
            layout.addView(panel.title = ViewFactory.createStyledText(panel.activity, "", 15.0F, ThemeManager.colorTextMuted, false, 0, 48), LayoutUtils.linearParams(-1, -2));
            if(account != null) {
               renewUrl = account.optString("renovar");
            }

            String renew = emptyText;
            if(renewUrl != null) {
               renew = renewUrl;
            }

            ArrayList rows = new ArrayList<>();
            // The Renovar row appears only for a non-empty renew URL, which FormatOptionClick
            // receives; e.g. "renovar": "" leaves just the logout row.
            if(renew.length() > 0) {
               rows.add(ViewFactory.buildCategoryRow(panel.activity, "Renovar", ButtonKind.RELOGIO, true, true, new FormatOptionClick(panel, renew)));
            }

            // The logout row opens the confirmation of mode 3 rather than signing out at once.
            rows.add(ViewFactory.buildCategoryRowDefaults(panel.activity, "Sair da conta", ButtonKind.SAIR, false, true, new SettingsCardBuilder(panel, 3), 8));
            View[] views = (View[])rows.toArray(new View[0]);
            panel.addRow(layout, Arrays.copyOf(views, views.length));
            return Unit.INSTANCE;
         }
         case 1: {
            // Click modes cast value to View and require it non-null, though they do not use it
            // otherwise.
            Intrinsics.checkNotNullParameter((View)value, "it");
            SettingsPanel panel = this.screen;
            MainActivity activity = panel.activity;
            Intrinsics.checkNotNullParameter(activity, "ctx");
            // The toast is shown first; the check itself runs off the main thread through
            // SettingsCallback mode 2.
            Toast.makeText(activity, "Conferindo…", Toast.LENGTH_LONG).show();
            HttpHelper.runInBackground(new SettingsCallback(panel, 2));
            return Unit.INSTANCE;
         }
         case 2:
            Intrinsics.checkNotNullParameter((View)value, "it");
            this.screen.activity.openSupport();
            return Unit.INSTANCE;
         case 3: {
            Intrinsics.checkNotNullParameter((View)value, "it");
            SettingsPanel panel = this.screen;
            MainActivity activity = panel.activity;
            SettingsCallback onLogout = new SettingsCallback(panel, 4);
            // Sair runs SettingsCallback mode 4, while Cancelar gets ActionTask mode 0.
            Pair logoutButton = new Pair("Sair", onLogout);
            ActionTask cancelAction = new ActionTask(0);
            ViewFactory.showOptionsDialog(activity, "Sair da conta?", "Você vai precisar do usuário e da senha para entrar de novo.", (List) CollectionsKt.listOf(new Pair[]{logoutButton, new Pair("Cancelar", cancelAction)}), null, null, true);
            return Unit.INSTANCE;
         }
         case 4: {
            Intrinsics.checkNotNullParameter((View)value, "it");
            SettingsPanel panel = this.screen;
            MainActivity activity = panel.activity;
            SettingsCallback onDone = new SettingsCallback(panel, 0);
            Intrinsics.checkNotNullParameter(activity, "a");
            // Without a PIN the user creates one directly; with a PIN the current one is verified
            // first, with ActionOnClick mode 6 wrapping activity and onDone as the follow-up.
            if(!ViewFactory.defaultInstance.hasPin()) {
               ParentalUtils.promptSetPassword(activity, false, onDone);
            } else {
               ParentalUtils.promptVerifyPassword(activity, "Senha atual", "Digite a senha atual para trocar.", new ActionOnClick(activity, onDone, 6));
            }

            return Unit.INSTANCE;
         }
         case 5: {
            Intrinsics.checkNotNullParameter((View)value, "it");
            SettingsPanel panel = this.screen;
            MainActivity activity = panel.activity;
            SettingsCallback onDone = new SettingsCallback(panel, 1);
            Intrinsics.checkNotNullParameter(activity, "a");
            // Clearing needs the current PIN; when none is set the click does nothing.
            if(ViewFactory.defaultInstance.hasPin()) {
               ParentalUtils.promptVerifyPassword(activity, "Apagar a senha", "Digite a senha atual. Sem senha, o conteúdo adulto volta a pedir para criar uma.", new CallbackWrapper(onDone, 4));
            }

            return Unit.INSTANCE;
         }
         case 6: {
            LinearLayout layout = (LinearLayout)value;
            Intrinsics.checkNotNullParameter(layout, "$this$cartao");
            SettingsPanel panel = this.screen;
            SettingsPanel.addCaptionTo(panel, layout, "Escolha quem está assistindo ou gerencie os perfis desta conta (até 5).");
            ButtonKind icon = ButtonKind.PERFIL;
            // The Trocar perfil row leads to the default branch, which reopens the profile screen.
            SettingsCardBuilder onSwitch = new SettingsCardBuilder(panel, 12);
            panel.addRow(layout, ViewFactory.buildCategoryRowDefaults(panel.activity, "Trocar perfil", icon, false, true, onSwitch, 8));
            return Unit.INSTANCE;
         }
         case 7: {
            LinearLayout layout = (LinearLayout)value;
            Intrinsics.checkNotNullParameter(layout, "$this$cartao");
            String liveFormat = ViewFactory.getPrefString("live_fmt");
            // Kotlin's mapOf keeps insertion order, so rows appear as automatic, MPEG-TS, then
            // HLS, with the empty key labelled as the panel's choice.
            Map formats = MapsKt.mapOf(new Pair("", "Automático (do painel)"), new Pair("ts", "MPEG-TS"), new Pair("m3u8", "HLS"));
            String caption = "TV ao vivo: " + formats.get(liveFormat) + ". Se os canais travarem ou não abrirem, experimente o outro formato.";
            SettingsPanel panel = this.screen;
            SettingsPanel.addCaptionTo(panel, layout, caption);
            ArrayList rows = new ArrayList<>(formats.size());
            for(Map.Entry entry : (Set<Map.Entry>)formats.entrySet()) {
               String key = (String)entry.getKey();
               String label = (String)entry.getValue();
               // The option whose key equals the saved "live_fmt" gets the check icon and selected
               // state; e.g. saved "ts" marks only MPEG-TS.
               ButtonKind icon = Intrinsics.areEqual(key, liveFormat) ? ButtonKind.CHECK : null;
               boolean selected = Intrinsics.areEqual(key, liveFormat);
               FormatOptionClick onPick = new FormatOptionClick(key, panel);
               rows.add(ViewFactory.buildCategoryRow(panel.activity, label, icon, selected, true, onPick));
            }

            LinearLayout[] layouts = (LinearLayout[])rows.toArray(new LinearLayout[0]);
            panel.addRow(layout, Arrays.copyOf(layouts, layouts.length));
            return Unit.INSTANCE;
         }
         case 8: {
            LinearLayout layout = (LinearLayout)value;
            Intrinsics.checkNotNullParameter(layout, "$this$cartao");
            String adultMode = AppConfig.getAdultPassword();
            SettingsPanel panel = this.screen;
            String footer;
            // Both "ocultar" and "livre" show only a footer; any other value shows PIN status, PIN
            // rows and the support footer.
            if(adultMode.equals("ocultar")) {
               footer = "O conteúdo adulto está desligado neste app.";
            } else if(adultMode.equals("livre")) {
               footer = "O conteúdo adulto está liberado sem senha neste app.";
            } else {
               ViewFactory prefsOwner = ViewFactory.defaultInstance;
               SettingsPanel.addCaptionTo(panel, layout, prefsOwner.hasPin() ? "A senha dos pais está ativa: o conteúdo adulto pede a senha." : "Ainda sem senha. Ela é criada na primeira vez que alguém abrir conteúdo adulto — ou crie agora.");
               ArrayList rows = new ArrayList<>();
               // The label and the status caption both follow hasPin; both cases go through mode
               // 4, which decides between create and change.
               String pinLabel = prefsOwner.hasPin() ? "Trocar a senha" : "Criar senha";
               ButtonKind icon = ButtonKind.CADEADO;
               SettingsCardBuilder onPin = new SettingsCardBuilder(panel, 4);
               rows.add(ViewFactory.buildCategoryRow(panel.activity, pinLabel, icon, true, true, onPin));
               // The clear row is only offered when a PIN exists, matching the guard in mode 5.
               if(prefsOwner.hasPin()) {
                  SettingsCardBuilder onClear = new SettingsCardBuilder(panel, 5);
                  rows.add(ViewFactory.buildCategoryRowDefaults(panel.activity, "Apagar a senha", null, false, true, onClear, 12));
               }

               View[] views = (View[])rows.toArray(new View[0]);
               panel.addRow(layout, Arrays.copyOf(views, views.length));
               footer = "Esqueceu a senha? O suporte apaga pelo painel.";
            }

            SettingsPanel.addCaptionTo(panel, layout, footer);
            return Unit.INSTANCE;
         }
         case 9: {
            LinearLayout layout = (LinearLayout)value;
            Intrinsics.checkNotNullParameter(layout, "$this$cartao");
            SettingsPanel panel = this.screen;
            SettingsPanel.addCaptionTo(panel, layout, "Canais, filmes e séries se atualizam sozinhos. Entrou algo novo e ainda não apareceu? Atualize agora.");
            ButtonKind icon = ButtonKind.ATUALIZAR;
            SettingsCardBuilder onRefresh = new SettingsCardBuilder(panel, 11);
            panel.addRow(layout, ViewFactory.buildCategoryRow(panel.activity, "Atualizar agora", icon, true, true, onRefresh));
            return Unit.INSTANCE;
         }
         case 10: {
            SettingsPanel panel = this.screen;
            LinearLayout layout = (LinearLayout)value;
            Intrinsics.checkNotNullParameter(layout, "$this$cartao");
            SettingsPanel.addCaptionTo(panel, layout, AppConfig.getAppName().concat(" · versão 1.0.0 (1)"));
            // First eight characters of the device id, upper-cased; a shorter id is shown whole.
            String deviceId = StringsKt.take(ViewFactory.defaultInstance.getDeviceId(), 8).toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(deviceId, "toUpperCase(...)");
            // The suffix is added only when LayoutUtils.firebaseEnabled is set.
            SettingsPanel.addCaptionTo(panel, layout, "Aparelho: " + deviceId + (LayoutUtils.firebaseEnabled ? " · avisos na hora ligados" : emptyText));
            ArrayList rows = new ArrayList<>();
            rows.add(ViewFactory.buildCategoryRowDefaults(panel.activity, "Procurar atualização", ButtonKind.ATUALIZAR, false, true, new SettingsCardBuilder(panel, 1), 8));
            // The support row appears only when "suporte_whatsapp" has a value; mode 2 then calls
            // openSupport.
            if(AppConfig.getAppValue("suporte_whatsapp").length() > 0) {
               rows.add(ViewFactory.buildCategoryRowDefaults(panel.activity, "Falar com o suporte", ButtonKind.CONVERSA, false, true, new SettingsCardBuilder(panel, 2), 8));
            }

            View[] views = (View[])rows.toArray(new View[0]);
            panel.addRow(layout, Arrays.copyOf(views, views.length));
            return Unit.INSTANCE;
         }
         case 11: {
            Intrinsics.checkNotNullParameter((View)value, "it");
            FocusableScreen panel = this.screen;
            // Drops the stored catalog and the in-memory images, then posts a "conteudo" change
            // through SyncManager.notifyChanges to the main thread.
            CatalogRepository.clearCache(panel.activity);
            ImageCache.memoryCache.evictAll();
            SyncManager.notifyChanges(SetsKt.setOf("conteudo"));
            MainActivity activity = panel.activity;
            Intrinsics.checkNotNullParameter(activity, "ctx");
            Toast.makeText(activity, "Atualizando a lista…", Toast.LENGTH_LONG).show();
            return Unit.INSTANCE;
         }
         default: {
            // Any mode not listed, including 12, lands here.
            Intrinsics.checkNotNullParameter((View)value, "it");
            FocusableScreen panel = this.screen;
            MainActivity activity = panel.activity;
            // The "forcar" extra is set to true on the profile screen's intent, and finish()
            // closes the current activity.
            activity.startActivity(new Intent(activity, PerfilActivity.class).putExtra("forcar", true));
            activity.finish();
            return Unit.INSTANCE;
         }
      }
   }
}
