/*
 * Exposes three SQLite tables (keyword history, browse history and message chat) through Android's
 * ContentProvider interface. A static UriMatcher turns each content URI into a code for either a
 * whole table or a single row by _id. The query, insert, update, delete and getType methods switch
 * on that code to pick the table name, and for row URIs they add an _id condition to the caller's
 * selection. Successful inserts, and every delete and update, notify the content resolver so
 * observers of the URI can refresh. The system calls onCreate first, and it builds the
 * DatabaseHelper that the other methods use to open the database.
 */
package com.bridanor.common.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.bridanor.common.db.GoldenDb.BrowseHistory;
import com.bridanor.common.db.GoldenDb.KeywordHistory;
import com.bridanor.common.db.GoldenDb.MessageChat;

public class DataProvider extends ContentProvider {
    /**
     * Last writable handle obtained by delete or insert; query and update get their own handles
     * from the helper.
     */
    private SQLiteDatabase db;
    private DatabaseHelper dbhelper;
    /**
     * Database file name, opened at VERSION; raising VERSION makes DatabaseHelper.onUpgrade drop
     * and recreate every table.
     */
    private static final String DATABASE_NAME = "golden_ec";
    private static final int VERSION = 1;

    private static final UriMatcher matcher;

    /**
     * Codes in the 100s match a whole table and codes in the 200s match one row, paired by table:
     * 101/201 keyword, 102/202 browse, 103/203 chat.
     */
    private static final int KEYWORDS = 101;
    private static final int KEYWORD = 201;
    private static final int BROWSE = 202;
    private static final int BROWSES = 102;
    private static final int CHAT = 203;
    private static final int CHATS = 103;

    // adding URI
    static {
        // NO_MATCH makes match return -1 for unregistered URIs, which falls into each method's
        // default branch and throws IllegalArgumentException.
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // keywordhistory table set
        matcher.addURI("com.bridanor.common.db", "keywordhistory", KEYWORDS);
        // The # wildcard matches only a numeric path segment, so "keywordhistory/7" is a row URI
        // while "keywordhistory/abc" matches nothing.
        matcher.addURI("com.bridanor.common.db", "keywordhistory/#", KEYWORD);
        matcher.addURI("com.bridanor.common.db", "browsehistory", BROWSES);
        matcher.addURI("com.bridanor.common.db", "browsehistory/#", BROWSE);
        matcher.addURI("com.bridanor.common.db", "messagechat", CHATS);
        matcher.addURI("com.bridanor.common.db", "messagechat/#", CHAT);
    }

    /*
     * Only operate column set
     */
    private static final String[] sKeywordHistoryProjection = new String[]{
            KeywordHistory._ID, KeywordHistory.KEYWORDNAME,
            KeywordHistory.CREATED_DATE, KeywordHistory.MODIFIED_DATE};
    /**
     * Default columns for browse_history queries when the caller passes no projection; they mirror
     * the table that DatabaseHelper creates.
     */
    private static final String[] sBrowseHistoryProjection = new String[]{
            BrowseHistory._ID, BrowseHistory.SCONTENT,
            BrowseHistory.CREATED_DATE, BrowseHistory.MODIFIED_DATE,
            BrowseHistory.WZID, BrowseHistory.GPLS, BrowseHistory.FLAG};

    /**
     * Default columns for message_chat queries when no projection is passed.
     */
    private static final String[] sMessageChatProjection = new String[]{
            MessageChat._ID, MessageChat.SCONTENT,
            MessageChat.CREATED_DATE, MessageChat.MODIFIED_DATE,
            MessageChat.MSGID, MessageChat.USERID};

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Row URIs become an _id condition placed before the caller's where, e.g. browsehistory/5
        // with where "flag='1'" becomes "_id=5 and flag='1'"; table URIs pass where through
        // unchanged, so a null where deletes every row of the table.
        db = dbhelper.getWritableDatabase();
        String tablename;
        switch (matcher.match(uri)) {
            case KEYWORDS:
                tablename = "keyword_history";
                break;
            case KEYWORD:
                tablename = "keyword_history";
                // parseId reads the last path segment as a long; the matcher has already required
                // that segment to be numeric.
                long id = ContentUris.parseId(uri);
                String where_key = "_id=" + id;

                if (where != null && !"".equals(where)) {
                    where_key = where_key + " and " + where;
                }
                where = where_key;
                break;
            case BROWSES:
                tablename = "browse_history";
                break;
            case BROWSE:
                tablename = "browse_history";
                long browseid = ContentUris.parseId(uri);
                String where_key_browse = "_id=" + browseid;

                if (where != null && !"".equals(where)) {
                    where_key_browse = where_key_browse + " and " + where;
                }
                where = where_key_browse;

                break;
            case CHATS:
                tablename = "message_chat";
                break;
            case CHAT:
                tablename = "message_chat";
                long chatId = ContentUris.parseId(uri);
                String where_key_chat = "_id=" + chatId;

                if (where != null && !"".equals(where)) {
                    where_key_chat = where_key_chat + " and " + where;
                }
                where = where_key_chat;
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri:" + uri);
        }
        int deletecount = db.delete(tablename, where, whereArgs);

        // Observers of the URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return deletecount;
    }

    @Override
    public String getType(Uri uri) {
        // Table URIs report the vnd.android.cursor.dir type and row URIs report the
        // vnd.android.cursor.item type.
        String type = "";
        switch (matcher.match(uri)) {
            case KEYWORDS:
                type = "vnd.android.cursor.dir/keywordhistory";
                break;
            case KEYWORD:
                type = "vnd.android.cursor.item/keywordhistory";
                break;
            case BROWSES:
                type = "vnd.android.cursor.dir/browsehistory";
                break;
            case BROWSE:
                type = "vnd.android.cursor.item/browsehistory";
                break;
            case CHATS:
                type = "vnd.android.cursor.dir/messagechat";
                break;
            case CHAT:
                type = "vnd.android.cursor.item/messagechat";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri:" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only table URIs are accepted here; inserting at a row URI reaches the default branch and
        // throws.
        String tablename, nullColumnHack;
        ContentValues values;
        Resources.getSystem();
        // The caller's ContentValues object is used directly, so the defaults added below also
        // appear in the caller's object.
        if (initialValues != null) {
            values = initialValues;
        } else {
            values = new ContentValues();
        }
        Uri result = null;
        // One timestamp in epoch milliseconds fills both the created and modified dates, so a
        // freshly inserted row has equal values.
        Long modifiedTime = System.currentTimeMillis();
        switch (matcher.match(uri)) {
            case KEYWORDS:
                tablename = "keyword_history";
                // nullColumnHack names the column SQLite sets to NULL if values is empty, so that
                // an empty insert can still create a row.
                nullColumnHack = KeywordHistory.KEYWORDNAME;
                // Missing columns get defaults: "test" for the text column and the current time
                // for both dates.
                if (!values.containsKey(KeywordHistory.KEYWORDNAME)) {
                    values.put(KeywordHistory.KEYWORDNAME, "test");
                }
                if (!values.containsKey(KeywordHistory.CREATED_DATE)) {
                    values.put(KeywordHistory.CREATED_DATE, modifiedTime);
                }
                if (!values.containsKey(KeywordHistory.MODIFIED_DATE)) {
                    values.put(KeywordHistory.MODIFIED_DATE, modifiedTime);
                }
                break;
            case BROWSES:
                tablename = "browse_history";
                // Defaults cover scontent, both dates and wzid; gpls and flag stay NULL when they
                // are absent.
                nullColumnHack = BrowseHistory.GPLS;
                if (!values.containsKey(BrowseHistory.SCONTENT)) {
                    values.put(BrowseHistory.SCONTENT, "test");
                }
                if (!values.containsKey(BrowseHistory.CREATED_DATE)) {
                    values.put(BrowseHistory.CREATED_DATE, modifiedTime);
                }
                if (!values.containsKey(BrowseHistory.MODIFIED_DATE)) {
                    values.put(BrowseHistory.MODIFIED_DATE, modifiedTime);
                }
                if (!values.containsKey(BrowseHistory.WZID)) {
                    // if empty,so default value,"" will be as the value
                    values.put(BrowseHistory.WZID, "");
                }
                break;
            case CHATS:
                tablename = "message_chat";
                nullColumnHack = MessageChat.MSGID;
                if (!values.containsKey(MessageChat.SCONTENT)) {
                    values.put(MessageChat.SCONTENT, "test");
                }
                if (!values.containsKey(MessageChat.CREATED_DATE)) {
                    values.put(MessageChat.CREATED_DATE, modifiedTime);
                }
                if (!values.containsKey(MessageChat.MODIFIED_DATE)) {
                    values.put(MessageChat.MODIFIED_DATE, modifiedTime);
                }
                if (!values.containsKey(MessageChat.MSGID)) {
                    // if empty,so default value,"" will be as the value
                    values.put(MessageChat.MSGID, "");
                }
                if (!values.containsKey(MessageChat.USERID)) {
                    // if empty,so default value,"" will be as the value
                    values.put(MessageChat.USERID, "");
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        db = dbhelper.getWritableDatabase();
        // The transaction is committed only when insert returns a positive row id; on -1 it rolls
        // back, and the method returns null without notifying.
        db.beginTransaction();

        try {
            long rowId = db.insert(tablename, nullColumnHack, values);
            if (rowId > 0) {
                db.setTransactionSuccessful();
                // The new row's URI, e.g. .../browsehistory/12 for row id 12, is both the return
                // value and the notification target.
                result = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(result, null);
            }
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened by the first getWritableDatabase or
        // getReadableDatabase call.
        dbhelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String tablename;
        switch (matcher.match(uri)) {
            case KEYWORDS:
                tablename = "keyword_history";
                // A null or empty projection falls back to the table's default columns.
                if (projection == null || projection.length == 0) {
                    projection = sKeywordHistoryProjection;
                }
                // For keyword table queries the caller's sortOrder is replaced, so results always
                // come newest-modified first; the other URIs keep the caller's order.
                sortOrder = KeywordHistory.DEFAULT_SORT_ORDER;
                break;
            case KEYWORD:
                tablename = "keyword_history";
                long id = ContentUris.parseId(uri);
                // For row URIs the _id test is appended after the caller's selection, e.g.
                // "keywordname=?" on keywordhistory/3 becomes "keywordname=? and _id = 3".
                if (TextUtils.isEmpty(selection)) {
                    selection = KeywordHistory._ID + "=" + id;
                } else {
                    selection = selection + " and " + KeywordHistory._ID
                            + " = " + id;
                }
                break;
            case BROWSES:
                tablename = "browse_history";
                if (projection == null || projection.length == 0) {
                    projection = sBrowseHistoryProjection;
                }
                break;
            case BROWSE:
                tablename = "browse_history";
                long browseId = ContentUris.parseId(uri);
                if (TextUtils.isEmpty(selection)) {
                    selection = BrowseHistory._ID + "=" + browseId;
                } else {
                    selection = selection + " and " + BrowseHistory._ID
                            + " = " + browseId;
                }
                break;
            case CHATS:
                tablename = "message_chat";
                if (projection == null || projection.length == 0) {
                    projection = sMessageChatProjection;
                }
                break;
            case CHAT:
                tablename = "message_chat";
                long chatId = ContentUris.parseId(uri);
                if (TextUtils.isEmpty(selection)) {
                    selection = MessageChat._ID + "=" + chatId;
                } else {
                    selection = selection + " and " + MessageChat._ID + " = "
                            + chatId;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The returned Cursor belongs to the caller, who must close it.
        return dbhelper.getReadableDatabase().query(tablename,
                projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String tablename;
        // A null values is replaced with an empty ContentValues before the switch reads it.
        if (values == null) {
            values = new ContentValues();
        }
        Long modifiedTime = System.currentTimeMillis();
        switch (matcher.match(uri)) {
            case KEYWORDS:
                tablename = "keyword_history";
                // MODIFIED_DATE is overwritten with the current time only when the caller already
                // included that key; without it, the stored date is left unchanged.
                if (values.containsKey(KeywordHistory.MODIFIED_DATE)) {
                    values.put(KeywordHistory.MODIFIED_DATE, modifiedTime);
                }

                break;
            case KEYWORD:
                tablename = "keyword_history";
                if (values.containsKey(KeywordHistory.MODIFIED_DATE)) {
                    values.put(KeywordHistory.MODIFIED_DATE, modifiedTime);
                }

                long id = ContentUris.parseId(uri);
                // where is declared in this case; switch cases share one scope, so the BROWSE and
                // CHAT cases assign it without redeclaring it.
                String where = "_id=" + id;
                // Here the _id condition comes first: row 4 with selection "flag=?" gives "_id=4
                // and flag=?".
                if (selection == null || "".equals(selection)) {
                    selection = where;
                } else {
                    selection = where + " and " + selection;
                }
                break;
            case BROWSES:
                tablename = "browse_history";
                if (values.containsKey(BrowseHistory.MODIFIED_DATE)) {
                    values.put(BrowseHistory.MODIFIED_DATE, modifiedTime);
                }

                break;
            case BROWSE:
                tablename = "browse_history";
                if (values.containsKey(BrowseHistory.MODIFIED_DATE)) {
                    values.put(BrowseHistory.MODIFIED_DATE, modifiedTime);
                }

                long browseId = ContentUris.parseId(uri);
                where = "_id=" + browseId;
                if (selection == null || "".equals(selection)) {
                    selection = where;
                } else {
                    selection = where + " and " + selection;
                }
                break;
            case CHATS:
                tablename = "message_chat";
                if (values.containsKey(MessageChat.MODIFIED_DATE)) {
                    values.put(MessageChat.MODIFIED_DATE, modifiedTime);
                }

                break;
            case CHAT:
                tablename = "message_chat";
                if (values.containsKey(MessageChat.MODIFIED_DATE)) {
                    values.put(MessageChat.MODIFIED_DATE, modifiedTime);
                }

                long chatId = ContentUris.parseId(uri);
                where = "_id=" + chatId;
                if (selection == null || "".equals(selection)) {
                    selection = where;
                } else {
                    selection = where + " and " + selection;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = dbhelper.getWritableDatabase().update(tablename, values,
                selection, selectionArgs);
        // The notification goes to the URI as given, whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Opens the database file at VERSION and holds the three table schemas that the projections
     * above list.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        /**
         * _id declared as INTEGER PRIMARY KEY is SQLite's rowid, the value that insert returns and
         * that row URIs carry.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // when creating table,auto-increment values(类似MySQL)
            db.execSQL("CREATE TABLE IF NOT EXISTS keyword_history("
                    + "_id INTEGER PRIMARY KEY, keywordname TEXT, "
                    + "created_date INTEGER, modified_date INTEGER " + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS browse_history("
                    + "_id INTEGER PRIMARY KEY, scontent TEXT, created_date INTEGER, modified_date INTEGER "
                    + ",gpls TEXT, wzid TEXT, flag TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS message_chat("
                    + "_id INTEGER PRIMARY KEY, scontent TEXT, created_date INTEGER, modified_date INTEGER "
                    + ",msgid TEXT,userid TEXT);");
        }

        /**
         * Repeats the CREATE statements on every open; IF NOT EXISTS leaves existing tables alone
         * and recreates any table that is missing.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS keyword_history("
                    + "_id INTEGER PRIMARY KEY, keywordname TEXT, "
                    + "created_date INTEGER, modified_date INTEGER " + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS browse_history("
                    + "_id INTEGER PRIMARY KEY, scontent TEXT, created_date INTEGER, modified_date INTEGER "
                    + ",gpls TEXT, wzid TEXT, flag TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS message_chat("
                    + "_id INTEGER PRIMARY KEY, scontent TEXT, created_date INTEGER, modified_date INTEGER "
                    + ",msgid TEXT,userid TEXT);");
        }

        /**
         * All stored keyword, browse and chat rows are lost when the version increases.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Delete all tables and rebuild all the tables
            db.execSQL("DROP TABLE IF EXISTS keyword_history");
            db.execSQL("DROP TABLE IF EXISTS browse_history");
            db.execSQL("DROP TABLE IF EXISTS message_chat");
            onCreate(db);
        }
    }
}
