/*
 * Builds a vertical poster card: a rounded frame at a 2:3 width-to-height ratio, followed by a
 * subtitle under it. The frame holds a centered title, the thumbnail above it, a rating badge at
 * the top end and a lock icon at the top start. The constructor builds the view tree once. bind
 * fills the card for one MediaItem and starts an image load through ImageCache, with a
 * ClickHandler variant 0 callback that hides the title once the image has loaded. Cards can be
 * rebound, because bind resets text, visibility, scale type and padding each time.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;

import app.util.LayoutUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PosterCardView extends LinearLayout {
    public final int cardWidth;
    public final ImageView thumbnail;
    public final TextView title;
    public final TextView rating;
    public final ImageView lockIcon;
    public final TextView subtitle;

    public PosterCardView(Context context, int widthDp) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "a");
        // The width is converted from dp to pixels once. It is reused for the frame, the subtitle
        // width and the padding of live items.
        int width = LayoutUtils.dp(context, widthDp);
        this.cardWidth = width;
        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.thumbnail = thumb;
        ViewFactory helperInstance = ViewFactory.helperInstance;
        TextView titleView = ViewFactory.createTextView(context, "", 13.0f, ThemeManager.colorTextMuted, true, 4);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(LayoutUtils.dp(context, 8), 0, LayoutUtils.dp(context, 8), 0);
        this.title = titleView;
        this.rating = ViewFactory.buildNoteBadge(context, "");
        ImageView lock = new ImageView(context);
        lock.setImageDrawable(new IconDrawable(ButtonKind.CADEADO, -1));
        // The lock's backdrop is the color -16777216 passed through ThemeManager.withAlpha with
        // 0.6f. It is drawn with a 20 dp corner radius, and the icon is padded 7 dp on every side.
        int lockBackground = ThemeManager.withAlpha(0.6f, -16777216);
        lock.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(context, 20), lockBackground, 0, 0));
        lock.setPadding(LayoutUtils.dp(context, 7), LayoutUtils.dp(context, 7), LayoutUtils.dp(context, 7), LayoutUtils.dp(context, 7));
        this.lockIcon = lock;
        int mutedColor = ThemeManager.colorTextMuted;
        TextView subtitleView = ViewFactory.createStyledText(context, "", 13.0f, mutedColor, false, 1, 16);
        subtitleView.setPadding(LayoutUtils.dp(context, 2), LayoutUtils.dp(context, 8), LayoutUtils.dp(context, 2), 0);
        this.subtitle = subtitleView;
        setOrientation(LinearLayout.VERTICAL);
        float radius = LayoutUtils.dp(context, ThemeManager.cardRadius);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackground(ViewFactory.createRoundedDrawable(radius, ThemeManager.colorSurface2, 0, 0));
        frameLayout.setForeground(helperInstance.createFocusDrawable(context, radius));
        // Taking the parent's drawable state lets the frame's focus foreground react when the card
        // itself is focused or pressed.
        frameLayout.setDuplicateParentStateEnabled(true);
        // The title is added before the thumbnail, so the thumbnail covers it. The title shows
        // through only while the thumbnail has no image.
        frameLayout.addView(this.title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Clipping the thumbnail to the frame's radius keeps the image inside the rounded corners.
        LayoutUtils.clipToRadius(thumb, radius);
        frameLayout.addView(thumb, LayoutUtils.frameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        LayoutUtils.setMargins(layoutParams, 0, LayoutUtils.dp(context, 6), LayoutUtils.dp(context, 6), 0);
        frameLayout.addView(this.rating, layoutParams);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(LayoutUtils.dp(context, 34), LayoutUtils.dp(context, 34), Gravity.TOP | Gravity.START);
        LayoutUtils.setMargins(layoutParams2, LayoutUtils.dp(context, 6), LayoutUtils.dp(context, 6), 0, 0);
        frameLayout.addView(this.lockIcon, layoutParams2);
        // The frame is cardWidth wide and 1.5 times cardWidth tall. For a 100 px card that is 100
        // by 150 px.
        addView(frameLayout, LayoutUtils.linearParams(this.cardWidth, (int) (this.cardWidth * 1.5f)));
        addView(this.subtitle, LayoutUtils.linearParams(this.cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void bind(MediaItem mediaItem, boolean locked) {
        Intrinsics.checkNotNullParameter(mediaItem, "i");
        TextView titleView = this.title;
        String name = mediaItem.name;
        // The centered title is cut to 40 characters while the subtitle gets the full name. The
        // title is made visible again because a previous bind's load may have hidden it.
        titleView.setText(StringsKt.take(name, 40));
        titleView.setVisibility(View.VISIBLE);
        this.subtitle.setText(name);
        TextView ratingView = this.rating;
        String rating = mediaItem.rating;
        ratingView.setText("\u2605 " + rating);
        // The badge is hidden for an empty rating, and for live items even when they carry a
        // rating.
        ratingView.setVisibility((rating.length() <= 0 || Intrinsics.areEqual(mediaItem.type, "live")) ? View.GONE : View.VISIBLE);
        this.lockIcon.setVisibility(locked ? View.VISIBLE : View.GONE);
        ImageView thumb = this.thumbnail;
        // Live items are fitted rather than cropped. They also get horizontal padding of one
        // eighth of the card width on each side. For a 160 px card that is 20 px per side, leaving
        // 120 px for the image.
        thumb.setScaleType(Intrinsics.areEqual(mediaItem.type, "live") ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        int width = this.cardWidth;
        thumb.setPadding(Intrinsics.areEqual(mediaItem.type, "live") ? width / 8 : 0, 0, Intrinsics.areEqual(mediaItem.type, "live") ? width / 8 : 0, 0);
        ExecutorService executorService = ImageCache.executor;
        boolean live = Intrinsics.areEqual(mediaItem.type, "live");
        ClickHandler callback = new ClickHandler(0, this);
        String cover = mediaItem.cover;
        // ClickHandler variant 0 receives true when the image loads and then hides the title. The
        // card width and the live flag are also passed to the loader.
        ImageCache.load(width, thumb, callback, cover, live);
    }
}
