/*
 * Predicate over JSON items: returns true only when the item's tipo string equals type and its id
 * int equals id.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class MatchFilter implements Function1 {
    public final int kind;
    public final int id;
    public final String type;

    /**
     * Arguments come as (id, kind, type), which differs from the field order.
     */
    public MatchFilter(int id, int kind, String type) {
        this.kind = kind;
        this.type = type;
        this.id = id;
    }

    @Override
    public final Object invoke(Object it) {
        int kindValue = this.kind;
        JSONObject item = (JSONObject)it;
        boolean otherMatch = true;
        boolean match = true;
        switch(kindValue) {
            case 0:
                Intrinsics.checkNotNullParameter(item, "it");
                // Missing keys read as optString and optInt defaults instead of throwing, so an
                // incomplete item fails to match unless type and id equal those defaults.
                if(!Intrinsics.areEqual(item.optString("tipo"), this.type) || item.optInt("id") != this.id) {
                    match = false;
                }

                return Boolean.valueOf(match);
            // The other kind applies exactly the same test.
            default:
                Intrinsics.checkNotNullParameter(item, "it");
                if(!Intrinsics.areEqual(item.optString("tipo"), this.type) || item.optInt("id") != this.id) {
                    otherMatch = false;
                }

                return Boolean.valueOf(otherMatch);
        }
    }
}
