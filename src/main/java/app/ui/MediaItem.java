/*
 * Value holder for one catalog entry, with every field set once in the constructor. The full
 * constructor rejects null in the checked String arguments through Kotlin's parameter checks, so
 * those fields are never null.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable item. The short constructor fills rating, extension and tmdbId with "" and added with 0.
 */
public final class MediaItem {
    public final String type;
    /**
     * ChannelView code compares this id with its playing channel id to find the current channel.
     */
    public final int id;
    public final String name;
    public final String cover;
    public final String category;

    public final String rating;
    public final String extension;
    /**
     * SortComparator kinds 2, 4 and 5 order by this value descending, so the short constructor's 0
     * sorts after any positive value.
     */
    public final long added;
    /**
     * SortComparator kinds 7 and up treat 0 or less as Integer.MAX_VALUE, so unnumbered items sort
     * after numbered ones.
     */
    public final int number;
    public final String epgId;
    public final String tmdbId;

    public MediaItem(String type, int id, String name, String cover, String category, int number, String epgId) {
        this(type, id, name, cover, category, "", "", 0L, number, epgId, "");
    }

    /**
     * rating and extension are the only String arguments not passed through the checks below.
     */
    public MediaItem(String tipo, int id, String nome, String capa, String cat, String rating, String extension, long added, int number, String epgId, String tmdb) {
        Intrinsics.checkNotNullParameter(tipo, "tipo");
        Intrinsics.checkNotNullParameter(nome, "nome");
        Intrinsics.checkNotNullParameter(capa, "capa");
        Intrinsics.checkNotNullParameter(cat, "cat");
        Intrinsics.checkNotNullParameter(epgId, "epgId");
        Intrinsics.checkNotNullParameter(tmdb, "tmdb");
        this.type = tipo;
        this.id = id;
        this.name = nome;

        this.cover = capa;
        this.category = cat;
        this.rating = rating;
        this.extension = extension;
        this.added = added;
        this.number = number;
        this.epgId = epgId;
        this.tmdbId = tmdb;
    }
}
