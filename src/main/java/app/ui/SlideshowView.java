/*
 * Shows a full-bleed slideshow with a text column, action buttons and progress bars over two
 * stacked, cross-fading background images. setSlides stores the list, rebuilds one bar per slide
 * when there are two or more, and shows slide 0. showSlide fills the texts and buttons, sets each
 * bar's state and starts the image load, which alternates between the two images. autoAdvance is
 * rescheduled whenever the view is attached or D-pad navigation switches slides, and removed on
 * detach. On TV, D-pad left/right past the edge buttons moves between slides.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolix.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.tasks.SlideTimerTask;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.parental.ParentalUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.util.LayoutUtils;

public final class SlideshowView extends FrameLayout {
    /**
     * Delay before the slide timer fires, also used as the fill duration of the current slide's
     * progress bar so both end together.
     */
    public static final long AUTO_ADVANCE_MS = 8000;

    public final MainActivity activity;
    public final ImageView[] images;
    /**
     * Index, 0 or 1, into images of the image shown by the latest load; loadImage flips it each
     * call.
     */
    public int activeImage;
    /**
     * Incremented by every loadImage call; the newest value identifies the load whose result still
     * counts.
     */
    public int loadCounter;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView descriptionView;
    public final LinearLayout actionRow;
    public final LinearLayout indicatorRow;
    /**
     * Fill views of the progress bars, one per slide in list order, empty when there are fewer
     * than two slides.
     */
    public final ArrayList progressViews;
    public final LinearLayout textBlock;
    public List slides;
    /**
     * Index of the slide currently shown, set only when showSlide finds a slide at the given
     * index.
     */
    public int position;
    public final SlideTimerTask autoAdvance;

    public SlideshowView(MainActivity activity) {
        super(activity);
        this.activity = activity;
        // Two images stacked in the frame; both start transparent and loadImage alternates between
        // them, handing the new and old one to the fade handler.
        this.images = new ImageView[2];
        this.progressViews = new ArrayList();
        this.slides = CollectionsKt.emptyList();
        this.autoAdvance = new SlideTimerTask(5, this);
        setClipChildren(activity.isTv());
        setClipToPadding(false);
        int i = 0;
        while (i < 2) {
            ImageView image = new ImageView(this.activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setAlpha(0.0f);
            addView(image, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.images[i] = image;
            i++;
        }
        if (this.activity.isTv()) {
            View horizontal = new View(this.activity);
            // Left-to-right scrim from 95% to 55% opaque background to transparent, behind the
            // text column that sits at the start edge.
            horizontal.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ThemeManager.withAlpha(0.95f, ThemeManager.colorBackground), ThemeManager.withAlpha(0.55f, ThemeManager.colorBackground), 0}));
            addView(horizontal, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            View bottom = new View(this.activity);
            bottom.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{ThemeManager.colorBackground, 0}));
            // Bottom gravity, so this 140 dp fade covers only the lower edge.
            addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(this.activity, 140), Gravity.BOTTOM));
        } else {
            View fade = new View(this.activity);
            int bg = ThemeManager.colorBackground;
            // Bottom-to-top fade kept fully opaque over its lower part before thinning to 12% and
            // transparent, so text at the bottom stays readable over the image.
            fade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{bg, bg, ThemeManager.withAlpha(0.12f, bg), 0}));
            addView(fade, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        LinearLayout column = new LinearLayout(this.activity);
        column.setOrientation(LinearLayout.VERTICAL);
        int startPadding = LayoutUtils.dp(this.activity, ParentalUtils.edgePaddingDp(this.activity));
        int endPadding;
        if (this.activity.isTv()) {
            // On TV the end padding is a fixed 24 dp instead of the edge padding, since the column
            // width is capped below.
            endPadding = LayoutUtils.dp(this.activity, 24);
        } else {
            endPadding = LayoutUtils.dp(this.activity, ParentalUtils.edgePaddingDp(this.activity));
        }
        column.setPadding(startPadding, 0, endPadding, LayoutUtils.dp(this.activity, 30));
        ViewFactory appUtils = ViewFactory.helperInstance;
        this.titleView = ViewFactory.createTextView(this.activity, "", 13.0f, ThemeManager.colorPrimary, true, 1);
        BaseActivity baseActivity = this.activity;
        float subtitleSize = (this.activity.isTv() ? 34.0f : 26.0f);
        TextView subtitle = ViewFactory.createTextView(baseActivity, "", subtitleSize, ThemeManager.colorText, true, 2);
        subtitle.setLineSpacing(0.0f, 1.02f);
        this.subtitleView = subtitle;
        // Description is created for all devices but showSlide makes it visible only on TV.
        descriptionView = ViewFactory.createStyledText(this.activity, "", 15.0f, ThemeManager.withAlpha(0.82f, ThemeManager.colorText), false, 3, 16);
        LinearLayout block = new LinearLayout(this.activity);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setClipChildren(false);
        this.textBlock = block;
        this.actionRow = new LinearLayout(this.activity);
        this.indicatorRow = new LinearLayout(this.activity);
        LinearLayout buttons = this.actionRow;
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setClipChildren(false);
        LinearLayout dots = this.indicatorRow;
        dots.setOrientation(LinearLayout.HORIZONTAL);
        this.textBlock.addView(this.titleView);
        LinearLayout.LayoutParams subtitleLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(subtitleLp, 0, LayoutUtils.dp(this.activity, 8), 0, 0);
        this.textBlock.addView(this.subtitleView, subtitleLp);
        LinearLayout.LayoutParams descriptionLp = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(descriptionLp, 0, LayoutUtils.dp(this.activity, 10), 0, 0);
        this.textBlock.addView(descriptionView, descriptionLp);
        LinearLayout.LayoutParams buttonsLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(buttonsLp, 0, LayoutUtils.dp(this.activity, 18), 0, 0);
        this.textBlock.addView(buttons, buttonsLp);
        column.addView(this.textBlock, LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams dotsLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutUtils.setMargins(dotsLp, 0, LayoutUtils.dp(this.activity, 16), 0, 0);
        column.addView(dots, dotsLp);
        int width;
        if (this.activity.isTv()) {
            // Caps the TV column at 600 dp or 62% of the screen width, whichever is smaller; with
            // a 1000 px display the 62% share is 620 px, used unless 600 dp comes to fewer pixels.
            width = Math.min(LayoutUtils.dp(this.activity, 600), (int) ((double) this.activity.getResources().getDisplayMetrics().widthPixels * 0.62d));
        } else {
            width = LayoutParams.MATCH_PARENT;
        }
        // Adds the column last so it draws above the images and gradients, anchored to the bottom
        // start corner.
        addView(column, new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    public final void setSlides(List list) {
        this.slides = list;
        this.position = 0;
        // An empty list hides the whole view and skips showSlide, so texts, buttons and image keep
        // their earlier state.
        setVisibility(list.isEmpty() ? GONE : VISIBLE);
        this.indicatorRow.removeAllViews();
        this.progressViews.clear();
        // A single slide gets no progress bars, so progressViews stays empty and showSlide
        // animates nothing.
        if (list.size() > 1) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Slide slide = (Slide) it.next();
                MainActivity mainActivity = this.activity;
                View fill = new View(mainActivity);
                fill.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(mainActivity, 2), ThemeManager.colorPrimary, 0, 0));
                // Pivot at the left edge with scale 0 lets the fill grow from left to right inside
                // its 26 by 4 dp track.
                fill.setPivotX(0.0f);
                fill.setScaleX(0.0f);
                FrameLayout track = new FrameLayout(mainActivity);
                track.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(mainActivity, 2), ThemeManager.withAlpha(0.25f, ThemeManager.colorText), 0, 0));
                track.addView(fill, LayoutUtils.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                this.progressViews.add(fill);
                LinearLayout.LayoutParams trackLp = LayoutUtils.linearParams(LayoutUtils.dp(mainActivity, 26), LayoutUtils.dp(mainActivity, 4));
                LayoutUtils.setMargins(trackLp, 0, 0, LayoutUtils.dp(mainActivity, 6), 0);
                this.indicatorRow.addView(track, trackLp);
            }
        }
        if (!list.isEmpty()) {
            showSlide(0);
        }
    }

    public final void showSlide(int index) {
        // An index outside the list yields null and the call does nothing, leaving position
        // unchanged.
        Slide item = (Slide) CollectionsKt.getOrNull(this.slides, index);
        if (item != null) {
            // Read before the buttons are removed below, because removing the focused button drops
            // focus from the row.
            boolean buttonsHadFocus = this.actionRow.hasFocus();
            this.position = index;
            this.titleView.setText(item.label);
            // It becomes VISIBLE below only when the slide has actions.
            int actionsVisibility = GONE;
            // Empty label or title hides its view so no blank line takes space in the column.
            this.titleView.setVisibility(item.label.length() == 0 ? GONE : VISIBLE);
            this.subtitleView.setText(item.title);
            this.subtitleView.setVisibility(item.title.length() == 0 ? GONE : VISIBLE);
            this.descriptionView.setText(item.description);
            TextView textView = this.descriptionView;
            int visibility = (!this.activity.isTv() || item.description.length() <= 0) ? GONE : VISIBLE;
            textView.setVisibility(visibility);
            this.actionRow.removeAllViews();
            LinearLayout buttonRow = this.actionRow;
            List<Triple> actions = item.actions;
            int buttonIndex = 0;
            // Each action is a Triple of button text, ButtonKind and the click callback, wrapped
            // in a ForwardClickHandler; the first button is built with the flag set.
            for (Object action : actions) {
                int nextIndex = buttonIndex + 1;
                // buttonIndex turns negative only if the count overflows int.
                if (buttonIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                Triple menuEntry = (Triple) action;
                LinearLayout button = ViewFactory.buildCategoryRowDefaults(this.activity, (String) menuEntry.getFirst(), (ButtonKind) menuEntry.getSecond(), buttonIndex == 0, false, new ForwardClickHandler((Function0) menuEntry.getThird(), 3), 16);
                LinearLayout.LayoutParams buttonLp = LayoutUtils.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutUtils.setMargins(buttonLp, 0, 0, LayoutUtils.dp(this.activity, 12), 0);
                buttonRow.addView(button, buttonLp);
                buttonIndex = nextIndex;
            }
            LinearLayout actionRow = this.actionRow;
            if (!actions.isEmpty()) {
                actionsVisibility = VISIBLE;
            }
            actionRow.setVisibility(actionsVisibility);
            // Focus returns to the first new button only if the old buttons had it, keeping D-pad
            // users inside the row across slide changes.
            if (buttonsHadFocus && this.actionRow.getChildCount() > 0) {
                this.actionRow.getChildAt(0).requestFocus();
            }
            if (!this.activity.isTv()) {
                LinearLayout block = this.textBlock;
                // Cancelling first restarts the fade and 14 dp slide-up from the start on quick
                // slide changes; it runs only off TV.
                block.animate().cancel();
                block.setAlpha(0.0f);
                block.setTranslationY((float) LayoutUtils.dp(this.activity, 14));
                block.animate().alpha(1.0f).translationY(0.0f).setDuration(380).start();
            }
            // Bars before the current slide are full, the current one fills over the auto-advance delay.
            ArrayList<Object> bars = this.progressViews;
            int size = bars.size();
            // For index 2 of 4 slides: bars 0 and 1 are set full, bar 2 resets to empty and
            // animates to full over 8000 ms, bar 3 stays empty.
            for (int i = 0; i < size; i++) {
                Object entry = bars.get(i);
                View bar = (View) entry;
                bar.animate().cancel();
                if (i < index) {
                    bar.setScaleX(1.0f);
                } else {
                    bar.setScaleX(0.0f);
                    if (i <= index && this.slides.size() > 1) {
                        bar.animate().scaleX(1.0f).setDuration(AUTO_ADVANCE_MS).setInterpolator(new LinearInterpolator()).start();
                    }
                }
            }
            // Starts the background load for this slide, superseding any load still running.
            loadImage(item.imageUrl);
            Function2 slideListener = item.listener;
            if (slideListener != null) {
                // The optional per-slide listener receives the slide and an updater bound to this
                // view and the slide's index.
                slideListener.invoke(item, new TextImageUpdater(this, index, item));
            }
        }
    }

    /**
     * Toggles activeImage so the new picture loads into the hidden image while the current one
     * stays visible until the fade handler swaps them.
     */
    public final void loadImage(String url) {
        // The ticket lets the callback ignore results of loads that were superseded.
        int ticket = this.loadCounter + 1;
        this.loadCounter = ticket;
        ImageView oldImg = this.images[this.activeImage];
        this.activeImage = 1 - this.activeImage;
        ImageView newImg = this.images[this.activeImage];
        ExecutorService executor = ImageCache.executor;
        // Requests at most 1600 px wide; a 1920 px screen asks for 1600, a 1080 px screen for
        // 1080.
        int widthPx = Math.min(this.activity.getResources().getDisplayMetrics().widthPixels, 1600);
        ImageFadeHandler imageFadeHandler = new ImageFadeHandler(ticket, this, newImg, oldImg);
        ImageCache.loadImage(newImg, url, widthPx, imageFadeHandler, 8);
    }

    /**
     * Only key-down events with more than one slide and focus inside the action row are examined;
     * everything else goes to normal dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent e) {
        // Moving right past the last button or left past the first one switches slides.
        if (e.getAction() != KeyEvent.ACTION_DOWN || this.slides.size() <= 1 || !this.actionRow.hasFocus()) {
            return super.dispatchKeyEvent(e);
        }
        View focused = this.actionRow.getFocusedChild();
        // Position of the focused button in the row, or -1 when no child reports focus.
        int childIndex = focused == null ? -1 : this.actionRow.indexOfChild(focused);
        // DPAD_RIGHT from the last button moves to the next slide, wrapping from the last slide
        // to the first (position 4 of 5 goes to 0).
        if (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && childIndex == this.actionRow.getChildCount() - 1) {
            showSlide((this.position + 1) % this.slides.size());
            // The new slide's bar fills from the start, so its timer starts over with it.
            HttpHelper.removeCallback(this.autoAdvance);
            HttpHelper.postDelayed(AUTO_ADVANCE_MS, this.autoAdvance);
            View child = this.actionRow.getChildAt(0);
            if (child != null) {
                child.requestFocus();
            }
            return true;
        } else if (!(e.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && childIndex == 0 && this.position > 0)) {
            return super.dispatchKeyEvent(e);
        } else {
            // Same restart of the timer and focus on the first button as the right branch, then
            // the event is consumed.
            showSlide(this.position - 1);
            HttpHelper.removeCallback(this.autoAdvance);
            HttpHelper.postDelayed(AUTO_ADVANCE_MS, this.autoAdvance);
            View child2 = this.actionRow.getChildAt(0);
            if (child2 != null) {
                child2.requestFocus();
            }
            return true;
        }
    }

    /**
     * Returns the list set by setSlides, which is an empty list until then.
     */
    public final List<Slide> getSlides() {
        return slides;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        HttpHelper httpHelper = HttpHelper.INSTANCE;
        // Removing before posting keeps a single pending autoAdvance when the view is attached
        // again.
        HttpHelper.removeCallback(this.autoAdvance);
        HttpHelper.postDelayed(AUTO_ADVANCE_MS, this.autoAdvance);
    }

    @Override
    public final void onDetachedFromWindow() {
        HttpHelper httpHelper = HttpHelper.INSTANCE;
        // Removed before detaching so the timer does not fire for a view that is no longer on
        // screen.
        HttpHelper.removeCallback(this.autoAdvance);
        super.onDetachedFromWindow();
    }
}
