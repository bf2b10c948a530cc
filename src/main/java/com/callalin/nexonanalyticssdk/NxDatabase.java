/*
 * Stores analytics log records in a local SQLite database and hands them out in batches for
 * sending, along with per-type delivery counters, a summary start time and funnel names. Each
 * batch of logs shares one log_common_info row, which holds a base time and a sync state; each log
 * row stores only its offset from that base time. Callers insert a base time, read its key with
 * getLatestLogKey, and attach logs to that key. Later they load a batch with loadNxLogInfo, read
 * it back through getBulkLog, getLogIds and getBulkNxLogType, and delete the sent rows by id.
 * Summary rows pile up in summary_info until popSummaryInfo turns them into counts and clears the
 * table.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NxDatabase extends SQLiteOpenHelper {
    /**
     * Process-wide instance set by create and returned by getInstance; create replaces any earlier
     * instance.
     */
    static private NxDatabase database;

    public static final String DATABASE_NAME = "nxlog";
    /**
     * Bumping this makes SQLiteOpenHelper call onUpgrade with the old number, so each older
     * version needs a case there.
     */
    private static final int DATABASE_VERSION = 3;

    private final String TABLE_NAME_LOG = "log";
    private final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
    private final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";
    private final String TABLE_NAME_FUNNELS = "funnels";

    // log COLUMN_NAMEs
    private final String COLUMN_LOGID = "log_id";
    private final String COLUMN_CONTENTS = "contents";
    private final String COLUMN_PASSINGTIME = "passing_time";
    private final String COLUMN_LOG_KEY = "log_key";
    private final String COLUMN_LOG_TYPE = "log_type";
    private final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";
    // log_common_info COLUMN NAMEs
    private final String COLUMN_BASETIME = "base_time";
    private final String COLUMN_TIMESYNC = "time_sync";
    // summary_info / summary_sub_info COLUMN NAMEs
    private final String COLUMN_SUMMARY_TYPE = "summary_type";
    private final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";
    // funnels COLUMN NAMEs
    private final String COLUMN_FUNNEL_ID = "funnel_id";
    private final String COLUMN_FUNNEL_NAME = "funnel_name";

    private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";
    private final String QUERY_PRAGMA_JOURNAL = "PRAGMA journal_mode=";

    /**
     * Column order here is the order insertLog binds its five arguments after log_id.
     */
    private final String QUERY_CREATE_LOG_TABLE =
            "CREATE TABLE log(log_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT, passing_time INTEGER, log_key INTEGER, log_type TEXT, is_nxlog_type INTEGER, " +
                    "FOREIGN KEY(log_key) REFERENCES log_common_info (log_key));";
    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE =
            "CREATE TABLE log_common_info(log_key INTEGER PRIMARY KEY AUTOINCREMENT, base_time INTEGER, time_sync INTEGER DEFAULT 0)";
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE =
            "CREATE TABLE summary_info(log_type TEXT, summary_type INTEGER );";
    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE =
            "CREATE TABLE summary_sub_info(summary_begin_time INTEGER );";
    private final String QUERY_CREATE_FUNNELS_TABLE =
            "CREATE TABLE funnels ( " + COLUMN_FUNNEL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_FUNNEL_NAME + " TEXT  );";

    private final String QUERY_SELECT_SUMMARY_INFO =
            "SELECT log_type, summary_type FROM summary_info";
    private final String QUERY_INSERT_SUMMARY_INFO =
            "INSERT INTO " + TABLE_NAME_SUMMARY_INFO +
                    " ( " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " )" +
                    " VALUES ( ?, ? )";
    /**
     * The %s takes a list of "(type,summaryType)" tuples built by insertBulkSummaryInfo, so many
     * rows go in with one statement.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO =
            "INSERT INTO summary_info VALUES %s;";
    private final String QUERY_SELECT_LOG_KEY =
            "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY + " ASC LIMIT 1;";
    /**
     * Only the row with ROWID 1 is read, and updateSummaryBeginTime writes only that row, so the
     * table is used as a single-value slot.
     */
    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME =
            "SELECT " + COLUMN_SUMMARY_BEGIN_TIME + " FROM " + TABLE_NAME_SUMMARY_SUB_INFO + " WHERE ROWID = 1";
    private final String QUERY_SELECT_FUNNEL_NAMES =
            "SELECT " + COLUMN_FUNNEL_NAME + " FROM " + TABLE_NAME_FUNNELS;

    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME =
            "INSERT INTO " + TABLE_NAME_SUMMARY_SUB_INFO +
                    " ( " + COLUMN_SUMMARY_BEGIN_TIME + " )" +
                    " VALUES ( %d )";
    private final String QUERY_INSERT_FUNNEL_NAME =
            "INSERT INTO " + TABLE_NAME_FUNNELS +
                    " ( " + COLUMN_FUNNEL_NAME + " )" +
                    " VALUES ( ? )";

    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME =
            "UPDATE " + TABLE_NAME_SUMMARY_SUB_INFO +
                    " SET " + COLUMN_SUMMARY_BEGIN_TIME + " = %d" +
                    " WHERE rowid = 1";
    private final String QUERY_DELETE_SUMMARY_INFO =
            "DELETE FROM " + TABLE_NAME_SUMMARY_INFO;

    private final String QUERY_SELECT_COUNT =
            "SELECT COUNT(" + COLUMN_LOGID + ") FROM " + TABLE_NAME_LOG;
    private final String QUERY_INSERT_COMMON_BASE_TIME_VALUE =
            "INSERT INTO " + TABLE_NAME_LOG_COMMON_INFO +
                " ( " + COLUMN_BASETIME + ")" +
                " VALUES ( %d );";
    /**
     * LAST_INSERT_ROWID is per connection, so this works only on the connection that made the
     * insert.
     */
    private final String QUERY_SELECT_LAST_INSERT_ROWID =
            "SELECT LAST_INSERT_ROWID();";
    private final String QUERY_INSERT_LOG =
            "INSERT INTO " + TABLE_NAME_LOG +
                " ( " + COLUMN_CONTENTS + ", " + COLUMN_PASSINGTIME + ", " + COLUMN_LOG_KEY + ", " + COLUMN_LOG_TYPE + ", " + COLUMN_IS_NXLOG_TYPE + ")" +
                " VALUES ( ?, ?, ?, ?, ? );";
    /**
     * There is no ORDER BY, so which rows come back depends on SQLite's scan order, not on age.
     */
    private final String QUERY_SELECT_LOG_TO_DELETE = "SELECT " + COLUMN_LOGID + ", " + COLUMN_LOG_TYPE + ", " + COLUMN_IS_NXLOG_TYPE + " FROM " + TABLE_NAME_LOG + " LIMIT %d;";
    /**
     * Selected columns are read by index in loadNxLogInfo: 0 log_id, 1 contents, 2 passing_time, 3
     * log_type, 4 is_nxlog_type, 5 base_time, 6 time_sync. Only logs of one log_key come back, in
     * ascending id order, up to the given limit.
     */
    private final String QUERY_SELECT_LOG =
            "SELECT " +
                "log." + COLUMN_LOGID + ", log." + COLUMN_CONTENTS
                + ", log." + COLUMN_PASSINGTIME + ", log." + COLUMN_LOG_TYPE + ", log." + COLUMN_IS_NXLOG_TYPE
                + ", log_common_info." + COLUMN_BASETIME + ", log_common_info." + COLUMN_TIMESYNC +
            " FROM " + TABLE_NAME_LOG +
            " INNER JOIN " + TABLE_NAME_LOG_COMMON_INFO +
            " ON log." + COLUMN_LOG_KEY + " = log_common_info." + COLUMN_LOG_KEY +
            " WHERE log_common_info." + COLUMN_LOG_KEY + " = %d ORDER BY log." + COLUMN_LOGID + " ASC LIMIT %d ;";
    private final String QUERY_SELECT_BASETIME =
            "SELECT " + COLUMN_BASETIME +
            " FROM " + TABLE_NAME_LOG_COMMON_INFO +
            " WHERE " + COLUMN_LOG_KEY + " = %d ";
    private final String QUERY_UPDATE_BASETIME_TIMESYNC =
            "UPDATE " + TABLE_NAME_LOG_COMMON_INFO +
            " SET " + COLUMN_BASETIME + " = %d, " + COLUMN_TIMESYNC + " = %d " +
            " WHERE " + COLUMN_LOG_KEY + " = %d;";
    /**
     * These three are WHERE clauses for SQLiteDatabase.delete, not whole statements; the id lists
     * are pasted in as text.
     */
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY =
            COLUMN_LOG_KEY + " = %d";
    private final String QUERY_DELETE_BULK_LOG_IN_LOGID =
            COLUMN_LOGID + " IN ( %s );";
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID =
            COLUMN_LOGID + " IN ( %s )";

    /**
     * Upper bound on stored logs that callers read through getStorageLimitCount; this class only
     * keeps the value.
     */
    private int storageLimitCount = 1000;

    /**
     * Both builders carry state from loadNxLogInfo to the getters below. The getters empty them,
     * so each load must be followed by a read before the next load.
     */
    private StringBuilder logIdCounterBuilder = new StringBuilder(2048);
    private StringBuilder logContentBuilder = new StringBuilder(40960);
    /**
     * Log types of the NX-flagged rows in the last loaded batch; cleared at the start of each load
     * that finds rows.
     */
    private ArrayList<String> loadedNxLogType = new ArrayList<>();

    static NxDatabase getInstance(){
        // Until create has run, callers get null and a warning instead of an instance.
        if(database == null){
            NxLogcat.w("You must create Nxdatabase!");
            return null;
        }
        return database;
    }

    public static void create(Context context){
        database = new NxDatabase(context);
    }

    private NxDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Tables are created parents first, so log_common_info exists before log names it in its
     * foreign key. A failure is only logged, so a later statement after the failing one is not
     * run.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create common infomation table
        try {
            db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
            db.execSQL(QUERY_CREATE_LOG_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
            db.execSQL(QUERY_CREATE_FUNNELS_TABLE);

        }
        catch(SQLException e){
            NxLogcat.e("NxDatabase onCreate : " + e.getMessage());
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db){
        setDatabaseMode(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.d("Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
        // Case 1 runs both migration steps itself because the switch has no fall-through; version
        // 2 only lacks the funnels table.
        if (oldVersion < DATABASE_VERSION) {
            switch (oldVersion) {
                case 1:
                    addSummaryDB(db);
                    addFunnelDB(db);
                    break;

                case 2:
                    addFunnelDB(db);
                    break;
            }
        }
    }

    /**
     * Guarded by a sqlite_master lookup, so if summary_info already exists the log columns are not
     * added again. Without that check the ALTER TABLE statements would fail on duplicate columns.
     */
    public void addSummaryDB(SQLiteDatabase db){
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name ='summary_info'", null);

        try {
            if(cursor.moveToFirst()){
                // Table is exist
                String name = cursor.getString(0);
                if(name != null){
                    if(name.equals(TABLE_NAME_SUMMARY_INFO)){
                        return;
                    }
                }
            }
        } finally {
            cursor.close();
        }

        db.execSQL("ALTER TABLE log ADD COLUMN log_type TEXT ");
        db.execSQL("ALTER TABLE log ADD COLUMN is_nxlog_type INTEGER ");
        db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
    }

    public void addFunnelDB(SQLiteDatabase db){
        db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
    }

    public void setStorageLimitCount(int count){
        // A count of 0 is ignored, keeping the previous limit; any other value, negative included,
        // is stored.
        if(count != 0) { storageLimitCount = count; }
    }

    public int getStorageLimitCount(){
        return storageLimitCount;
    }

    public void setDatabaseMode(SQLiteDatabase db){
        // Journal OFF and synchronous OFF mean SQLite does not keep a rollback journal or wait for
        // disk sync on writes.
        this.setJournalMode(db, JournalMode.OFF);
        this.setSynchronous(db, SyncLevel.OFF);
    }

    public void setJournalMode(SQLiteDatabase db, String mode){
        Cursor cursor = db.rawQuery(QUERY_PRAGMA_JOURNAL + mode, null);
        cursor.moveToNext();
        NxLogcat.i("Database journal mode : " + mode);
        cursor.close();
    }

    public void setSynchronous(SQLiteDatabase db, int level){
        if(level > SyncLevel.EXTRA || level < SyncLevel.OFF ){
            NxLogcat.w("Sqlite Sync level Out of range.");
        }
        Cursor cursor = db.rawQuery(QUERY_PRAGMA_SYNC + level, null);
        cursor.moveToNext();
        NxLogcat.i("Sqlite Sync level : " + level);
        cursor.close();
    }

    public void insertBaseTime(long basetime){
        SQLiteDatabase db = this.getWritableDatabase();
        // The value is formatted into the SQL with %d, so only a number can reach the statement.
        String base_time_insert = String.format(QUERY_INSERT_COMMON_BASE_TIME_VALUE, basetime);
        try {
            db.execSQL(base_time_insert);
        }
        catch(SQLException e){
            NxLogcat.e("insertBaseTime : " + e.getMessage());
        }
    }

    /**
     * state is written as-is into time_sync, which loadNxLogInfo later passes on to
     * NxUtils.completeLog for each log of that key.
     */
    public void updateBaseTimeAndTimeSync(long basetime, int state, long currentlogKey){
        SQLiteDatabase db = this.getWritableDatabase();
        String base_time_update = String.format(QUERY_UPDATE_BASETIME_TIMESYNC, basetime, state, currentlogKey);
        try {
            db.execSQL(base_time_update);
        }
        catch(SQLException e){
            NxLogcat.e("updateBaseTimeAndTimeSync : " + e.getMessage());
        }
    }

    /**
     * The key must exist: on an empty result the cursor has no row and getLong throws.
     */
    public long getBaseTime(long logKey){
        SQLiteDatabase db = this.getReadableDatabase();
        long baseTime;
        String select = String.format(QUERY_SELECT_BASETIME, logKey);
        Cursor cursor = db.rawQuery(select, null);

        try {
            cursor.moveToFirst();
            baseTime = cursor.getLong(0);
        }
        finally {
            cursor.close();
        }

        return baseTime;
    }

    /**
     * Meant to follow insertBaseTime directly, giving the new log_key; any insert in between, such
     * as insertLog, would change the value.
     */
    public long getLatestLogKey(){
        SQLiteDatabase db = this.getReadableDatabase();
        long logKey;
        Cursor cursor = db.rawQuery(QUERY_SELECT_LAST_INSERT_ROWID, null);

        try {
            cursor.moveToFirst();
            logKey = cursor.getLong(0);
        } finally {
            cursor.close();
        }

        return logKey;
    }

    /**
     * Synchronized so concurrent callers issue inserts one at a time on this instance; the boolean
     * is stored as IS_NXLOG or IS_NOT_NXLOG.
     */
    public synchronized void insertLog(String contents, long currentlogKey, long passingTime, String logType, boolean isNxLogType){
        SQLiteDatabase db = this.getWritableDatabase();
        Object[] log_insert_args = new Object[]{contents, passingTime, currentlogKey, logType, isNxLogType ? IS_NXLOG : IS_NOT_NXLOG};
        try {
            db.execSQL(QUERY_INSERT_LOG, log_insert_args);
        }
        catch(SQLException e){
            NxLogcat.e("insertLog : " + e.getMessage());
        }
    }

    /**
     * Returns the smallest log_key, or 0 when log_common_info is empty, so 0 serves as "no batch".
     */
    public long getOldestLogKey(){
        SQLiteDatabase db = this.getReadableDatabase();
        long oldestLogKey;
        Cursor cursor = db.rawQuery(QUERY_SELECT_LOG_KEY, null);

        try {
            cursor.moveToFirst();
            if(cursor.isAfterLast()) {
                return 0L;
            }
            oldestLogKey = cursor.getInt(0);
        } finally {
            cursor.close();
        }

        return oldestLogKey;
    }

    public int getLogCount(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(QUERY_SELECT_COUNT, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    // return : number of log, 0 is no log.
    public int loadNxLogInfo(long logKeyNumber, int sendCount){
        SQLiteDatabase db = this.getReadableDatabase();

        String select = String.format(QUERY_SELECT_LOG, logKeyNumber, sendCount);
        Cursor cursor = db.rawQuery(select, null);
        // With no rows the method returns 0 before touching the builders, so the previous batch's
        // state is left as it was.
        int logCount = cursor.getCount();

        try {
            cursor.moveToFirst();

            if(logCount == 0){
                return 0;
            }

            loadedNxLogType.clear();
            logIdCounterBuilder.setLength(0);
            // The builder is not cleared here; it must already be empty, which getBulkLog ensures.
            logContentBuilder.append("[");

            while(!cursor.isAfterLast()){
                long logId = cursor.getLong(0);
                String logContents = cursor.getString(1);
                long passingTime = cursor.getLong(2);
                String logType = cursor.getString(3);
                int isNxLogType = cursor.getInt(4);

                long baseTime = cursor.getLong(5);
                int timeSyncState = cursor.getInt(6);

                // startPos marks where this log begins, so NxUtils.completeLog receives one log,
                // its absolute time (baseTime + passingTime) and the sync state. The builder it
                // returns replaces the field.
                int startPos = logContentBuilder.length();
                logContentBuilder.append(logContents);
                logContentBuilder = NxUtils.completeLog(logContentBuilder, startPos, baseTime + passingTime, timeSyncState);

                logContentBuilder.append(",");

                // make delete string
                logIdCounterBuilder.append(logId + ",");
                // Only NX-flagged rows add their type, so getBulkNxLogType can be shorter than the
                // batch.
                if(isNxLogType == IS_NXLOG){
                    loadedNxLogType.add(logType);
                }
                cursor.moveToNext();
            }

            // The trailing commas are overwritten with spaces rather than removed; the at least
            // one row guaranteed above means length - 1 is valid.
            logIdCounterBuilder.setCharAt(logIdCounterBuilder.length() - 1, ' ');
            logContentBuilder.setCharAt(logContentBuilder.length() - 1, ' ');
            logContentBuilder.append("]");
        } finally {
            cursor.close();
        }
        return logCount;
    }

    /**
     * Returns the batch text and empties the builder, so a second call returns an empty string.
     */
    public String getBulkLog(){
        String bulkLog = logContentBuilder.toString();
        logContentBuilder.setLength(0);
        return bulkLog;
    }

    /**
     * Returns the live list, so the next loadNxLogInfo call that finds rows clears and refills
     * what the caller holds.
     */
    public List<String> getBulkNxLogType(){
        return loadedNxLogType;
    }

    /**
     * The result, such as "5,6 ", is in the form deleteLog(String) expects.
     */
    public String getLogIds(){
        String logIds = logIdCounterBuilder.toString();
        logIdCounterBuilder.setLength(0);
        return logIds;
    }

    /**
     * Removes only the log_common_info row; returns true when a row matched.
     */
    public boolean deleteLogKey(long logKeyNumber){
        SQLiteDatabase db = this.getWritableDatabase();
        NxLogcat.d("delete logKey Number : " + logKeyNumber);

        String delete_string = String.format(QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKeyNumber);

        if (db.delete(TABLE_NAME_LOG_COMMON_INFO, delete_string, null) > 0){
            return true;
        }
        return false;
    }

    /**
     * Expects the Object[] rows from selectLogToDelete, with the id at index 0. The list must not
     * be empty, since setCharAt at -1 would throw. For ids 3 and 4 the clause becomes "log_id IN (
     * 3,4  );". Returns the number of deleted rows.
     */
    public long deleteLog(List<Object[]> deleteLogs) {
        SQLiteDatabase db = this.getWritableDatabase();
        StringBuilder builder = new StringBuilder();
        // builds "id1,id2,...," and then replaces the trailing comma
        for(Object[] data : deleteLogs){
            builder.append(data[0]).append(",");
        }
        builder.setCharAt(builder.length() - 1, ' ');
        String delete_string = String.format(QUERY_DELETE_BULK_LOG_IN_LOGID, builder.toString());
        return db.delete(TABLE_NAME_LOG, delete_string, null);
    }

    /**
     * selectedLogIds is pasted unquoted into the IN list, so it must be a comma-separated list of
     * numbers, such as getLogIds returns.
     */
    public long deleteLog(String selectedLogIds){
        SQLiteDatabase db = this.getWritableDatabase();
        String delete_string = String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, selectedLogIds);
        return db.delete(TABLE_NAME_LOG, delete_string, null);
    }

    public void insertSummaryInfo(String logType, int type){
        SQLiteDatabase db = this.getWritableDatabase();
        Object[] summary_info_insert_args = new Object[]{logType, type};
        try {
            db.execSQL(QUERY_INSERT_SUMMARY_INFO, summary_info_insert_args);
        }
        catch(SQLException e){
            NxLogcat.e("insertSummaryInfo : " + e.getMessage());
        }
    }

    /**
     * Each entry is {Long log_id, String log_type, Integer is_nxlog_type}, which deleteLog(List)
     * and insertBulkSummaryInfo both read by index.
     */
    public List<Object[]> selectLogToDelete(int deleteCount){
        SQLiteDatabase db = this.getWritableDatabase();
        String select = String.format(QUERY_SELECT_LOG_TO_DELETE, deleteCount);
        Cursor cursor = db.rawQuery(select, null);

        ArrayList<Object[]> deleteLogs = new ArrayList<>();
        try {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                Object[] data = new Object[3];

                data[0] = cursor.getLong(0);
                data[1] = cursor.getString(1);
                data[2] = cursor.getInt(2);
                cursor.moveToNext();
                deleteLogs.add(data);
            }
        } finally{
            cursor.close();
        }
        return deleteLogs;
    }

    public long getSummaryBeginTime(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(QUERY_SELECT_SUMMARY_BEGIN_TIME, null);
        long beginTime = 0;

        try {
            cursor.moveToFirst();

            // With no ROWID 1 yet, 0 is returned, meaning insertSummaryBeginTime has not stored a
            // time.
            if (!cursor.isAfterLast()) {
                beginTime = cursor.getLong(0);
            }

        } finally{
            cursor.close();
        }
        return beginTime;
    }

    public void loadFunnelNames(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(QUERY_SELECT_FUNNEL_NAMES, null);
        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Each stored name is passed to NxLogInfo.checkAndSetFunnelName in table order.
                NxLogInfo.checkAndSetFunnelName(cursor.getString(0));
                cursor.moveToNext();
            }

        } finally{
            cursor.close();
        }
    }

    /**
     * Changes only ROWID 1, so without an earlier insertSummaryBeginTime it affects no row.
     */
    public void updateSummaryBeginTime(long beginTime){
        SQLiteDatabase db = this.getWritableDatabase();
        String summary_sub_info_update = String.format(QUERY_UPDATE_SUMMARY_BEGIN_TIME, beginTime);
        try {
            db.execSQL(summary_sub_info_update);
        }
        catch(SQLException e){
            NxLogcat.e("updateSummaryBeginTime : " + e.getMessage());
        }
    }

    /**
     * Returns false when the insert throws an SQLException, after logging it.
     */
    public boolean insertFunnelName(String funnelName){
        SQLiteDatabase db = this.getWritableDatabase();
        Object[] funnel_insert_args = new Object[]{funnelName};
        try {
            db.execSQL(QUERY_INSERT_FUNNEL_NAME, funnel_insert_args);
            return true;
        }
        catch(SQLException e){
            NxLogcat.e("insert FunnelName : " + e.getMessage());
            return false;
        }
    }


    public void insertSummaryBeginTime(long beginTime){
        SQLiteDatabase db = this.getWritableDatabase();
        String summary_sub_info_insert = String.format(QUERY_INSERT_SUMMARY_BEGIN_TIME, beginTime);
        try {
            db.execSQL(summary_sub_info_insert);
        }
        catch(SQLException e){
            NxLogcat.e("insertSummaryBeginTime : " + e.getMessage());
        }
    }

    /**
     * Takes either selectLogToDelete rows, where only NX-flagged ones count, or plain log type
     * strings. For rows {7,"login",1} and {8,"x",0} with type 4 this runs INSERT INTO summary_info
     * VALUES ('login',4) ;.
     */
    public <T> void insertBulkSummaryInfo(List<T> logData, int type){
        if(logData.size() == 0){
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        StringBuilder builder = new StringBuilder();
        int count = 0;

        for(T data : logData){
            String logType = null;
            if(data instanceof Object[]){
                Object[] castData = (Object[])data;
                if((Integer)castData[2] != IS_NXLOG)
                    continue;

                ++count;
                logType = (String)castData[1];
            }
            else if(data instanceof String){
                logType = (String)data;
            }
            // sqlEscapeString quotes the text and doubles inner quotes; a null type becomes the
            // text "null" through String.valueOf.
            builder.append("(" + DatabaseUtils.sqlEscapeString(String.valueOf(logType)) + "," + type + "),");
        }

        // The count only rises for Object[] input, so this exit covers lists whose rows are all
        // non-NX; a String list always goes on to the insert.
        if(logData.get(0) instanceof Object[]) {
            if (count == 0) {
                return;
            }
        }

        builder.setCharAt(builder.length() - 1, ' ');
        String summary_insert = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, builder.toString());
        try {
            db.execSQL(summary_insert);
        }
        catch(SQLException e){
            NxLogcat.e("insertBulkSummaryInfo : " + e.getMessage());
        }
    }

    /**
     * Reads and deletes all summary rows in one transaction, so each row is counted once. Rows
     * whose summary_type is not 1 to 4 are dropped without being counted. Returns null when the
     * table is empty. Rows ("a",3), ("a",3) and ("b",3) give sent-messages with a:2, b:1 and
     * total:3.
     */
    public Map<String, Object> popSummaryInfo(){
        Map<String, Integer> failedSummary = new HashMap<>();
        Map<String, Integer> requestedSummary = new HashMap<>();
        Map<String, Integer> sentSummary = new HashMap<>();
        Map<String, Integer> deletedSummary = new HashMap<>();

        int failedSummaryTotal = 0;
        int requestedSummaryTotal = 0;
        int sentSummaryTotal = 0;
        int deletedSummaryTotal = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.rawQuery(QUERY_SELECT_SUMMARY_INFO, null);

            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return null;
            }

            while (!cursor.isAfterLast()) {
                String logType = cursor.getString(0);
                int summaryType = cursor.getInt(1);

                // 1: failed, 2: requested, 3: sent, 4: deleted
                switch (summaryType) {
                    case 1:
                        failedSummary.put(logType, (failedSummary.containsKey(logType) ? failedSummary.get(logType).intValue() : 0) + 1);
                        ++failedSummaryTotal;
                        break;
                    case 2:
                        requestedSummary.put(logType, (requestedSummary.containsKey(logType) ? requestedSummary.get(logType).intValue() : 0) + 1);
                        ++requestedSummaryTotal;
                        break;
                    case 3:
                        sentSummary.put(logType, (sentSummary.containsKey(logType) ? sentSummary.get(logType).intValue() : 0) + 1);
                        ++sentSummaryTotal;
                        break;
                    case 4:
                        deletedSummary.put(logType, (deletedSummary.containsKey(logType) ? deletedSummary.get(logType).intValue() : 0) + 1);
                        ++deletedSummaryTotal;
                        break;
                }
                cursor.moveToNext();
            }
            db.execSQL(QUERY_DELETE_SUMMARY_INFO);


        } catch(SQLException e){
            NxLogcat.e("popSummaryInfo : " + e.getMessage());
        }

        finally {
            cursor.close();
            // Marked successful even after a logged SQLException, so whatever ran before the error
            // is committed.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        Map<String, Object> entityMap = new HashMap<>();
        checkAndSetSummary(failedSummary, entityMap, "failed-messages", failedSummaryTotal);
        checkAndSetSummary(requestedSummary, entityMap, "requested-messages", requestedSummaryTotal);
        checkAndSetSummary(sentSummary, entityMap, "sent-messages", sentSummaryTotal);
        checkAndSetSummary(deletedSummary, entityMap, "deleted-messages", deletedSummaryTotal);

        return entityMap;
    }

    /**
     * Types with no rows add no key to entityMap. Otherwise the list holds one {typename, count}
     * map per log type, in HashMap order, followed by a "total" entry with totalCount.
     */
    public void checkAndSetSummary(Map<String, Integer> logTypeCounts, Map<String, Object> entityMap, String messageType, int totalCount){
        if(!logTypeCounts.isEmpty()){
            ArrayList<Map<String, Object>> summaryArray = new ArrayList<>();
            for(String logType : logTypeCounts.keySet()){
                int count = logTypeCounts.get(logType).intValue();
                Map<String, Object> summaryMap = new HashMap<>();
                summaryMap.put("typename", logType);
                summaryMap.put("count", count);
                summaryArray.add(summaryMap);
            }
            Map<String, Object> summaryMap = new HashMap<>();
            summaryMap.put("typename", "total");
            summaryMap.put("count", totalCount);
            summaryArray.add(summaryMap);
            entityMap.put(messageType, summaryArray);
        }
    }

    /**
     * Levels passed to setSynchronous; its range check uses OFF and EXTRA as the bounds.
     */
    interface SyncLevel {
        int OFF = 0;
        int NORMAL = 1;
        int FULL = 2;
        int EXTRA = 3;
    }

    interface JournalMode {
        String OFF = "OFF";
        String TRUNCATE = "TRUNCATE";
        String PERSIST = "PERSIST";
        String WAL = "WAL";
    }

    /**
     * Stored in log.is_nxlog_type and compared against in loadNxLogInfo and insertBulkSummaryInfo.
     */
    public static final int IS_NOT_NXLOG = 0;
    public static final int IS_NXLOG = 1;
}
