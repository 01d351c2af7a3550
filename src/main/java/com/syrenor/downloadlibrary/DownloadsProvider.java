/*
 * Content provider that keeps downloads in one SQLite table and matches three URI shapes under the
 * authority of DownloadContract's content URI: the whole table, one row by id, and a row's
 * headers. Row URIs are served by putting an id test in front of the caller's selection and the id
 * in front of its arguments. Deletes remove each matching row's file before the rows, and openFile
 * opens a row's file read-only for viewers. Inserts, updates and deletes that change rows announce
 * it on the table URI.
 */
package com.syrenor.downloadlibrary;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The downloads table behind DownloadContract's URIs: the table, a row, and a row's request
 * headers (none are stored, so that cursor is empty). Every change is announced on the table URI.
 */
public class DownloadsProvider extends ContentProvider {
    private static final String TABLE = "downloads";
    /**
     * Match codes for the three URI shapes registered in onCreate; URIs that match none give
     * NO_MATCH and fall to the default branches.
     */
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD_ID = 2;
    private static final int DOWNLOAD_HEADERS = 3;

    private UriMatcher matcher;
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The authority is taken from the contract's URI, so the matcher accepts exactly the URIs
        // the contract hands out.
        String authority = DownloadContract.Downloads.getContentUri(context).getAuthority();
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "my_downloads", DOWNLOADS);
        matcher.addURI(authority, "my_downloads/#", DOWNLOAD_ID);
        matcher.addURI(authority, "my_downloads/#/headers", DOWNLOAD_HEADERS);
        // Version 1 with an empty onUpgrade, so raising the version would leave the existing table
        // unchanged.
        helper = new SQLiteOpenHelper(context, "syrenor_downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column defaults give a fresh row status 190, total_bytes -1, current_bytes 0,
                // and allowed_network_types -1 with roaming allowed.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, no_integrity INTEGER DEFAULT 0,"
                        + " hint TEXT, _data TEXT, mimetype TEXT, destination INTEGER DEFAULT 0,"
                        + " visibility INTEGER DEFAULT 0, control INTEGER DEFAULT 0, status INTEGER DEFAULT 190,"
                        + " numfailed INTEGER DEFAULT 0, method INTEGER DEFAULT 0, lastmod INTEGER DEFAULT 0,"
                        + " notificationextras TEXT, cookiedata TEXT, useragent TEXT, referer TEXT,"
                        + " total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, etag TEXT,"
                        + " uid INTEGER DEFAULT 0, scanned INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                        + " mediaprovider_uri TEXT, is_public_api INTEGER DEFAULT 0,"
                        + " allowed_network_types INTEGER DEFAULT -1, allow_roaming INTEGER DEFAULT 1,"
                        + " title TEXT, description TEXT, bypass_recommended_size_limit INTEGER DEFAULT 0,"
                        + " threads_msg TEXT DEFAULT '', is_support_range INTEGER DEFAULT 0,"
                        + " errorMsg TEXT, uri_location TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case DOWNLOADS:
                return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
            case DOWNLOAD_ID:
                return helper.getReadableDatabase().query(TABLE, projection, rowSelection(selection),
                        rowArgs(uri, selectionArgs), null, null, sortOrder);
            case DOWNLOAD_HEADERS:
                // Projection, selection and arguments are ignored here; callers always get the two
                // fixed columns and no rows.
                return new MatrixCursor(new String[]{"header", "value"});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only a single row has a type, its mimetype column; the table URI, the headers URI and an
        // id with no row give null.
        if (matcher.match(uri) != DOWNLOAD_ID) {
            return null;
        }
        Cursor cursor = query(uri, new String[]{"mimetype"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != DOWNLOADS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no change is
        // announced.
        if (id == -1) {
            return null;
        }
        notifyChange();
        // The new row's URI is built on the contract URI, so it has the form the DOWNLOAD_ID match
        // accepts.
        return ContentUris.withAppendedId(DownloadContract.Downloads.getContentUri(getContext()), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        switch (matcher.match(uri)) {
            case DOWNLOADS:
                count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
                break;
            case DOWNLOAD_ID:
                count = helper.getWritableDatabase().update(TABLE, values, rowSelection(selection), rowArgs(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A zero count, such as a row selection that matched nothing, sends no change notice.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Deletes the rows together with their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (matcher.match(uri)) {
            case DOWNLOADS:
                break;
            case DOWNLOAD_ID:
                selection = rowSelection(selection);
                selectionArgs = rowArgs(uri, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Paths are read before the rows are deleted, because afterwards the _data values are
        // gone. File deletion results are not checked, so a missing file does not stop the row
        // delete.
        Cursor cursor = db.query(TABLE, new String[]{"_data"}, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    new File(path).delete();
                }
            }
        } finally {
            cursor.close();
        }
        int count = db.delete(TABLE, selection, selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Opens a row's file for reading, for the viewer the open action starts.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only row URIs have a file; the requested mode is not consulted and the file is always
        // opened read-only.
        if (matcher.match(uri) != DOWNLOAD_ID) {
            throw new FileNotFoundException("Unknown URI " + uri);
        }
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        String path;
        try {
            path = cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
        // Both a missing row and a row whose _data is null end here.
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static String rowSelection(String selection) {
        // Wrapping the caller's selection in parentheses keeps an OR inside it from getting past
        // the id test: "status = ? OR deleted = 1" becomes "_id = ? AND (status = ? OR deleted =
        // 1)".
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] rowArgs(Uri uri, String[] selectionArgs) {
        // The id goes first because its placeholder comes first in rowSelection. For
        // my_downloads/7 with arguments ["200"] the result is ["7", "200"]; path segment 1 is the
        // number the # pattern matched.
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[1 + extra];
        args[0] = uri.getPathSegments().get(1);
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    private void notifyChange() {
        // Changes to a single row are also announced on the table URI, not on the row URI.
        getContext().getContentResolver().notifyChange(DownloadContract.Downloads.getContentUri(getContext()), null);
    }
}
