/*
 * On focus gain scales the view to the given factor over 140 ms and lifts it 8 dp in translationZ;
 * on loss it returns to scale 1 and zero, then passes the focus flag to the optional callback.
 */
package app.ui;

import android.view.View;

import app.util.LayoutUtils;

import kotlin.jvm.functions.Function1;

// Aumenta a escala e eleva a view enquanto ela tem o foco
public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final float scale;
    public final Function1 callback;

public FocusScaleListener(float scale, Function1 callback) {
        this.scale = scale; this.callback = callback;} @Override public final void onFocusChange(View v, boolean hasFocus) {float target = hasFocus ? scale : 1f;
        v.animate().scaleX(target).scaleY(target).setDuration(140L).start();
        v.setTranslationZ(hasFocus ? LayoutUtils.dp(v, 8) : 0f);
        Function1 cb = callback; if (cb != null) cb.invoke(hasFocus);}
            }
