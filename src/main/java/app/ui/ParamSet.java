package app.ui;

public final class ParamSet {
    public final boolean enabled;
    public final String base;
    public final String label;
    public final int value;

    /**
     * Argument order differs from the fields: the int value comes first and the flag comes last.
     */
    public ParamSet(int i, String base, String str2, boolean z) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(base, "base");
        this.enabled = z;
        this.base = base;
        this.label = str2;
        this.value = i;
    }
}
