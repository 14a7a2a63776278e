/*
 * Holds the data of one slide: title, label, description, image URL, a list of actions and a
 * two-argument listener. All of them are final and set only by the constructor, which stores its
 * callback argument as listener.
 */
package app.ui;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class Slide {
    public final String title;
    public final String label;
    public final String description;
    public final String imageUrl;
    public final List actions;
    public final Function2 listener;

    public Slide(String title, String label, String description, String imageUrl, List actions, Function2 callback) {
        // Only imagem goes through checkNotNullParameter. The other fields are stored exactly as given.
        Intrinsics.checkNotNullParameter(imageUrl, "imagem");
        this.title = title;
        this.label = label;
        this.description = description;
        this.imageUrl = imageUrl;
        this.actions = actions;
        this.listener = callback;
    }
}
