/*
 * Shows a splash screen with a title, a tinted spinner and an initially empty status line, all
 * centred on the themed background. It then starts SplashTask in the background with this
 * activity. The status line is a public field, so code holding the activity can update it.
 */
package com.dalvolix.app;

import static app.util.LayoutUtils.linearParams;
import static app.util.LayoutUtils.dp;

import app.ui.HttpHelper;
import app.ui.SplashTask;
import app.ui.BaseActivity;
import app.ui.ThemeManager;
import app.ui.ViewFactory;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Set;

public final class SplashActivity extends BaseActivity {
    /**
     * Captured when the instance is constructed, before onCreate runs.
     */
    public final long createdAt = System.currentTimeMillis();
    public TextView status;
    public static final int ZERO = 0;
    
@Override public final void onCreate(Bundle state) {
super.onCreate(state);
FrameLayout root = new FrameLayout(this);
root.setBackground(ThemeManager.buildBackground(this, true));
LinearLayout content = new LinearLayout(this);
content.setOrientation(LinearLayout.VERTICAL);
content.setGravity(Gravity.CENTER_HORIZONTAL);
// App Title
content.addView(createTitleView(64, 300), linearParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
// Spinner
ProgressBar spinner = new ProgressBar(this);
spinner.setIndeterminate(true);
if (spinner.getIndeterminateDrawable() != null)
spinner.getIndeterminateDrawable().setTint(ThemeManager.colorPrimary);
LinearLayout.LayoutParams lpSpinner = linearParams(dp(content, 34), dp(content, 34));
lpSpinner.topMargin = dp(content, 28);
content.addView(spinner, lpSpinner);
// Assigned in onCreate, so it is null until the activity is created.
status = ViewFactory.createStyledText(this, "", 14f, ThemeManager.colorTextMuted, false, 0, 48);
status.setGravity(Gravity.CENTER);
LinearLayout.LayoutParams lpStatus = linearParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
lpStatus.topMargin = dp(content, 14);
content.addView(status, lpStatus);
root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
setContentView(root);
status.setText("");
// SplashTask receives this activity and the value 0, and runs off the main thread.
HttpHelper.runInBackground(new SplashTask
(this, 
    0));
}

/**
 * The empty body means change sets delivered to this screen are ignored.
 */
@Override public final void accept(Set changed) {
}
}
