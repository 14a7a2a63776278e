/*
 * Click handler whose action depends on the constructor used: (owner, format) sets kind 0 and
 * opens format as a URL from the owner's activity, while (format, owner) sets kind 1, saves format
 * as the live_fmt preference and rebuilds the owner's menu.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FormatOptionClick implements Function1 {
    public final int kind;
    public final SettingsPanel owner;
    public final String format;

    public FormatOptionClick(SettingsPanel owner, String format) {
        this.kind = 0;
        this.owner = owner;
        this.format = format;
    }

    public FormatOptionClick(String format, SettingsPanel owner) {
        this.kind = 1;
        this.format = format;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p) {
        int kindValue = this.kind;
        View view = (View)p;
        switch(kindValue) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "it");
                String value = this.format;
                ViewFactory.defaultInstance.openUrl(owner.activity, value);
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(view, "it");
                String selected = this.format;
                Intrinsics.checkNotNullParameter(selected, "v");
                SharedPreferences prefs = ViewFactory.prefs;
                if(prefs == null) {
                    // Throws when ViewFactory.prefs has not been set yet; the throw null after it
                    // is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("p");
                    throw null;
                } else {
                    (prefs.edit().putString("live_fmt", selected)).apply();
                    owner.buildMenu();
                    return Unit.INSTANCE;
                }
        }
    }
}
