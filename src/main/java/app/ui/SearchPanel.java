/*
 * Builds a search screen over the live, vod and series catalogs held in memory. Each text change
 * goes to SearchWatcher, which reschedules the debouncer task. When filter runs, it normalizes the
 * query, splits it into words and keeps items whose normalized name contains every word, up to 120
 * per catalog, then shows them in the grid. refresh asks MainActivity to load any catalog not yet
 * in memory, because filter only searches catalogs that are already loaded.
 */
package app.ui;

import app.util.AppUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.parental.ParentalUtils;

import app.tasks.TaskRunner;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.dalvolix.app.MainActivity;

import app.util.LayoutUtils;

import kotlin.text.StringsKt;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchPanel extends FocusableScreen {
    public final GridView grid;
    public final TextView emptyText;
    public final TaskRunner debouncer;
    public final EditText searchField;
    public final LinearLayout root;
    /**
     * The latest match list. It is reset to empty whenever the query is shorter than 2 characters.
     */
    public List results;

    public SearchPanel(MainActivity mainActivity) {
        super(mainActivity);
        this.results = CollectionsKt.emptyList();
        ViewFactory viewFactory = ViewFactory.helperInstance;
        EditText searchField = ViewFactory.createEditTextDefaults(mainActivity, "Buscar canais, filmes e séries", false, 12);
        this.searchField = searchField;
        GridView gridView = AppUtils.createGrid(mainActivity, mainActivity.getCardWidth());
        this.grid = gridView;
        TextView emptyText = ViewFactory.createStyledText(mainActivity, "Digite pelo menos 2 letras.", 15.0f, ThemeManager.colorTextMuted, false, 0, 48);
        emptyText.setGravity(Gravity.CENTER);
        this.emptyText = emptyText;
        // SearchWatcher removes and posts this task on every edit.
        this.debouncer = new TaskRunner(12, this);
        LinearLayout verticalColumn = new LinearLayout(mainActivity);
        verticalColumn.setOrientation(LinearLayout.VERTICAL);
        // Side padding comes from edgePaddingDp, so the column lines up with the screen's edge
        // spacing; the top padding is a fixed 24 dp.
        int dp = LayoutUtils.dp(mainActivity, ParentalUtils.edgePaddingDp(mainActivity));
        verticalColumn.setPadding(dp, LayoutUtils.dp(mainActivity, 24), dp, 0);
        LinearLayout searchRow = new LinearLayout(mainActivity);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);
        ImageView searchIcon = new ImageView(mainActivity);
        searchIcon.setImageDrawable(new IconDrawable(ButtonKind.BUSCA, ThemeManager.colorTextMuted));
        LinearLayout.LayoutParams iconParams = LayoutUtils.linearParams(LayoutUtils.dp(mainActivity, 26), LayoutUtils.dp(mainActivity, 26));
        LayoutUtils.setMargins(iconParams, 0, 0, LayoutUtils.dp(mainActivity, 12), 0);
        searchRow.addView(searchIcon, iconParams);
        // Zero width with weight 1 lets the field take all the width left after the icon and its
        // 12 dp margin.
        searchRow.addView(searchField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        verticalColumn.addView(searchRow, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout gridFrame = new FrameLayout(mainActivity);
        // Lets the grid's children draw outside the frame's bounds.
        gridFrame.setClipChildren(false);
        gridFrame.addView(gridView, LayoutUtils.frameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty text is layered over the grid, centered, so it can be shown in place of
        // results without changing the layout.
        gridFrame.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Zero height with weight 1 makes the results area fill the height left below the search
        // row.
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        LayoutUtils.setMargins(gridParams, 0, LayoutUtils.dp(mainActivity, 12), 0, 0);
        verticalColumn.addView(gridFrame, gridParams);
        this.root = verticalColumn;
        gridView.setPadding(LayoutUtils.dp(mainActivity, 4), LayoutUtils.dp(mainActivity, 10), LayoutUtils.dp(mainActivity, 4), LayoutUtils.dp(mainActivity, 30));
        gridView.setOnItemClickListener(new EpisodeOrResultClickListener(this, mainActivity, 1));
        searchField.addTextChangedListener(new SearchWatcher(this));
        searchField.setOnEditorActionListener(new EditorActionHandler(2, this));
    }

    /**
     * Lowercases with Locale.ROOT, decomposes to NFD and strips combining marks, so accents do not
     * affect matching. For example, "Ação" becomes "acao".
     */
    public static String normalize(String text) {
        String lowerCase = text.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String decomposed = Normalizer.normalize(lowerCase, Normalizer.Form.NFD);
        Intrinsics.checkNotNullExpressionValue(decomposed, "normalize(...)");
        Pattern marks = Pattern.compile("\\p{M}+");
        Intrinsics.checkNotNullExpressionValue(marks, "compile(...)");
        String withoutMarks = marks.matcher(decomposed).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(withoutMarks, "replaceAll(...)");
        return withoutMarks;
    }

    public final void filter() {
        Iterable words;
        // The text is trimmed before normalizing, and the length is measured afterwards. For
        // example, "  a " becomes "a", whose length of 1 shows the prompt.
        String query = normalize(StringsKt.trim(this.searchField.getText().toString()).toString());
        int length = query.length();
        TextView textView = this.emptyText;
        if (length < 2) {
            this.results = CollectionsKt.emptyList();
            this.grid.setAdapter(null);
            textView.setText("Digite pelo menos 2 letras.");
            textView.setVisibility(View.VISIBLE);
            return;
        }
        // Splits on runs of whitespace. For example, "tom  jerry" gives "tom" and "jerry"; any
        // empty pieces are dropped below.
        Pattern compile = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Matcher matcher = compile.matcher(query);
        if (matcher.find()) {
            ArrayList pieces = new ArrayList(10);
            int start = 0;
            do {
                pieces.add(query.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            pieces.add(query.subSequence(start, query.length()).toString());
            words = pieces;
        } else {
            words = ParentalUtils.listOf(query.toString());
        }
        ArrayList terms = new ArrayList();
        Iterator wordIterator = words.iterator();
        while (wordIterator.hasNext()) {
            Object word = wordIterator.next();
            if (((String) word).length() > 0) {
                terms.add(word);
            }
        }
        ArrayList matches = new ArrayList();
        // Catalogs are searched in this order, so live matches come before vod, then series.
        Iterator<String> typeIterator = CollectionsKt.listOf(new String[]{"live", "vod", "series"}).iterator();
        while (typeIterator.hasNext()) {
            CategoryData catalog = CatalogRepository.memoryCatalog(typeIterator.next());
            // A catalog not yet in memory is skipped without a message, so early searches can miss
            // its items.
            if (catalog == null) {
                continue;
            } else {
                int count = 0;
                items:
                for (MediaItem item : (List<MediaItem>) catalog.items) {
                    AppConfig appConfig = AppConfig.INSTANCE;
                    // Adult items are hidden unless the adult password is "livre" or parental
                    // control is unlocked.
                    if (!AppConfig.getAdultPassword().equals("livre") && !ParentalUtils.unlocked && catalog.isAdult(item)) {
                        continue;
                    }
                    String normalizedName = normalize(item.name);
                    if (!terms.isEmpty()) {
                        Iterator termIterator = terms.iterator();
                        while (termIterator.hasNext()) {
                            // Every term must appear somewhere in the name, in any order. For
                            // example, "jerry tom" matches "Tom and Jerry". The first missing term
                            // moves on to the next item. With no terms, every item matches.
                            if (!StringsKt.contains(normalizedName, (CharSequence) termIterator.next(), false)) {
                                continue items;
                            }
                        }
                    }
                    matches.add(item);
                    count++;
                    // The count is per catalog, so up to 360 items can be returned in total.
                    if (count >= 120) {
                        break;
                    }
                }
            }
        }
        this.results = matches;
        GridView gridView = this.grid;
        gridView.setAdapter(new ItemListAdapter(matches, new ListItemFactory(3, this)));
        // The text is always set but shown only when there are no matches. It quotes the raw field
        // text, not the normalized query.
        textView.setText("Nada encontrado para \"" + this.searchField.getText() + "\".");
        textView.setVisibility(matches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final View getFocusTarget() {
        return this.root;
    }

    @Override
    public final void refresh() {
        // Only catalogs missing from memory are requested, through loadSection with force false
        // and a ClickHandler(2) callback on this panel.
        Iterator<String> it = CollectionsKt.listOf(new String[]{"live", "vod", "series"}).iterator();
        while (it.hasNext()) {
            String tipo = it.next();
            if (CatalogRepository.memoryCatalog(tipo) == null) {
                ClickHandler clickHandler = new ClickHandler(2, this);
                MainActivity mainActivity = this.activity;
                mainActivity.loadSection(tipo, false, clickHandler);
            }
        }
    }

    @Override
    public final void requestInitialFocus() {
        // Puts focus in the search field, so typing can start at once when the screen opens.
        this.searchField.requestFocus();
    }
}
