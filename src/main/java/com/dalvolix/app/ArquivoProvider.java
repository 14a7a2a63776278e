/*
 * Serves files from the app's cache subfolder "atualizacao" to other apps through content URIs.
 * Only openFile returns data: it turns the URI's last path segment into a file name and opens that
 * file read-only. getType reports one fixed MIME type. Query, insert, delete and update do nothing
 * and return null or 0.
 */
package com.dalvolix.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileNotFoundException;

public final class ArquivoProvider extends ContentProvider {

    @Override
    public boolean onCreate() { return true; }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Context ctx = getContext();
        if (ctx == null) return null;

        // Usa o nome do arquivo apenas para montar o caminho local permitido.
        String nome = uri.getLastPathSegment();
        if (nome == null) return null;
        // Strips every "/" so the segment is joined to the folder as a single name, and a name
        // that doesn't exist there returns null rather than throwing.
        nome = StringsKt.replace(nome, "/", "", false);

        File arquivo = new File(new File(ctx.getCacheDir(), "atualizacao"), nome);
        if (!arquivo.exists()) return null;

        return ParcelFileDescriptor.open(arquivo, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    /**
     * Every URI reports the Android package archive type, whatever file it names, so the receiver
     * treats the result as an installable APK.
     */
    @Override public String getType(Uri uri) { return "application/vnd.android.package-archive"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
