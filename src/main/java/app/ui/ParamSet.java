/*
 * Holds an immutable set of an int value, a required base string, an optional label and an enabled
 * flag. Only base is checked for null on construction.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ParamSet {
    public final boolean enabled;
    public final String base;
    public final String label;
    public final int value;

    public ParamSet(int value, String base, String label, boolean enabled) {
        Intrinsics.checkNotNullParameter(base, "base");
        this.enabled = enabled;
        this.base = base;
        this.label = label;
        this.value = value;
    }
}
