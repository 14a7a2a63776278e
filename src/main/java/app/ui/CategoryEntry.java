package app.ui;

public final class CategoryEntry
{
    public final String id;
    public final String name;
    public final boolean adult;
    public final int count;

    /**
     * The count comes first in the constructor, unlike the field order.
     */
    public CategoryEntry(int count, String id, String name, boolean adult)
    {
        this.id = id;
        this.name = name;
        this.adult = adult;
        this.count = count;
    }
}
