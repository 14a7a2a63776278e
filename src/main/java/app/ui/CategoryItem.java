package app.ui;

/**
 * One catalog category. adult is set when the name matches the adult pattern.
 */
public final class CategoryItem {
    public final String id;
    public final String name;
    public final boolean adult;

    public CategoryItem(String id, String name, boolean adult) {
        this.id = id;
        this.name = name;
        this.adult = adult;
    }
}
