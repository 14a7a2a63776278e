package app.ui;

import android.support.v4.media.session.SessionUtils;
import android.view.View;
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

/**
 * Searches the in-memory live, vod and series catalogs after a typing pause, keeping at most 120
 * matches per catalog.
 */
public final class SearchPanel extends FocusableScreen {
    public final GridView grid;
    public final TextView emptyText;
    public final TaskRunner debouncer;
    public final EditText searchField;
    public final LinearLayout root;
    public List results;

    public SearchPanel(MainActivity mainActivity) {
        super(mainActivity);
        // Starts as an empty list, never null.
        this.results = CollectionsKt.emptyList();
        ViewFactory viewFactory = ViewFactory.helperInstance;
        EditText createEditTextDefaults = ViewFactory.createEditTextDefaults(mainActivity, "Buscar canais, filmes e séries", false, 12);
        this.searchField = createEditTextDefaults;
        GridView gridView = SessionUtils.createGrid(mainActivity, mainActivity.getCardWidth());
        this.grid = gridView;
        TextView createStyledText = ViewFactory.createStyledText(mainActivity, "Digite pelo menos 2 letras.", 15.0f, ThemeManager.colorTextMuted, false, 0, 48);
        createStyledText.setGravity(17);
        this.emptyText = createStyledText;
        this.debouncer = new TaskRunner(12, this);
        LinearLayout verticalColumn = new LinearLayout(mainActivity);
        verticalColumn.setOrientation(1);
        int i = MainActivity.DEFAULT_FLAGS;
        int dp = LayoutUtils.dp(mainActivity, ParentalUtils.getDeviceClass(mainActivity));
        verticalColumn.setPadding(dp, LayoutUtils.dp(mainActivity, 24), dp, 0);
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        ImageView imageView = new ImageView(mainActivity);
        imageView.setImageDrawable(new IconDrawable(ButtonKind.BUSCA, ThemeManager.colorTextMuted));
        LinearLayout.LayoutParams layoutParams = LayoutUtils.linearParams(LayoutUtils.dp(mainActivity, 26), LayoutUtils.dp(mainActivity, 26));
        LayoutUtils.setMargins(layoutParams, 0, 0, LayoutUtils.dp(mainActivity, 12), 0);
        linearLayout.addView(imageView, layoutParams);
        linearLayout.addView(createEditTextDefaults, new LinearLayout.LayoutParams(0, -2, 1.0f));
        verticalColumn.addView(linearLayout, LayoutUtils.linearParams(-1, -2));
        FrameLayout frameLayout = new FrameLayout(mainActivity);
        // Lets grid children draw past the frame's edges.
        frameLayout.setClipChildren(false);
        frameLayout.addView(gridView, LayoutUtils.frameParams(-1, -1));
        frameLayout.addView(createStyledText, new FrameLayout.LayoutParams(-1, -2, 17));
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        LayoutUtils.setMargins(gridParams, 0, LayoutUtils.dp(mainActivity, 12), 0, 0);
        verticalColumn.addView(frameLayout, gridParams);
        this.root = verticalColumn;
        gridView.setPadding(LayoutUtils.dp(mainActivity, 4), LayoutUtils.dp(mainActivity, 10), LayoutUtils.dp(mainActivity, 4), LayoutUtils.dp(mainActivity, 30));
        gridView.setOnItemClickListener(new ItemClickListener2(this, mainActivity, 1));
        createEditTextDefaults.addTextChangedListener(new SearchWatcher(this));
        createEditTextDefaults.setOnEditorActionListener(new EditorActionHandler(2, this));
    }

    /**
     * Builds a case- and accent-insensitive form for matching. It lowercases in Locale.ROOT,
     * decomposes with NFD and strips combining marks, so "Ação" becomes "acao".
     */
    public static String normalize(String str) {
        String lowerCase = str.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String normalize = Normalizer.normalize(lowerCase, Normalizer.Form.NFD);
        Intrinsics.checkNotNullExpressionValue(normalize, "normalize(...)");
        Pattern compile = Pattern.compile("\\p{M}+");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        String replaceAll = compile.matcher(normalize).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        return replaceAll;
    }

    public final void filter() {
        Iterable arrayList;
        // Queries under 2 characters after trimming and normalizing clear the grid and show the
        // hint.
        String query = normalize(StringsKt.trim((CharSequence) this.searchField.getText().toString()).toString());
        int length = query.length();
        TextView textView = this.emptyText;
        if (length < 2) {
            this.results = CollectionsKt.emptyList();
            this.grid.setAdapter(null);
            textView.setText("Digite pelo menos 2 letras.");
            textView.setVisibility(0);
            return;
        }
        // Splits on runs of whitespace. Empty pieces are dropped below, so every kept word is
        // non-empty.
        Pattern compile = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Matcher matcher = compile.matcher(query);
        if (matcher.find()) {
            ArrayList arrayList2 = new ArrayList(10);
            int i = 0;
            do {
                arrayList2.add(query.subSequence(i, matcher.start()).toString());
                i = matcher.end();
            } while (matcher.find());
            arrayList2.add(query.subSequence(i, query.length()).toString());
            arrayList = arrayList2;
        } else {
            arrayList = ParentalUtils.listOf(query.toString());
        }
        ArrayList arrayList3 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((String) next).length() > 0) {
                arrayList3.add(next);
            }
        }
        ArrayList arrayList4 = new ArrayList();
        // Catalogs not yet in memory are skipped here. refresh() requests them.
        Iterator<String> it2 = ((List<String>) CollectionsKt.listOf(new String[]{"live", "vod", "series"})).iterator();
        while (it2.hasNext()) {
            CategoryData memoryCatalog = CatalogRepository.memoryCatalog(it2.next());
            if (memoryCatalog == null) {
                continue;
            } else {
                int i2 = 0;
                items:
                for (MediaItem mediaItem : (List<MediaItem>) memoryCatalog.entries) {
                    AppConfig appConfig = AppConfig.INSTANCE;
                    // Unless the adult password is "livre" or ParentalUtils.unlocked is set, items
                    // the catalog contains are left out.
                    if (!AppConfig.getAdultPassword().equals("livre") && !ParentalUtils.unlocked && memoryCatalog.contains(mediaItem)) {
                        continue;
                    }
                    String normalizedName = normalize(mediaItem.name);
                    // Every word must occur in the normalized name, in any order. For example,
                    // "fil acao" matches "Filme de Ação".
                    if (!arrayList3.isEmpty()) {
                        Iterator it3 = arrayList3.iterator();
                        while (it3.hasNext()) {
                            if (!StringsKt.contains((CharSequence) normalizedName, (CharSequence) it3.next(), false)) {
                                continue items;
                            }
                        }
                    }
                    arrayList4.add(mediaItem);
                    i2++;
                    // The limit is per catalog, so there are at most 360 results in total.
                    if (i2 >= 120) {
                        break;
                    }
                }
            }
        }
        this.results = arrayList4;
        GridView gridView = this.grid;
        gridView.setAdapter(new ItemListAdapter(arrayList4, new ListItemFactory(3, this)));
        textView.setText("Nada encontrado para \"" + this.searchField.getText() + "\".");
        // The message is always set but shown only when nothing matched.
        textView.setVisibility(arrayList4.isEmpty() ? 0 : 8);
    }

    @Override
    public final View getFocusTarget() {
        return this.root;
    }

    @Override
    public final void refresh() {
        Iterator<String> it = ((List<String>) CollectionsKt.listOf(new String[]{"live", "vod", "series"})).iterator();
        while (it.hasNext()) {
            String str = it.next();
            // Only missing catalogs are loaded. Ones already in memory are not refetched.
            if (CatalogRepository.memoryCatalog(str) == null) {
                ClickHandler clickHandler = new ClickHandler(2, this);
                MainActivity mainActivity = this.activity;
                int i = MainActivity.DEFAULT_FLAGS;
                mainActivity.loadSection(str, false, clickHandler);
            }
        }
    }

    @Override
    public final void requestInitialFocus() {
        this.searchField.requestFocus();
    }
}
