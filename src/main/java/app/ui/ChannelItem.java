package app.ui;

import java.util.List;

public final class ChannelItem {
    public final String id;
    public final String name;
    public final String description;
    public final String imageUrl;
    public final List items;
    public final d2.c_2 updater;

    public ChannelItem(String str, String str2, String str3, String str4, List list, d2.c_2 callback) {
        // Only imagem goes through e2.b_2.e. The other fields are stored exactly as given.
        e2.b_2.e(str4, "imagem");
        this.id = str;
        this.name = str2;
        this.description = str3;
        this.imageUrl = str4;
        this.items = list;
        this.updater = callback;
    }
}
