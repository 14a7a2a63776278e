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

/**
 * Two unrelated actions share this class. Type 0, from the first constructor, swaps the
 * placeholder views for the poster image and its label. Type 1, from the second constructor, opens
 * DetalheActivity and reuses the fields to carry strings and an id.
 */
public final class PosterLoadAction implements Function0 {
    public final int type;
    public final KeyEvent.Callback titleView;
    public final Object thumbView;
    public final Object imageUrl;
    public final Object streamUrl;
    public final int widthDp;
    public final String nome;

    public PosterLoadAction(ImageView titleView, LinearLayout thumbView, ImageView imageUrl, TextView streamUrl, int widthDp, String nome) {
        this.type = 0;
        this.titleView = titleView;
        this.thumbView = thumbView;
        this.imageUrl = imageUrl;
        this.streamUrl = streamUrl;
        this.widthDp = widthDp;
        this.nome = nome;
    }

    @Override // Function0
    public final Object invoke() {
        Unit res = Unit.INSTANCE;
        switch (type) {
            case 0:
                ((ImageView) titleView).setVisibility(View.GONE);
                ((LinearLayout) thumbView).setVisibility(View.GONE);
                ImageView iv1 = (ImageView) imageUrl;
                iv1.setVisibility(View.VISIBLE);
                TextView tv1 = (TextView) streamUrl;
                tv1.setVisibility(View.VISIBLE);
                // Horizontal padding is 14% of the width and vertical padding is half of that,
                // both truncated to int. For example, widthDp 200 gives 28 left and right and 14
                // top and bottom.
                int pad1 = (int) (widthDp * 0.14f);
                iv1.setPadding(pad1, pad1 / 2, pad1, pad1 / 2);
                ExecutorService executorService = ImageCache.executor;
                ImageCache.load(widthDp, iv1, new VisibilityToggle(tv1, 2), nome, true);
                break;
            default:
                int flags = MainActivity.DEFAULT_FLAGS;
                Context ctx = (MainActivity) titleView;
                // In this mode the field named widthDp holds the id and nome holds the tipo.
                ctx.startActivity(new Intent(ctx, DetalheActivity.class).putExtra("tipo", nome).putExtra("id", widthDp).putExtra("nome", (String) imageUrl).putExtra("capa", (String) thumbView).putExtra("ext", (String) streamUrl));
                break;
        }
        return res;
    }

    public PosterLoadAction(MainActivity titleView, String nome, int widthDp, String imageUrl, String thumbView, String streamUrl) {
        this.type = 1;
        this.titleView = titleView;
        this.nome = nome;
        this.widthDp = widthDp;
        this.imageUrl = imageUrl;
        this.thumbView = thumbView;
        this.streamUrl = streamUrl;
    }
}
