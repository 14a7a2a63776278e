/*
 * Two kinds of action share one class, and the constructor used sets type. Type 0 replaces a
 * placeholder icon and panel with the poster image and its label, pads the poster from widthDp,
 * and starts the image load through ImageCache. Type 1 starts DetalheActivity. The fields are
 * reused with different meanings for each type, so a reader must check which constructor set them.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolix.app.DetalheActivity;
import com.dalvolix.app.MainActivity;

import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PosterLoadAction implements Function0 {
    public final int type;
    /**
     * These fields change meaning with type. For type 0 they hold the placeholder icon, the
     * placeholder panel, the poster view, the label and the poster url in nome. For type 1 they
     * hold the activity, tipo in nome, id in widthDp, and the name, cover and extension strings.
     */
    public final KeyEvent.Callback titleView;
    public final Object thumbView;
    public final Object imageUrl;
    public final Object streamUrl;
    public final int widthDp;
    public final String nome;

    public PosterLoadAction(ImageView placeholderIcon, LinearLayout placeholder, ImageView posterView, TextView labelView, int widthDp, String posterUrl) {
        this.type = 0;
        this.titleView = placeholderIcon;
        this.thumbView = placeholder;
        this.imageUrl = posterView;
        this.streamUrl = labelView;
        this.widthDp = widthDp;
        this.nome = posterUrl;
    }

    @Override // Function0
    public final Object invoke() {
        Unit res = Unit.INSTANCE;
        switch (type) {
            case 0:
                ((ImageView) titleView).setVisibility(View.GONE);
                ((LinearLayout) thumbView).setVisibility(View.GONE);
                ImageView posterView = (ImageView) imageUrl;
                posterView.setVisibility(View.VISIBLE);
                TextView labelView = (TextView) streamUrl;
                labelView.setVisibility(View.VISIBLE);
                // Horizontal padding is 14% of widthDp truncated to an int, and vertical padding
                // is half of that. For example, widthDp 150 gives 21 on the sides and 10 above and
                // below, because 21/2 uses integer division.
                int padding = (int) (widthDp * 0.14f);
                posterView.setPadding(padding, padding / 2, padding, padding / 2);
                ExecutorService executorService = ImageCache.executor;
                ImageCache.load(widthDp, posterView, new VisibilityToggle(labelView, 2), nome, true);
                break;
            default:
                Context ctx = (MainActivity) titleView;
                // Maps the reused fields back to extras: nome to "tipo", widthDp to "id", imageUrl
                // to "nome", thumbView to "capa" and streamUrl to "ext".
                ctx.startActivity(new Intent(ctx, DetalheActivity.class).putExtra("tipo", nome).putExtra("id", widthDp).putExtra("nome", (String) imageUrl).putExtra("capa", (String) thumbView).putExtra("ext", (String) streamUrl));
                break;
        }
        return res;
    }

    /**
     * This constructor sets type 1. The fields get the detail-screen values instead of views, so
     * it must not be mixed with the type 0 path.
     */
    public PosterLoadAction(MainActivity activity, String tipo, int id, String nome, String capa, String ext) {
        this.type = 1;
        this.titleView = activity;
        this.nome = tipo;
        this.widthDp = id;
        this.imageUrl = nome;
        this.thumbView = capa;
        this.streamUrl = ext;
    }
}
