/*
 * Builds the browsing screen for one content section: a category list (the CategoryList holder)
 * sits beside or above a panel with a title, an item count, a poster grid, an empty-state message
 * and a spinner. refresh asks the activity to load the section only while no catalog is cached,
 * handing it a CategoryBinder callback. showCategory then filters the cached catalog for one
 * category entry through ParentalUtils and rebinds the grid. A settings change to "conteudo" or
 * "sessao" drops the cache and reloads at once if this section is the screen shown.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import app.util.AppUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.parental.ParentalUtils;
import app.tasks.CategoryList;

import com.dalvolix.app.MainActivity;

import app.util.LayoutUtils;
import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class CategoryPanel extends FocusableScreen {
    public final LinearLayout rootView;
    public final String category;
    public final TextView titleView;
    public final TextView countView;
    public final GridView gridView;
    public final TextView emptyView;
    public final ProgressBar progressBar;
    /**
     * Null until a catalog is set; while null, refresh starts a load and showCategory does
     * nothing.
     */
    public CategoryData catalog;
    /**
     * Starts as an empty list and is replaced by the filtered result on each showCategory; its
     * size feeds the count text and the empty-state check.
     */
    public List items;
    /**
     * Last entry passed to showCategory; onReturn reads it to decide whether to re-filter.
     */
    public CategoryEntry selectedCategory;
    /**
     * True on TV devices; chooses the side-by-side layout and makes the category list, not the
     * grid, take initial focus.
     */
    public final boolean wideLayout;
    public final CategoryList contentHolder;

    public CategoryPanel(MainActivity activity, String category) {
        super(activity);
        this.category = category;
        this.wideLayout = ViewFactory.isTvDevice(activity);
        this.items = CollectionsKt.emptyList();
        // The list holder gets a binder with mode 1, while loads started by refresh and
        // onSettingsChanged pass mode 0.
        this.contentHolder = new CategoryList(activity, new CategoryBinder(this, 1));
        // Section "vod" is titled "Filmes"; any other section value falls back to "Séries".
        this.titleView = ViewFactory.createTextView(activity, category.equals("vod") ? "Filmes" : "Séries", 22.0F, ThemeManager.colorText, true, 1);
        this.countView = ViewFactory.createStyledText(activity, "", 13.0F, ThemeManager.colorTextMuted, false, 0, 48);
        this.gridView = AppUtils.createGrid(activity, activity.getCardWidth());
        TextView emptyView = ViewFactory.createStyledText(activity, "", 15.0F, ThemeManager.colorTextMuted, false, 0, 48);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        this.emptyView = emptyView;
        ProgressBar bar = new ProgressBar(activity);
        bar.setIndeterminate(true);
        Drawable indeterminateDrawable = bar.getIndeterminateDrawable();
        // The theme tint is applied only when the spinner actually has an indeterminate drawable.
        if (indeterminateDrawable != null) {
            indeterminateDrawable.setTint(ThemeManager.colorPrimary);
        }
        this.progressBar = bar;
        GridView grid = this.gridView;
        grid.setPadding(LayoutUtils.dp(activity, 8), LayoutUtils.dp(activity, 10), LayoutUtils.dp(activity, 8), LayoutUtils.dp(activity, 30));
        grid.setOnItemClickListener(new ItemClickListener(3, this));
        grid.setOnItemLongClickListener(new ItemLongClickListener(this, 1));
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(LayoutUtils.dp(activity, 8), 0, LayoutUtils.dp(activity, 8), 0);
        header.addView(this.titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        header.addView(this.countView);
        panel.addView(header, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup frame = new FrameLayout(activity);
        // Turning off clipping lets grid children draw outside the frame's bounds.
        frame.setClipChildren(false);
        frame.addView(this.gridView, LayoutUtils.frameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty message and the spinner are layered centred over the grid in the same frame,
        // so only visibility decides what shows.
        frame.addView(this.emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int barWidth = LayoutUtils.dp(activity, 40);
        int barHeight = LayoutUtils.dp(activity, 40);
        frame.addView(this.progressBar, new FrameLayout.LayoutParams(barWidth, barHeight, Gravity.CENTER));
        // Zero height with weight 1 makes the frame fill whatever height the header leaves.
        panel.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        ViewGroup sidebar = (ViewGroup) this.contentHolder.root;
        LinearLayout content;
        LinearLayout.LayoutParams panelParams;
        // Category list beside the grid in the wide layout, above it otherwise.
        if (this.wideLayout) {
            content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setPadding(LayoutUtils.dp(activity, 22), LayoutUtils.dp(activity, 24), LayoutUtils.dp(activity, 16), 0);
            // The category list is fixed at 240dp wide with a 12dp gap on its right; the panel
            // then takes all remaining width through weight 1.
            LinearLayout.LayoutParams lp = LayoutUtils.linearParams(LayoutUtils.dp(activity, 240), ViewGroup.LayoutParams.MATCH_PARENT);
            LayoutUtils.setMargins(lp, 0, 0, LayoutUtils.dp(activity, 12), 0);
            content.addView(sidebar, lp);
            panelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
        } else {
            content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            // In the narrow layout the list spans the full width at its natural height, and the
            // panel fills the remaining height with 6dp side margins.
            content.addView(sidebar, LayoutUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            panelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F);
            LayoutUtils.setMargins(panelParams, LayoutUtils.dp(activity, 6), 0, LayoutUtils.dp(activity, 6), 0);
        }
        content.addView(panel, panelParams);

        this.rootView = content;
    }

    @Override
    public final View getFocusTarget() {
        return this.rootView;
    }

    @Override
    public final void onReturn() {
        CategoryEntry current = this.selectedCategory;
        // Only the favourites entry "*fav" is shown again on return, re-filtering the cached
        // catalog; any other selection, or none, is left as it was.
        if (Objects.equals(current != null ? current.id : null, "*fav")) {
            CategoryEntry selected = this.selectedCategory;
            if (selected != null) {
                this.showCategory(selected);
                return;
            }
        }

    }

    @Override
    public final void onSettingsChanged(Set changedKeys) {
        // Any other changed key leaves the cached catalog alone.
        if (changedKeys.contains("conteudo") || changedKeys.contains("sessao")) {
            this.catalog = null;
            String screenName = this.activity.currentScreenName;
            // If another screen is showing, the catalog just stays null and the next refresh loads
            // it, passing false instead of true.
            if (Objects.equals(screenName, this.category)) {
                this.progressBar.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                this.activity.loadSection(this.category, true, new CategoryBinder(this, 0));
            }
        }

    }

    @Override
    public final void refresh() {
        // Loads at most while the cache is empty, so calling refresh again with a catalog present
        // keeps the current grid.
        if (this.catalog == null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.activity.loadSection(this.category, false, new CategoryBinder(this, 0));
        }

    }

    @Override
    public final void requestInitialFocus() {
        View target;
        // listView may be null, so focus is requested only when the chosen target exists.
        if (this.wideLayout) {
            target = contentHolder.listView;
        } else {
            target = this.gridView;
        }

        if (target != null) {
            target.requestFocus();
        }

    }

    public final void showCategory(CategoryEntry entry) {
        CategoryData loaded = this.catalog;
        // Nothing changes if no catalog is cached yet, not even selectedCategory.
        if (loaded != null) {
            CategoryData data = loaded;
            this.selectedCategory = entry;
            String section = this.category;
            this.items = ParentalUtils.filterChannels(data, section, entry);
            TextView title = this.titleView;
            String text;
            String name;
            // The "*" entry shows the section's own title; every other entry shows its name.
            if (Objects.equals(entry.id, "*")) {
                name = this.category;
                text = Objects.equals(name, "vod") ? "Filmes" : "Séries";
            } else {
                text = entry.name;
            }

            title.setText(text);
            TextView count = this.countView;
            // For example 12 items in "vod" give "12 filmes", and 12 items in any other section
            // give "12 séries".
            StringBuilder countText = new StringBuilder().append(this.items.size()).append(' ');
            name = this.category;
            text = Objects.equals(name, "vod") ? "filmes" : "séries";
            count.setText(countText.append(text).toString());
            // Gated when the adult password is anything but "livre" and ParentalUtils has not been
            // unlocked; with "livre" the cards are never gated.
            boolean gated = !AppConfig.getAdultPassword().equals("livre") && !ParentalUtils.unlocked;
            this.gridView.setAdapter(new ItemListAdapter(this.items, new PosterCardFactory(this, gated, data)));
            TextView empty = this.emptyView;
            // The favourites hint explains how to add a title, while other categories get a
            // generic empty message.
            CharSequence emptyText = Objects.equals(entry.id, "*fav") ? "Segure OK (ou o dedo) num título para pôr na Minha lista." : "Nada nesta categoria.";
            empty.setText(emptyText);
            // The message shows only when filtering left no items.
            int visibility = this.items.isEmpty() ? View.VISIBLE : View.GONE;
            empty.setVisibility(visibility);
            return;
        }
    }
}
