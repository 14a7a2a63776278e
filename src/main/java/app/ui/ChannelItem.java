package app.ui;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelItem {
    public final String title;
    public final String label;
    public final String description;
    public final String imageUrl;
    public final List actions;
    public final Function2 listener;

    public ChannelItem(String str, String str2, String str3, String str4, List list, Function2 callback) {
        // Only imagem goes through checkNotNullParameter. The other fields are stored exactly as given.
        Intrinsics.checkNotNullParameter(str4, "imagem");
        this.title = str;
        this.label = str2;
        this.description = str3;
        this.imageUrl = str4;
        this.actions = list;
        this.listener = callback;
    }
}
