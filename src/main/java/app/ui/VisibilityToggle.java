/*
 * Shows or hides a TextView from a boolean passed as the callback argument.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Every mode behaves the same way: true sets the view GONE, and false sets it VISIBLE.
 */
public final class VisibilityToggle implements Function1 {

	public final int mode;
	public final TextView view;


	public VisibilityToggle(TextView view, int mode) {
        this.mode = mode;
		this.view = view;
	}

	@Override
	public final Object invoke(Object value) {
        int currentMode = mode;
        // value must be a non-null Boolean; the cast throws ClassCastException for other types and
        // unboxing throws NullPointerException for null.
        boolean hidden = (Boolean) value;
        int visibility;
		switch (currentMode) {
            case 0:
                // GONE rather than INVISIBLE, so a hidden view also gives up its layout space;
                // e.g. true takes it out of the layout and false brings it back.
                visibility = hidden ? View.GONE : View.VISIBLE;
		        view.setVisibility(visibility);
		        return Unit.INSTANCE;
            case 1:
                visibility = hidden ? View.GONE : View.VISIBLE;
		        view.setVisibility(visibility);
		        return Unit.INSTANCE;
			case 2:
                visibility = hidden ? View.GONE : View.VISIBLE;
		        view.setVisibility(visibility);
		        return Unit.INSTANCE;
            case 3:
                visibility = hidden ? View.GONE : View.VISIBLE;
		        view.setVisibility(visibility);
		        return Unit.INSTANCE;
			default:
                visibility = hidden ? View.GONE : View.VISIBLE;
		        view.setVisibility(visibility);
		        return Unit.INSTANCE;
        }
		
	}
	
}
