package app.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;

import app.util.LayoutUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Poster card: a rounded frame with the title placeholder, cover, rating badge and lock icon, with
 * the subtitle below it.
 */
public final class CourseCardView extends LinearLayout {
    public final int cardWidth;
    public final ImageView thumbnail;
    public final TextView title;
    public final TextView rating;
    public final ImageView lockIcon;
    public final TextView subtitle;

    public CourseCardView(Context context, int i) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "a");
        int width = LayoutUtils.dp(context, i);
        this.cardWidth = width;
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.thumbnail = imageView;
        ViewFactory helperInstance = ViewFactory.helperInstance;
        TextView titleView = ViewFactory.createTextView(context, "", 13.0f, ThemeManager.colorTextMuted, true, 4);
        titleView.setGravity(17);
        titleView.setPadding(LayoutUtils.dp(context, 8), 0, LayoutUtils.dp(context, 8), 0);
        this.title = titleView;
        this.rating = ViewFactory.buildNoteBadge(context, "");
        ImageView imageView2 = new ImageView(context);
        imageView2.setImageDrawable(new IconDrawable(ButtonKind.CADEADO, -1));
        int withAlpha = ThemeManager.withAlpha(0.6f, -16777216);
        imageView2.setBackground(ViewFactory.createRoundedDrawable(LayoutUtils.dp(context, 20), withAlpha, 0, 0));
        imageView2.setPadding(LayoutUtils.dp(context, 7), LayoutUtils.dp(context, 7), LayoutUtils.dp(context, 7), LayoutUtils.dp(context, 7));
        this.lockIcon = imageView2;
        int i3 = ThemeManager.colorTextMuted;
        TextView subtitleView = ViewFactory.createStyledText(context, "", 13.0f, i3, false, 1, 16);
        subtitleView.setPadding(LayoutUtils.dp(context, 2), LayoutUtils.dp(context, 8), LayoutUtils.dp(context, 2), 0);
        this.subtitle = subtitleView;
        setOrientation(1);
        float q2 = LayoutUtils.dp(context, ThemeManager.cardRadius);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackground(ViewFactory.createRoundedDrawable(q2, ThemeManager.colorSurface2, 0, 0));
        frameLayout.setForeground(helperInstance.createFocusDrawable(context, q2));
        // Lets the frame's focus foreground follow the card's focused and pressed state.
        frameLayout.setDuplicateParentStateEnabled(true);
        // The title is added before the image, so a loaded cover draws over the title text.
        frameLayout.addView(this.title, new FrameLayout.LayoutParams(-1, -1, 17));
        LayoutUtils.clipToRadius(imageView, q2);
        frameLayout.addView(imageView, LayoutUtils.frameParams(-1, -1));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 8388661);
        LayoutUtils.setMargins(layoutParams, 0, LayoutUtils.dp(context, 6), LayoutUtils.dp(context, 6), 0);
        frameLayout.addView(this.rating, layoutParams);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(LayoutUtils.dp(context, 34), LayoutUtils.dp(context, 34), 8388659);
        LayoutUtils.setMargins(layoutParams2, LayoutUtils.dp(context, 6), LayoutUtils.dp(context, 6), 0, 0);
        frameLayout.addView(this.lockIcon, layoutParams2);
        // The frame is 1.5 times as tall as it is wide. For example, a cardWidth of 120 gives a
        // height of 180.
        addView(frameLayout, LayoutUtils.linearParams(this.cardWidth, (int) (this.cardWidth * 1.5f)));
        addView(this.subtitle, LayoutUtils.linearParams(this.cardWidth, -2));
    }

    public final void bind(MediaItem mediaItem, boolean z) {
        Intrinsics.checkNotNullParameter(mediaItem, "i");
        TextView textView = this.title;
        String str = mediaItem.name;
        textView.setText(StringsKt.take(str, 40));
        // Made visible again on every bind, because the image callback may have hidden it for the
        // item this card showed before.
        textView.setVisibility(0);
        this.subtitle.setText(str);
        TextView textView2 = this.rating;
        String str2 = mediaItem.subtitle;
        textView2.setText("\u2605 " + str2);
        // The badge is hidden when the subtitle is empty or the item is live.
        textView2.setVisibility((str2.length() <= 0 || Intrinsics.areEqual(mediaItem.type, "live")) ? 8 : 0);
        this.lockIcon.setVisibility(z ? 0 : 8);
        ImageView imageView = this.thumbnail;
        imageView.setScaleType(Intrinsics.areEqual(mediaItem.type, "live") ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        int i = this.cardWidth;
        // Live items are fitted with side padding of an eighth of the width, for example 24 on a
        // 192-wide card. Other items crop edge to edge.
        imageView.setPadding(Intrinsics.areEqual(mediaItem.type, "live") ? i / 8 : 0, 0, Intrinsics.areEqual(mediaItem.type, "live") ? i / 8 : 0, 0);
        ExecutorService executorService = ImageCache.executor;
        boolean live = Intrinsics.areEqual(mediaItem.type, "live");
        // This callback hides the title once the load reports true.
        ClickHandler callback = new ClickHandler(0, this);
        String str3 = mediaItem.cover;
        ImageCache.load(i, imageView, callback, str3, live);
    }
}
