/*
 * Declares the table contracts that DataProvider serves: for each of its three tables, a content
 * URI and the column names, with _ID and _COUNT inherited from BaseColumns. The URIs use the
 * authority com.bridanor.common.db and paths that match the provider's UriMatcher, so each
 * resolves to the whole-table code.
 */
package com.bridanor.common.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Database table is described
 */
public final class GoldenDb {
    public static final String AUTHORITY = "com.golden.provider";

    /**
     * KeywordHistory table
     *
     */
    public static final class KeywordHistory implements BaseColumns {
        /**
         * Appending a row id, e.g. with ContentUris.withAppendedId, gives the single-row form that
         * the provider also accepts.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bridanor.common.db/keywordhistory");

        public static final String KEYWORDNAME = "keywordname";
        public static final String CREATED_DATE = "created_date";
        public static final String MODIFIED_DATE = "modified_date";
        /**
         * Newest-modified first; DataProvider applies this order to keyword table queries
         * regardless of the caller's order.
         */
        public static final String DEFAULT_SORT_ORDER = "modified_date DESC";
    }

    /**
     * browse_history table
     *
     */
    public static final class BrowseHistory implements BaseColumns {
        /**
         * Resolves to the provider's whole-table code for browse_history.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bridanor.common.db/browsehistory");

        public static final String SCONTENT = "scontent";
        public static final String GPLS = "gpls";
        public static final String CREATED_DATE = "created_date";
        public static final String MODIFIED_DATE = "modified_date";
        public static final String DEFAULT_SORT_ORDER = "modified_date DESC";
        /**
         * Column names here must match the browse_history table that DatabaseHelper creates.
         */
        public static final String WZID = "wzid";
        public static final String FLAG = "flag";
    }

    /**
     * 消息聊天信息表
     *
     */
    public static final class MessageChat implements BaseColumns {
        /**
         * Resolves to the provider's whole-table code for message_chat.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.bridanor.common.db/messagechat");

        public static final String SCONTENT = "scontent";
        public static final String CREATED_DATE = "created_date";
        public static final String MODIFIED_DATE = "modified_date";
        public static final String DEFAULT_SORT_ORDER = "modified_date DESC";
        public static final String MSGID = "msgid";
        public static final String USERID = "userid";
    }
}
