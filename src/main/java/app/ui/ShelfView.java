/*
 * Builds a titled shelf: a vertical layout with a header row on top and a horizontally scrolling
 * row of cards below it. Cards are appended to content through addItem, which keeps each card's
 * own size and puts 14dp of space after each one.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.LayoutUtils;

import app.parental.ParentalUtils;

import kotlin.jvm.functions.Function0;

/** Faixa horizontal rolável com título (estilo vitrine). */
public final class ShelfView extends LinearLayout {
  public final LinearLayout content;

  public ShelfView(Context ctx, String titulo, Function0 onMore) {
    super(ctx);
    setOrientation(VERTICAL);
    setClipChildren(false);
    setClipToPadding(false);

    // Cabeçalho: título + "Ver tudo".
    LinearLayout header = new LinearLayout(ctx);
    header.setOrientation(HORIZONTAL);
    header.setGravity(Gravity.CENTER_VERTICAL);
    TextView title = ViewFactory.createStyledText(ctx, titulo, 19f, ThemeManager.colorText, true, 0, 32);
    // Zero width with weight 1 lets the title take all the space that the optional "Ver tudo"
    // button leaves free.
    header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    // Without an onMore callback, the header shows only the title.
    if (onMore != null) {
      View more = ViewFactory.buildCategoryRowDefaults(ctx, "Ver tudo", ButtonKind.AVANCAR, false, true, new ForwardClickHandler(onMore, 4), 8);
      header.addView(more);
    }
    LayoutParams headerParams = LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    LayoutUtils.setMargins(headerParams, LayoutUtils.dp(ctx, ParentalUtils.edgePaddingDp(ctx)), 0, LayoutUtils.dp(ctx, ParentalUtils.edgePaddingDp(ctx)), 0);
    addView(header, headerParams);

    // Linha rolável com os cards.
    LinearLayout linha = new LinearLayout(ctx);
    linha.setOrientation(HORIZONTAL);
    linha.setClipChildren(false);
    linha.setClipToPadding(false);
    // The row gets the screen edge padding on both sides and 14dp above and below. With clipping
    // off in both the row and the scroll view, cards may draw into that padding.
    linha.setPadding(LayoutUtils.dp(ctx, ParentalUtils.edgePaddingDp(ctx)), LayoutUtils.dp(ctx, 14), LayoutUtils.dp(ctx, ParentalUtils.edgePaddingDp(ctx)), LayoutUtils.dp(ctx, 14));
    this.content = linha;
    HorizontalScrollView scroll = new HorizontalScrollView(ctx);
    scroll.setHorizontalScrollBarEnabled(false);
    scroll.setClipChildren(false);
    scroll.setClipToPadding(false);
    scroll.setFillViewport(false);
    scroll.addView(linha);
    addView(scroll, LayoutUtils.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  public static void addItem(ShelfView shelf, ViewGroup card) {
    ViewGroup.LayoutParams src = card.getLayoutParams();
    LinearLayout row = shelf.content;
    // A card without layout params is wrapped to its content. Otherwise its width and height are
    // copied onto new LinearLayout params, and any other fields of its old params are dropped.
    int width = src != null ? src.width : LayoutParams.WRAP_CONTENT;
    int height = src != null ? src.height : LayoutParams.WRAP_CONTENT;
    LayoutParams params = new LayoutParams(width, height);
    Context context = shelf.getContext();
    // Only a right margin is set, so the last card also ends with 14dp before the row's end
    // padding.
    LayoutUtils.setMargins(params, 0, 0, LayoutUtils.dp(context, 14), 0);
    row.addView(card, params);
  }

  public final LinearLayout getLinha() { return content; }
}
