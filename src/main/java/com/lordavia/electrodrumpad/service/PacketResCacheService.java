package com.lordavia.electrodrumpad.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 声包磁盘缓存。
 */
public class PacketResCacheService {
    private static final String LOG_TAG = "DiskCacheService";
    /**
     * 419,430,400 bytes; the product fits in int before it is widened to long.
     */
    private static final long DEFAULT_MAX_SIZE = 400 * 1024 * 1024;

    private static PacketResCacheService instance;
    private long maxCacheSize = DEFAULT_MAX_SIZE;
    protected SharedPreferences prefs;
    private DiskCacheSQLHelper dbHelper;

    private PacketResCacheService() {
        prefs = MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        dbHelper = new DiskCacheSQLHelper(MyApp.getContext());
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized PacketResCacheService getInstance() {
        if (instance == null) {
            instance = new PacketResCacheService();
        }
        return instance;
    }

    /**
     * 构造缓存信息实体。
     */
    private CacheEntry buildEntry(SoundPacketBase base) {
        // resId stays null for subtypes other than the two checked.
        String resId = null;
        if (base instanceof SoundPacketBean) {
            resId = CacheEntry.PREFIX_SOUND_PACKET + base.getId();
        } else if (base instanceof SoundPacketLeadBean) {
            resId = CacheEntry.PREFIX_LEAD_SOUND_PACKET + base.getId();
        }
        CacheEntry entry = new CacheEntry();
        File file = CacheDirs.getPacketDir(base);
        entry.setSize(FileUtils.getFileSize(file));
        // The packet URL is the primary key, so there is one row per URL.
        entry.setKey(base.getPacket_url());
        entry.setResId(resId);
        entry.setPath(file.getAbsolutePath());
        return entry;
    }

    /**
     * 查询缓存。
     */
    private CacheEntry lookupEntry(CacheEntry entry) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TableName.NAME,
                new String[]{Columns.COLUMN_PATH, Columns.COLUMN_SIZE, Columns.COLUMN_RES_ID, Columns.COLUMN_ACCESS_COUNT},
                Columns.COLUMN_KEY + "=?", new String[]{entry.getKey()}, null, null, null);
        CacheEntry diskEntry = null;
        // QKEY is the primary key, so at most one row matches.
        boolean recordLost = true;
        int accessCount = 0;
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_PATH));
            long size = cursor.getLong(cursor.getColumnIndex(Columns.COLUMN_SIZE));
            String resId = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_RES_ID));
            accessCount = cursor.getInt(cursor.getColumnIndex(Columns.COLUMN_ACCESS_COUNT));
            diskEntry = new CacheEntry();
            diskEntry.setKey(entry.getKey());
            diskEntry.setResId(resId);
            diskEntry.setPath(path);
            diskEntry.setSize(size);
            recordLost = false;
        }
        cursor.close();
        // A packet directory that exists on disk but has no row is registered again. This call
        // still returns null.
        if (recordLost) {
            File file = new File(entry.getPath());
            if (file.exists()) {
                putEntry(entry);
            }
        } else {
            ContentValues values = new ContentValues();
            // Refreshing the access time moves this entry later in eviction order.
            values.put(Columns.COLUMN_LAST_ACCESS_TIME, System.currentTimeMillis());
            values.put(Columns.COLUMN_ACCESS_COUNT, accessCount + 1);
            db.update(TableName.NAME, values, Columns.COLUMN_KEY + "=?", new String[]{entry.getKey()});
            Logger.debug("cache getDiskCache path:" + diskEntry.getPath() + ",key:" + diskEntry.getKey());
        }
        return diskEntry;
    }

    /**
     * 新增缓存。
     */
    private void insertEntry(CacheEntry entry, EvictionCallback callback) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TableName.NAME,
                new String[]{Columns.COLUMN_KEY, Columns.COLUMN_SIZE},
                Columns.COLUMN_PATH + "=?", new String[]{entry.getPath()}, null, null, null);
        // -1 means the total has not been read yet, so the preference is read only if a row
        // already exists for this path.
        long totalSize = -1;
        while (cursor.moveToNext()) { //先删除旧缓存，并更新已用空间。
            if (totalSize == -1) {
                totalSize = prefs.getLong("KEY_DISK_CACHE_SIZE", 0);
            }
            String key = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_KEY));
            long size = cursor.getLong(cursor.getColumnIndex(Columns.COLUMN_SIZE));
            db.delete(TableName.NAME, Columns.COLUMN_KEY + "=?", new String[]{key});
            totalSize -= size;
            // Clamped so the stored total never goes below zero.
            if (totalSize < 0) totalSize = 0;
            prefs.edit().putLong("KEY_DISK_CACHE_SIZE", totalSize).apply();
        }
        cursor.close();
        //查看新缓存是否放得下，不行就删除。
        evictToFit(entry.getSize(), callback);
        //新增缓存信息。
        ContentValues values = new ContentValues();
        values.put(Columns.COLUMN_KEY, entry.getKey());
        values.put(Columns.COLUMN_PATH, entry.getPath());
        values.put(Columns.COLUMN_RES_ID, entry.getResId());
        values.put(Columns.COLUMN_SIZE, entry.getSize());
        values.put(Columns.COLUMN_LAST_ACCESS_TIME, System.currentTimeMillis());
        values.put(Columns.COLUMN_ACCESS_COUNT, 1);
        // The row is inserted after evictToFit, so the new entry is never chosen for eviction.
        db.insert(TableName.NAME, null, values);
        Logger.debug("cache putDiskCache path:" + entry.getPath() + ",key:" + entry.getKey());
        Logger.debug("cache KEY_DISK_CACHE_SIZE:" + prefs.getLong("KEY_DISK_CACHE_SIZE", 0));
    }

    /**
     * 新增缓存。
     */
    private void putEntry(CacheEntry entry) {
        insertEntry(entry, null);
    }

    /**
     * 从缓存中剔除指定大小的文件，已容纳新文件。
     */
    private void evictToFit(long incomingSize, EvictionCallback callback) {
        List<CacheEntry> delEntries = new ArrayList<>(1);
        // The incoming size is added before the check. For example, 390 MiB stored plus 20 MiB
        // incoming gives 410 MiB, which is over the 400 MiB limit and triggers eviction.
        long totalSize = prefs.getLong("KEY_DISK_CACHE_SIZE", 0) + incomingSize;
        if (totalSize > maxCacheSize) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query(TableName.NAME,
                    new String[]{Columns.COLUMN_KEY, Columns.COLUMN_SIZE, Columns.COLUMN_LAST_ACCESS_TIME,
                            Columns.COLUMN_ACCESS_COUNT, Columns.COLUMN_RES_ID, Columns.COLUMN_PATH},
                    null, null, null, null,
                    Columns.COLUMN_LAST_ACCESS_TIME + " ASC," + Columns.COLUMN_ACCESS_COUNT + " ASC");
            long delSize = 0;
            // Frees at least a third of the limit, about 133 MiB at the default, rather than just
            // the overflow, which leaves room for further inserts.
            long needDelSize = maxCacheSize / 3;
            long tempSize = -1;
            // Rows come least recently accessed first, ties broken by lowest access count. The row
            // that crosses needDelSize is still taken, so delSize can exceed the target.
            while (cursor.moveToNext() && delSize < needDelSize) {
                tempSize = cursor.getLong(cursor.getColumnIndex(Columns.COLUMN_SIZE));
                String key = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_KEY));
                String path = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_PATH));
                String resId = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_RES_ID));
                delSize += tempSize;
                CacheEntry entry = new CacheEntry();
                entry.setKey(key);
                entry.setResId(resId);
                entry.setPath(path);
                entry.setSize(tempSize);
                delEntries.add(entry);
            }
            cursor.close();

            for (int i = 0; i < delEntries.size(); i++) {
                // The row goes even when its file is missing or not writable, and its size has
                // already been counted in delSize.
                db.delete(TableName.NAME, Columns.COLUMN_KEY + "=?", new String[]{delEntries.get(i).getKey()});
                File file = new File(delEntries.get(i).getPath());
                if (!file.exists() || !file.canWrite()) continue;
                FileUtils.delete(file);
                Logger.debug("cache delete:" + file.getAbsolutePath());
            }

            // With those numbers, freeing 140 MiB stores 270 MiB. The stored total includes the
            // incoming entry's size.
            totalSize -= delSize;
            if (totalSize < 0) totalSize = 0;
            prefs.edit().putLong("KEY_DISK_CACHE_SIZE", totalSize).apply();
        } else {
            // Without eviction, the stored total simply grows by the incoming size. This is where
            // an insert is counted.
            prefs.edit().putLong("KEY_DISK_CACHE_SIZE", totalSize).apply();
        }
        // Receives an empty list when nothing was evicted.
        if (callback != null) callback.onEntriesEvicted(delEntries);
    }

    public CacheEntry getDiskCache(SoundPacketBase base) {
        // Packets with expand "1" are never looked up or stored here.
        if(base.getExpand().equals("1")){
            return null;
        }
        return lookupEntry(buildEntry(base));
    }

    public void putDiskCache(SoundPacketBase base) {
        if(base.getExpand().equals("1")){
            return;
        }
        insertEntry(buildEntry(base), null);
    }


    /**
     * Only the row is removed; the files and the stored total stay as they are.
     */
    public void removeDiskCache(String key) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TableName.NAME, Columns.COLUMN_KEY + "=?", new String[]{key});
        Logger.debug("cache removeDiskCache key:" + key);
    }


    public static class CacheEntry {
        public static final String PREFIX_SOUND_PACKET = "SP";
        public static final String PREFIX_LEAD_SOUND_PACKET = "LSP";
        public static final String PREFIX_LIGHT = "LIGHT";
        private String path;
        private String key;
        private String resId;
        private long size;

        public String getPath() {
            return path;
        }

        public String getKey() {
            return key;
        }

        public String getResId() {
            return resId;
        }

        public long getSize() {
            return size;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        public void setSize(long size) {
            this.size = size;
        }

    }

    /**
     * Called after the evicted rows have been deleted from the table.
     */
    public static interface EvictionCallback {
        /**
         * @param evicted entries evicted from cache
         */
        void onEntriesEvicted(List<CacheEntry> evicted);
    }

    private static final class TableName {
        public static final String NAME = "DISK_CACHE";
    }

    private static final class Columns {
        public static final String COLUMN_KEY = "QKEY";
        public static final String COLUMN_PATH = "PATH";
        public static final String COLUMN_RES_ID = "RES_ID";
        public static final String COLUMN_SIZE = "SIZE";
        public static final String COLUMN_LAST_ACCESS_TIME = "LAST_ACCESS_TIME";
        public static final String COLUMN_ACCESS_COUNT = "ACCESS_COUNT";
    }

    private static class DiskCacheSQLHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "disk_cache";
        private static final int DB_VERSION = 1;

        public DiskCacheSQLHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TableName.NAME + "(" + Columns.COLUMN_KEY + " text PRIMARY KEY," + Columns.COLUMN_PATH + " text," + Columns.COLUMN_RES_ID + " text," + Columns.COLUMN_SIZE + " long,"
                    + Columns.COLUMN_LAST_ACCESS_TIME + " long," + Columns.COLUMN_ACCESS_COUNT + " integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
