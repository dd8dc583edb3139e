/*
 * A content provider registered under the media authority that keeps inserted rows in a list and
 * answers every query with all of them, newest first, whatever the selection.
 */
package com.zalrerio.madcat;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media library as a phone with legacy storage has it: rows added by path, answered
 * newest first. Robolectric's own media provider refuses rows given by path.
 */
public class DeviceMediaStore extends ContentProvider {

    /**
     * Rows in insertion order; a row's id is its position counted from 1.
     */
    final List<ContentValues> rows = new ArrayList<>();

    static DeviceMediaStore install() {
        // Registers this provider under MediaStore.AUTHORITY, so media queries from the app reach
        // it.
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The id is the new list size, so the first row gets 1 and the second 2.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = new Object[projection.length];
            for (int j = 0; j < projection.length; j++) {
                row[j] = rows.get(i).get(projection[j]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
