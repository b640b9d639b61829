/*
 * Answers queries and getType exactly like DataProvider, but insert, update and delete each throw
 * UnsupportedOperationException before any database work.
 */
package com.gardato.rpgtodo.data;

import android.content.ContentValues;
import android.net.Uri;

public class ReadOnlyDataProvider extends DataProvider {

    public ReadOnlyDataProvider() {
        super();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Because it throws first, no row changes and no change notification is sent.
        throw new UnsupportedOperationException("Read-only access");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only access");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only access");
    }
}
