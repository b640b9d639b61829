/*
 * Serves the Tasks and Characters SQLite tables through content URIs, with both a writable
 * authority and a ".readonly" authority mapped to the same four match codes. Each of query,
 * insert, update and delete matches the URI to a code, picks the table and, for a URI ending in an
 * id, limits the statement to that row with an _id condition. Writes notify the content resolver,
 * and query cursors register for notification on their URI, so open cursors learn about later
 * changes. dbHelper is created in onCreate, which Android calls before any other method here.
 */
package com.gardato.rpgtodo.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import unnamed.DatabaseHelper;

public class DataProvider extends ContentProvider {
    /**
     * Built once for all instances in the static block below; a URI it does not recognise returns
     * NO_MATCH, which reaches the default branch of each switch and throws
     * IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;
    private static final int TASKS = 1;
    private static final int TASK_ID = 2;
    private static final int CHARACTERS = 3;
    private static final int CHARACTER_ID = 4;
    /**
     * Set only in onCreate; every query and write opens its database through this helper.
     */
    private DatabaseHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.gardato.rpgtodo", "tasks", TASKS);
        uriMatcher.addURI("com.gardato.rpgtodo", "tasks/#", TASK_ID);
        uriMatcher.addURI("com.gardato.rpgtodo", "characters", CHARACTERS);
        uriMatcher.addURI("com.gardato.rpgtodo", "characters/#", CHARACTER_ID);

        // The read-only authority reuses the same codes, so this class treats both the same;
        // ReadOnlyDataProvider is what refuses the writes.
        uriMatcher.addURI("com.gardato.rpgtodo.readonly", "tasks", TASKS);
        uriMatcher.addURI("com.gardato.rpgtodo.readonly", "tasks/#", TASK_ID);
        uriMatcher.addURI("com.gardato.rpgtodo.readonly", "characters", CHARACTERS);
        uriMatcher.addURI("com.gardato.rpgtodo.readonly", "characters/#", CHARACTER_ID);
    }

    public DataProvider() {
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new DatabaseHelper(this, getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs return a "dir" MIME type and single-row URIs an "item" type, one pair
        // per table.
        switch (uriMatcher.match(uri)) {
            case TASKS:
                return "vnd.android.cursor.dir/vnd.com.rpgtodo.task";
            case TASK_ID:
                return "vnd.android.cursor.item/vnd.com.rpgtodo.task";
            case CHARACTERS:
                return "vnd.android.cursor.dir/vnd.com.rpgtodo.character";
            case CHARACTER_ID:
                return "vnd.android.cursor.item/vnd.com.rpgtodo.character";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // setStrict exists only from Ice Cream Sandwich (API 14) on, so older devices build the
        // query without strict mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            qb.setStrict(true);
        }
        switch (uriMatcher.match(uri)) {

            case TASKS:
                qb.setTables("Tasks");
                break;

            case TASK_ID:
                qb.setTables("Tasks");
                // The id is safe to inline because the "#" match guarantees digits; for tasks/7
                // this adds "_id=7", which the builder combines with any caller selection using
                // AND.
                qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
                break;

            case CHARACTERS:
                qb.setTables("Characters");
                break;

            case CHARACTER_ID:
                qb.setTables("Characters");
                qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // groupBy and having are passed as null, so rows come back ungrouped.
        Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches this URI together with its descendants, so a change notified on
        // tasks/12 also reaches a cursor opened on tasks.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        // Only collection URIs are accepted; an id URI such as tasks/7 falls to the default branch
        // and throws.
        switch (uriMatcher.match(uri)) {

            case TASKS:
                // "Title" is the null-column hack: when values is empty, SQLite still needs one
                // column to insert, so Title is written as NULL.
                rowId = db.insert("Tasks", "Title", values);
                break;

            case CHARACTERS:
                rowId = db.insert("Characters", "Name", values);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If the insert succeeded, the rowId exists. Return a content URI pointing to the new row.
        if (rowId >= 0) {
            // db.insert returns -1 on failure; on success the new id is appended, so row 12
            // inserted through .../tasks gives .../tasks/12.
            Uri _uri = ContentUris.withAppendedId(uri, rowId);
            // Notifying the new row's URI also reaches observers registered on the collection URI.
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }

        // Reached only when rowId is negative, so a failed insert never returns a URI.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {

            case TASKS:
                // update all Task rows that match the selection criteria
                count = db.update("Tasks", values, selection, selectionArgs);
                break;

            case TASK_ID:
                // update all Task rows that match the specific id in the selection criteria
                String id       = uri.getLastPathSegment();
                String selectId = "_id" + "=" + id;
                // The parentheses keep an OR inside the caller's selection from escaping the id
                // filter, e.g. "done=1 OR x=2" becomes "_id=7 AND (done=1 OR x=2)". selectionArgs
                // still line up, because the id is inlined rather than passed as a "?" argument.
                String select   = TextUtils.isEmpty(selection) ? selectId : selectId + " AND (" + selection + ")";
                count = db.update("Tasks", values, select, selectionArgs);
                break;

            case CHARACTERS:
                // update all Character rows that match the selection criteria
                count = db.update("Characters", values, selection, selectionArgs);
                break;

            case CHARACTER_ID:
                // update all Character rows that match the specific id in the selection criteria
                String cId     = uri.getLastPathSegment();
                String selectId_   = "_id" + "=" + cId;
                String select_   = TextUtils.isEmpty(selection) ? selectId_ : selectId_ + " AND (" + selection + ")";
                count = db.update("Characters", values, select_, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The notification goes out for the request URI whatever count is, including 0 when no row
        // matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {

            case TASKS:
                // delete all Task rows that match the selection criteria
                count = db.delete("Tasks", selection, selectionArgs);
                break;

            case TASK_ID:
                // delete all Task rows that match the specific id and selection criteria
                String id       = uri.getLastPathSegment();
                String selectId = "_id" + "=" + id;
                String select   = TextUtils.isEmpty(selection) ? selectId : selectId + " AND (" + selection + ")";
                // Built the same way as in update, so deleting through tasks/7 with a selection
                // can only remove row 7, and only if that row also matches.
                count = db.delete("Tasks", select, selectionArgs);
                break;

            case CHARACTERS:
                // delete all Character rows that match the selection criteria
                count = db.delete("Characters", selection, selectionArgs);
                break;

            case CHARACTER_ID:
                // delete all Character rows that match the specific id and selection criteria
                String cId     = uri.getLastPathSegment();
                String selectId_   = "_id" + "=" + cId;
                String select_   = TextUtils.isEmpty(selection) ? selectId_ : selectId_ + " AND (" + selection + ")";
                count = db.delete("Characters", select_, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Sent after every delete, even one that removed no rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
