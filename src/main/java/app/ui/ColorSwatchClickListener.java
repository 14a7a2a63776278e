/*
 * Handles a tap on one color swatch by storing that swatch's color in the holder, then walking
 * every swatch view and rebuilding its background with PerfilActivity.buildColorBackground,
 * marking as selected the one whose color matches the stored choice.
 */
package app.ui;

import android.view.View;

import com.dalvolix.app.PerfilActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

// Marca a cor escolhida e redesenha o fundo de cada opção
public final class ColorSwatchClickListener implements View.OnClickListener {
    public final Ref.ObjectRef selected;
    public final String color;
    public final ArrayList views;
    public final PerfilActivity activity;
    public final List colors;

    public ColorSwatchClickListener(Ref.ObjectRef selected, String color, ArrayList views, PerfilActivity activity, List colors) {
        this.selected = selected; this.color = color; this.views = views; this.activity = activity; this.colors = colors;
    }

 @Override
    public final void onClick(View view) {
    selected.element = color;
    int index = 0;
    // views and colors are paired by position, so colors needs at least as many entries as views;
    // index only turns negative after int overflow, which the check turns into an exception.
    for (Object item : views) {
        int next = index + 1;
        if (index < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
        }
        View option = (View) item;
        option.setBackground(activity.buildColorBackground((String) colors.get(index), StringsKt.equals((String) colors.get(index), (String) selected.element, false)));
        index = next;}}}
