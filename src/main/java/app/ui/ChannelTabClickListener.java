package app.ui;

import android.view.View;

import com.dalvolix.app.PerfilActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

// Marca a cor escolhida e redesenha o fundo de cada opção
public final class ChannelTabClickListener implements View.OnClickListener {
    public final Ref.ObjectRef selected;
    public final String color;
    public final ArrayList views;
    public final PerfilActivity activity;
    public final List colors;

    public ChannelTabClickListener(Ref.ObjectRef g2, String str, ArrayList arrayList, PerfilActivity perfilActivity, List list) {
        selected = g2; color = str; views = arrayList; activity = perfilActivity; colors = list;
    }

 @Override
    public final void onClick(View view) {
    // The choice is stored before the redraw, so every option is compared against the new color.
    selected.element = color;
    int i1 = 0;
    for (Object obj : views) {
        int i3 = i1 + 1;
        if (i1 < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
        }
        View view2 = (View) obj;
        // colors must have at least as many entries as views. Each view gets its own color and a
        // flag from comparing it with the selection.
        view2.setBackground(activity.buildColorBackground((String) colors.get(i1), StringsKt.equals((String) colors.get(i1), (String) selected.element, false)));
        i1 = i3;}}}
