/*
 * Defines and migrates the app's local SQLite database. It holds sound packets, their courses,
 * per-user course and sound state, banners and light sets. The constructor builds one CREATE TABLE
 * string per table. onCreate runs all of them for a fresh install and seeds the bundled Alien A
 * packet with its courses. onUpgrade walks the stored schema version forward one step at a time,
 * adding columns and tables, and for installs below version 3 it deletes and re-seeds the bundled
 * rows. Both paths collect SQL text in a list and hand it to runStatements, which executes it in
 * order in one transaction.
 */
package com.lordavia.electrodrumpad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.minionscore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Android's open helper calls onCreate when the file has no schema yet and onUpgrade when its
 * stored version is below dbVersion. Both run inside the first getReadableDatabase or
 * getWritableDatabase call on an instance, not in the constructor.
 */
public class SoundPacketDB extends SQLiteOpenHelper {
    private static final String dbName = "packet.db";
    /**
     * Raising this number is what makes onUpgrade run on existing installs. A new step must then
     * be added there under the previous value, and the matching CREATE string here changed too, or
     * fresh and upgraded databases end up with different columns.
     */
    private static final int dbVersion = 7;
    /**
     * Built once in the constructor. onCreate uses all twelve of these strings, while onUpgrade
     * writes its own inline copies of the same CREATE statements for the tables it adds.
     */
    private final String packetTableSql;
    private final String packetLeadTableSql;
    private final String courseTableSql;
    private final String leadCourseTableSql;
    private final String userCourseTableSql;
    private final String leadUserCourseTableSql;
    private final String userSoundTableSql;
    private final String userSoundSkipTableSql;
    private final String userSoundLeadSkipTableSql;
    private final String bannerTableSql;
    private final String lightsTableSql;
    private final String userLightsTableSql;
    /**
     * These public constants are the table names stored in existing database files. Renaming one
     * needs a migration step, and onUpgrade also spells several of them out as literals.
     */
    public static final String packetTable = "packet_table";
    public static final String packetLeadTable = "packet_lead_table";
    public static final String courseTable = "course_table";
    public static final String leadCourseTable = "lead_course_table";
    public static final String userCourseTable = "user_course_table";
    public static final String leadUserCourseTable = "lead_user_course_table";
    public static final String userSoundTable = "user_sound_table";
    public static final String userLightsTable = "user_lights_table";
    public static final String userSoundSkipTable = "user_sound_skip_table";
    public static final String userSoundLeadSkipTable = "user_sound_lead_skip_table";
    public static final String bannerTable = "banner_table";
    public static final String lightsTable = "lights_table";

    /**
     * Column names of packet_table. Each literal is the exact name stored in the database and used
     * by the seed INSERTs, spelling included. Changing a value without an ALTER step leaves old
     * databases with the old column.
     */
    public static class PacketColumns {
        public static final String id = "id";
        /**
         * The re-seed DELETE and the remote id UPDATE in onUpgrade write reomote_id as a literal,
         * so this value and those strings must stay the same.
         */
        public static final String remoteId = "reomote_id";//远端id
        public static final String packetName = "packet_name";
        public static final String artistId = "artist_id";//艺术家id
        public static final String artist = "artist"; //音乐家名字
        public static final String getType = "get_type";
        public static final String consume = "consume";
        public static final String collectState = "collect_state";
        public static final String packetUrl = "packet_url";
        public static final String iconUrl = "icon_url";
        public static final String type = "type";
        public static final String listenUrl = "listen_url";
        public static final String hasCourse = "has_course";
        public static final String padModel = "pad_model";
        public static final String musicModel = "music_model";
        /**
         * The same literal is used by the course tables' difficulty columns. Step 1 of onUpgrade
         * adds it to packet_table with default 5 and to course_table with default 1.
         */
        public static final String difficulty = "diffculty";
        public static final String expand = "expand";
        public static final String updatedAt = "updated_at";
        public static final String downloadNum = "download_num"; //下载次数
        public static final String remotePacketVersion = "reomote_packet_version"; //远端的曲包版本号
        public static final String packetVersion = "packet_version";//曲包版本号
        public static final String packetInfoVersion = "packet_info_version";//当前的数据版本号
    }

    /**
     * Column names of course_table. In the seed rows, musicId matches the owning packet's remote
     * id (9 or 43), not its row id, and onUpgrade deletes seeded courses by those same numbers.
     */
    public static class CourseColumns {
        public static final String id = "id";
        public static final String musicId = "music_id";
        public static final String name = "name";
        public static final String iconUrl = "icon_url";
        public static final String courseIndex = "course_index";
        public static final String unlockScore = "unlock_score";
        public static final String padsLocation = "pads_location";
        public static final String course = "course";
        public static final String courseType = "course_type";
        public static final String difficulty = "diffculty";
    }

    public static class BannerColumns {
        public static final String id = "id";
        public static final String bannerUrl = "banner_url";
        public static final String detailsType = "details_type";
        public static final String details = "details";
        public static final String musicId = "music_id";//远端Music_id
        public static final String bannerType = "banner_type";
        /**
         * SQLite matches column names without regard to case, so queries can refer to this
         * upper-case name in either case.
         */
        public static final String weight = "WEIGHT";        //权重
    }

    /**
     * Column names of user_course_table, holding each user's last and best score and lock flag per
     * course. Seeded rows use user id -1. Step 1 of onUpgrade removes duplicates per course_id,
     * and step 2 sets user_id to -1 on every existing row.
     */
    public static class UserCourseColumns {
        public static final String id = "id";
        public static final String courseId = "course_id";
        public static final String lastScore = "last_score";
        public static final String bestScore = "best_score";
        public static final String isLock = "Is_lock";
        public static final String userId = "user_id";
    }
    /**
     * Column names of lights_table. lights_count is declared TEXT. lights_id carries a UNIQUE
     * constraint, so a second plain INSERT with the same lights id fails.
     */
    public static class LightsColumns {
        public static final String id = "id";
        public static final String lightsId = "lights_id";
        public static final String lightsDownloadUrl = "lights_download_url";
        public static final String lightsIconUrl = "lights_icon_url";
        public static final String lightsName = "lights_name";
        public static final String lightsCount = "lights_count";
        public static final String lightsAuthor = "lights_author";
        public static final String lightsType = "lights_type";
        public static final String userUnlock = "user_unlock";
        public static final String lightsCreatedAt = "lights_created_at";
    }

    /**
     * Column names of packet_lead_table. It mirrors packet_table but keys a packet by a TEXT uuid
     * plus a lead code instead of an integer remote id. It has no collect-state, download-count or
     * packet-version columns, only packetInfoVersion.
     */
    public static class PacketLeadColumns {
        public static final String id = "id";
        public static final String remoteUuId = "reomote_uu_id";//远端uuId
        public static final String leadCode = "lead_code";
        public static final String packetName = "packet_name";
        public static final String artistId = "artist_id";//艺术家id
        public static final String artist = "artist";
        public static final String getType = "get_type";
        public static final String consume = "consume";
        public static final String packetUrl = "packet_url";
        public static final String iconUrl = "icon_url";
        public static final String type = "type";
        public static final String listenUrl = "listen_url";
        public static final String hasCourse = "has_course";
        public static final String padModel = "pad_model";
        public static final String musicModel = "music_model";
        public static final String difficulty = "diffculty";
        public static final String expand = "expand";
        public static final String updatedAt = "updated_at";
        public static final String packetInfoVersion = "packet_info_version";//当前的数据版本号
    }

    /**
     * Column names of user_sound_skip_table, keyed by an integer sound id.
     * UserSoundLeadSkipColumns below has the same layout but keys by a TEXT uuid.
     */
    public static class UserSoundSkipColumns {
        public static final String id = "id";
        public static final String soundId = "sound_id";
        public static final String userId = "user_id";
        public static final String isSkip = "is_skip";
        public static final String isFinishCourse = "is_finish_course"; //该音乐是否已经完成课程
    }
    public static class UserSoundLeadSkipColumns {
        public static final String id = "id";
        public static final String soundUuId = "sound_uu_id";
        public static final String userId = "user_id";
        public static final String isSkip = "is_skip";
        public static final String isFinishCourse = "is_finish_course"; //该音乐是否已经完成课程
    }

    /**
     * Same columns as CourseColumns, except musicUuId, which is TEXT where course_table's musicId
     * is INTEGER.
     */
    public static class LeadCourseColumns {
        public static final String id = "id";
        public static final String musicUuId = "music_uu_id";
        public static final String name = "name";
        public static final String iconUrl = "icon_url";
        public static final String courseIndex = "course_index";
        public static final String unlockScore = "unlock_score";
        public static final String padsLocation = "pads_location";
        public static final String course = "course";
        public static final String courseType = "course_type";
        public static final String difficulty = "diffculty";
    }

    public static class LeadUserCourseColumns {
        public static final String id = "id";
        public static final String courseId = "course_id";
        public static final String lastScore = "last_score";
        public static final String bestScore = "best_score";
        public static final String isLock = "Is_lock";
        public static final String userId = "user_id";
    }

    /**
     * There is no id column here. sound_id itself is the primary key of user_sound_table, so the
     * table holds at most one row per sound whatever the user_id.
     */
    public static class UserSoundColumns {
        public static final String soundId = "sound_id";
        public static final String lockStatus = "lock_status";
        public static final String isCollect = "is_collect";
        public static final String userId = "user_id";
    }

    /**
     * Unlike UserSoundColumns, this table has its own id key, so several rows may share one
     * sound_id.
     */
    public static class UserLightsColumns {
        public static final String id = "id";
        public static final String soundId = "sound_id";
        public static final String lockStatus = "lock_status";
        public static final String userId = "user_id";
    }

    /**
     * Only builds SQL text. No database file is opened or created until one of the helper's
     * get...Database methods is called.
     */
    public SoundPacketDB(Context context) {
        super(context, dbName, null, dbVersion);


        // Every seed INSERT into packet_table names its columns, so this order only affects SELECT
        // *. No column here has a default. On upgraded installs, step 1 gives music_model default
        // 0 and diffculty default 5, and step 2 gives artist_id default -2.
        packetTableSql = " CREATE TABLE " + packetTable + "(id INTEGER PRIMARY KEY" + "," + PacketColumns.remoteId + "  INTEGER ," + PacketColumns.packetName +
                " TEXT," + PacketColumns.artist + " TEXT," + PacketColumns.artistId + " INTEGER," + PacketColumns.getType +
                " INTEGER," + PacketColumns.consume + " INTEGER," + PacketColumns.collectState + " INTEGER," +
                PacketColumns.packetUrl + " TEXT," + PacketColumns.iconUrl + " TEXT," + PacketColumns.type + " TEXT," +
                PacketColumns.listenUrl + " TEXT," + PacketColumns.hasCourse + " INTEGER," + PacketColumns.padModel + " INTEGER," +
                PacketColumns.musicModel + " INTEGER," + PacketColumns.difficulty + " INTEGER," + PacketColumns.downloadNum + " INTEGER," +
                PacketColumns.updatedAt + " TEXT," + PacketColumns.packetVersion + " INTEGER," + PacketColumns.remotePacketVersion + " INTEGER," +
                PacketColumns.packetInfoVersion + " INTEGER," + PacketColumns.expand + " TEXT);";

        // Identical to the CREATE written inline in step 3 of onUpgrade. A column added here also
        // needs an ALTER step for installs that already have the table.
        packetLeadTableSql = " CREATE TABLE " + packetLeadTable + "(id INTEGER PRIMARY KEY" + "," +
                PacketLeadColumns.remoteUuId + "  TEXT ," +
                PacketLeadColumns.leadCode + "  TEXT ," +
                PacketLeadColumns.packetName + " TEXT," +
                PacketLeadColumns.artist + " TEXT," +
                PacketLeadColumns.artistId + " INTEGER," +
                PacketLeadColumns.getType + " INTEGER," +
                PacketLeadColumns.consume + " INTEGER," +
                PacketLeadColumns.packetUrl + " TEXT," +
                PacketLeadColumns.iconUrl + " TEXT," +
                PacketLeadColumns.type + " TEXT," +
                PacketLeadColumns.listenUrl + " TEXT," +
                PacketLeadColumns.hasCourse + " INTEGER," +
                PacketLeadColumns.padModel + " INTEGER," +
                PacketLeadColumns.musicModel + " INTEGER," +
                PacketLeadColumns.difficulty + " INTEGER," +
                "" + PacketLeadColumns.updatedAt + " TEXT," +
                "" + PacketLeadColumns.packetInfoVersion + " INTEGER," +
                "" + PacketLeadColumns.expand + " TEXT);";

        // course_type has no default here, so seed courses inserted by onCreate get NULL for it.
        // On installs upgraded through step 3, the column was added with default 0.
        courseTableSql = " CREATE TABLE " + courseTable + "(id INTEGER PRIMARY KEY" + "," +
                CourseColumns.musicId + " INTEGER," +
                CourseColumns.name + " TEXT," +
                CourseColumns.iconUrl + " TEXT," +
                CourseColumns.courseIndex + " INTEGER," +
                CourseColumns.unlockScore + " INTEGER," +
                CourseColumns.difficulty + " INTEGER," +
                CourseColumns.padsLocation + " TEXT,"
                + CourseColumns.course + " TEXT," + CourseColumns.courseType + " INTEGER);";

        leadCourseTableSql = " CREATE TABLE " + leadCourseTable + "(id INTEGER PRIMARY KEY" + "," +
                LeadCourseColumns.musicUuId + " TEXT," +
                LeadCourseColumns.name + " TEXT," +
                LeadCourseColumns.iconUrl + " TEXT," +
                LeadCourseColumns.courseIndex + " INTEGER," +
                LeadCourseColumns.unlockScore + " INTEGER," +
                LeadCourseColumns.difficulty + " INTEGER," +
                LeadCourseColumns.padsLocation + " TEXT,"
                + LeadCourseColumns.course + " TEXT," + LeadCourseColumns.courseType + " INTEGER);";

        // AUTOINCREMENT stops SQLite from handing out ids of deleted rows again. Seed inserts pass
        // null for id to get the next one.
        userCourseTableSql = " CREATE TABLE " + userCourseTable + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                UserCourseColumns.userId + " INTEGER," +
                UserCourseColumns.courseId + " INTEGER," +
                UserCourseColumns.lastScore + " INTEGER," +
                UserCourseColumns.bestScore + " INTEGER," +
                UserCourseColumns.isLock + " INTEGER" + ");";

        leadUserCourseTableSql = " CREATE TABLE " + leadUserCourseTable + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                LeadUserCourseColumns.userId + " INTEGER," +
                LeadUserCourseColumns.courseId + " INTEGER," +
                LeadUserCourseColumns.lastScore + " INTEGER," +
                LeadUserCourseColumns.bestScore + " INTEGER," +
                LeadUserCourseColumns.isLock + " INTEGER" + ");";

        // addInitialData's INSERT into this table lists no column names and passes values
        // positionally. It therefore relies on the order sound_id, user_id, is_collect,
        // lock_status.
        userSoundTableSql = " CREATE TABLE " + userSoundTable + "(sound_id INTEGER PRIMARY KEY " + "," +
                UserSoundColumns.userId + " INTEGER," +
                UserSoundColumns.isCollect + " INTEGER," +
                UserSoundColumns.lockStatus + " INTEGER" + ");";
        // INTEGER PRIMARY KEY without AUTOINCREMENT is an alias for the rowid. A null id gets a
        // fresh value, but the id of a deleted last row can be handed out again.
        userLightsTableSql = " CREATE TABLE " + userLightsTable + "(id INTEGER PRIMARY KEY " + "," +
                UserLightsColumns.soundId + " INTEGER," +
                UserLightsColumns.userId + " INTEGER," +
                UserLightsColumns.lockStatus + " INTEGER" + ");";

        // Nothing in this table enforces one row per user and sound. Two rows with the same
        // user_id and sound_id can both be inserted.
        userSoundSkipTableSql = " CREATE TABLE " + userSoundSkipTable + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                UserSoundSkipColumns.userId + " INTEGER," +
                UserSoundSkipColumns.soundId + " INTEGER," +
                UserSoundSkipColumns.isSkip + " INTEGER," +
                UserSoundSkipColumns.isFinishCourse + " INTEGER" + ");";

        userSoundLeadSkipTableSql = " CREATE TABLE " + userSoundLeadSkipTable + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                UserSoundLeadSkipColumns.userId + " INTEGER," +
                UserSoundLeadSkipColumns.soundUuId + " TEXT," +
                UserSoundLeadSkipColumns.isSkip + " INTEGER," +
                UserSoundLeadSkipColumns.isFinishCourse + " INTEGER" + ");";

        // weight has no default in this CREATE. Step 3 of onUpgrade adds it with default 1, so on
        // upgraded installs any banner inserted without a weight gets 1.
        bannerTableSql = "CREATE TABLE " + bannerTable +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                BannerColumns.bannerUrl + " TEXT," +
                BannerColumns.detailsType + " INTEGER," +
                BannerColumns.details + " TEXT," +
                BannerColumns.bannerType + " INTEGER," +
                BannerColumns.weight + " INTEGER," +
                BannerColumns.musicId + " INTEGER);";

        // Created both here and by step 6 of onUpgrade with the same text, so a change to the
        // columns has to be made in both places.
        lightsTableSql = "CREATE TABLE " + lightsTable +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                LightsColumns.lightsId + " INTEGER," +
                LightsColumns.lightsDownloadUrl + " TEXT," +
                LightsColumns.lightsIconUrl + " TEXT," +
                LightsColumns.lightsName + " TEXT," +
                LightsColumns.lightsCount + " TEXT," +
                LightsColumns.lightsAuthor + " TEXT," +
                LightsColumns.lightsType + " INTEGER," +
                LightsColumns.userUnlock + " INTEGER," +
                LightsColumns.lightsCreatedAt + " TEXT," +
                "UNIQUE(" + LightsColumns.lightsId + "));";

    }


    /**
     * Runs every statement inside one transaction, so they commit together only if all succeed. An
     * exception is logged; the unfinished transaction makes the helper roll back, so the new version
     * is not recorded and the steps run again on the next open.
     */
    private void runStatements(SQLiteDatabase db, List<String> statements) {
        db.beginTransaction();
        try {
            // Statements run strictly in list order. Each CREATE or ALTER must therefore come
            // before any INSERT, UPDATE or DELETE that uses its table or column. The first failing
            // statement jumps to the catch and skips all that remain.
            for (String s : statements) {
                db.execSQL(s);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is not rethrown, so onCreate and onUpgrade return normally even when
            // their work was abandoned.
            Logger.error("SoundPacketDB initData eroor.", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs only for a database with no schema. Every table starts empty, so the fixed ids in the
     * seed rows cannot collide with existing data.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        List<String> statements = new ArrayList<String>();
        statements.add(packetTableSql);
        statements.add(courseTableSql);
        statements.add(userCourseTableSql);
        statements.add(userSoundTableSql);
        statements.add(bannerTableSql);
        statements.add(lightsTableSql);
        statements.add(userLightsTableSql);
        statements.add(packetLeadTableSql);
        statements.add(userSoundSkipTableSql);
        statements.add(leadCourseTableSql);
        statements.add(userSoundLeadSkipTableSql);
        statements.add(leadUserCourseTableSql);
        // Added after all twelve CREATE statements because runStatements keeps list order. Only
        // the Alien A rows are seeded here. The rows with remote ids 9 and 10 from addInitialData
        // are added only by the oldVersion-below-3 branch of onUpgrade.
        addAlienAData(statements);
        runStatements(db, statements);
    }

    /**
     * Appends INSERT text, without running it, for two bundled packets (remote ids 9 and 10),
     * sixteen courses of packet 9, a user_course row for course 1, two banners, and user_sound
     * rows. Its one caller is the oldVersion-below-3 branch of onUpgrade, which first deletes rows
     * with these ids and adds, earlier in the list, the columns these inserts name.
     */
    @Deprecated
    private void addInitialData(List<String> statements) {
        // Values follow the listed column order, not the table's. Here packetName is Alien, artist
        // is Electro Drum Pad and artistId is the quoted -2, which INTEGER affinity stores as the
        // number -2. id is null so a new row id is assigned. expand and packetInfoVersion are
        // given as '0' and '1'.
        String alienPacket = " INSERT INTO " + SoundPacketDB.packetTable + " " + "(" +
                SoundPacketDB.PacketColumns.id + "," + SoundPacketDB.PacketColumns.remoteId + "," + SoundPacketDB.PacketColumns.packetName +
                "," + SoundPacketDB.PacketColumns.artist + "," + SoundPacketDB.PacketColumns.artistId + "," +
                SoundPacketDB.PacketColumns.getType + "," + SoundPacketDB.PacketColumns.consume + "," +
                SoundPacketDB.PacketColumns.collectState + "," + SoundPacketDB.PacketColumns.packetUrl + "," +
                SoundPacketDB.PacketColumns.iconUrl + "," + SoundPacketDB.PacketColumns.type + "," +
                SoundPacketDB.PacketColumns.listenUrl + "," + SoundPacketDB.PacketColumns.hasCourse + "," +
                SoundPacketDB.PacketColumns.padModel + "," + SoundPacketDB.PacketColumns.musicModel + "," +
                SoundPacketDB.PacketColumns.difficulty + "," + SoundPacketDB.PacketColumns.expand + "," +
                SoundPacketDB.PacketColumns.packetInfoVersion + ")" + " VALUES " +
                "(" + "null" + "," + 9 + ",'" + "Alien" + "','" + "Electro Drum Pad" + "','" +
                "-2" + "'," + "0" + "," + "0" + "," + "0" + "," +
                "'" + "file:///android_asset/Alien.zip" + "','" + "file:///android_asset/icon_alien.png" + "'," +
                "'" + "" + "','" + "file:///android_asset/alien.mp3" + "'," +
                "" + 1 + "," + 2 + "," + 0 + "," + 3 + "," + "'0','1') ";
        statements.add(alienPacket);

        // Same column list as the Alien row, but with remote id 10, hasCourse 0 and padModel 1. No
        // course rows are seeded for this packet.
        String oldPacket = " INSERT INTO " + SoundPacketDB.packetTable + " " + "(" +
                SoundPacketDB.PacketColumns.id + "," + SoundPacketDB.PacketColumns.remoteId + "," + SoundPacketDB.PacketColumns.packetName +
                "," + SoundPacketDB.PacketColumns.artist + "," + SoundPacketDB.PacketColumns.artistId + "," +
                SoundPacketDB.PacketColumns.getType + "," + SoundPacketDB.PacketColumns.consume + "," +
                SoundPacketDB.PacketColumns.collectState + "," + SoundPacketDB.PacketColumns.packetUrl + "," +
                SoundPacketDB.PacketColumns.iconUrl + "," + SoundPacketDB.PacketColumns.type + "," +
                SoundPacketDB.PacketColumns.listenUrl + "," + SoundPacketDB.PacketColumns.hasCourse + "," +
                SoundPacketDB.PacketColumns.padModel + "," + SoundPacketDB.PacketColumns.musicModel + "," +
                SoundPacketDB.PacketColumns.difficulty + "," + SoundPacketDB.PacketColumns.expand + "," +
                SoundPacketDB.PacketColumns.packetInfoVersion + ")" + " VALUES " +
                "(" + "null" + "," + 10 + ",'" + "Electro Drum Pad" + "','" + "Electro Drum Pad" + "','" +
                "-2" + "'," + "0" + "," + "0" + "," + "0" + "," +
                "'" + "file:///android_asset/Old48.zip" + "','" + "file:///android_asset/icon_old.png" + "'," +
                "'" + "" + "','" + "file:///android_asset/Electro Drum Pad.mp3" + "'," +
                0 + "," + 1 + "," + 0 + "," + 3 + "," + "'0','1') ";
        statements.add(oldPacket);
        // Shared prefix for every course insert. course_type is not listed, so these rows take
        // that column's default. On the upgrade path that default is 0, because step 3's ALTER
        // comes earlier in the same statement list.
        String baseCourse = " INSERT INTO " + SoundPacketDB.courseTable +
                "(" + SoundPacketDB.CourseColumns.id + "," + SoundPacketDB.CourseColumns.musicId + "," +
                SoundPacketDB.CourseColumns.name + "," + SoundPacketDB.CourseColumns.iconUrl + "," +
                SoundPacketDB.CourseColumns.courseIndex + " ," + CourseColumns.unlockScore + "," + CourseColumns.difficulty + "," +
                SoundPacketDB.CourseColumns.padsLocation + "," + SoundPacketDB.CourseColumns.course + ")" + " VALUES ";
        // courseValues is rebuilt before each insert with that course's name and icon. Each row is
        // id, musicId 9, this text, courseIndex, unlockScore 70, difficulty 1, padsLocation and
        // the course JSON path. The first row is id 1 with courseIndex 0.
        String courseValues = "'" + "课程01" + "','" + "file:///android_asset/course_alien_1.png" + "',";
        statements.add(baseCourse + "(" + 1 + "," + 9 + "," + courseValues + 0 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3" + "'," + "'" + "file:///android_asset/Course_Alien_1.json" + "') ");
        courseValues = "'" + "课程02" + "','" + "file:///android_asset/course_alien_2.png" + "',";
        statements.add(baseCourse + "(" + 2 + "," + 9 + "," + courseValues + 1 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3" + "'," + "'" + "file:///android_asset/Course_Alien_2.json" + "') ");

        courseValues = "'" + "课程03" + "','" + "file:///android_asset/course_alien_3.png" + "',";
        statements.add(baseCourse + "(" + 3 + "," + 9 + "," + courseValues + 2 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3" + "'," + "'" + "file:///android_asset/Course_Alien_3.json" + "') ");

        courseValues = "'" + "课程04" + "','" + "file:///android_asset/course_alien_4.png" + "',";
        statements.add(baseCourse + "(" + 4 + "," + 9 + "," + courseValues + 3 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_4_1,A_4_2" + "'," + "'" + "file:///android_asset/Course_Alien_4.json" + "') ");

        courseValues = "'" + "课程05" + "','" + "file:///android_asset/course_alien_5.png" + "',";
        statements.add(baseCourse + "(" + 5 + "," + 9 + "," + courseValues + 4 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2" + "'," + "'" + "file:///android_asset/Course_Alien_5.json" + "') ");
        courseValues = "'" + "课程06" + "','" + "file:///android_asset/course_alien_6.png" + "',";
        statements.add(baseCourse + "(" + 6 + "," + 9 + "," + courseValues + 5 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_2_2,A_3_1,A_4_1,A_3_2,A_4_2" + "'," + "'" + "file:///android_asset/Course_Alien_6.json" + "') ");
        courseValues = "'" + "课程07" + "','" + "file:///android_asset/course_alien_7.png" + "',";
        statements.add(baseCourse + "(" + 7 + "," + 9 + "," + courseValues + 6 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2,A_2_2,A_3_1,A_4_1,A_3_2" + "'," + "'" + "file:///android_asset/Course_Alien_7.json" + "') ");
        courseValues = "'" + "课程08" + "','" + "file:///android_asset/course_alien_8.png" + "',";
        statements.add(baseCourse + "(" + 8 + "," + 9 + "," + courseValues + 7 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_4_1,A_4_3,A_2_3,A_3_3,A_4_2" + "'," + "'" + "file:///android_asset/Course_Alien_8.json" + "') ");
        courseValues = "'" + "课程09" + "','" + "file:///android_asset/course_full_A.png" + "',";
        statements.add(baseCourse + "(" + 9 + "," + 9 + "," + courseValues + 8 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2,A_2_2,A_3_1,A_4_1,A_3_2,A_4_2,A_4_3,A_2_3,A_3_3" + "'," + "'" + "file:///android_asset/Course_Alien_9.json" + "') ");
        courseValues = "'" + "课程10" + "','" + "file:///android_asset/course_full_B.png" + "',";
        statements.add(baseCourse + "(" + 10 + "," + 9 + "," + courseValues + 9 + "," +
                70 + "," + 1 + "," + "'" + "B_1_1,B_1_2,B_1_3" + "'," + "'" + "file:///android_asset/Course_Alien_10.json" + "') ");
        courseValues = "'" + "课程11" + "','" + "file:///android_asset/course_alien_11.png" + "',";
        statements.add(baseCourse + "(" + 11 + "," + 9 + "," + courseValues + 10 + "," +
                70 + "," + 1 + "," + "'" + "B_1_1,B_1_2,B_1_3,B_3_1,B_3_3" + "'," + "'" + "file:///android_asset/Course_Alien_11.json" + "') ");
        courseValues = "'" + "课程12" + "','" + "file:///android_asset/course_alien_12.png" + "',";
        statements.add(baseCourse + "(" + 12 + "," + 9 + "," + courseValues + 11 + "," +
                70 + "," + 1 + "," + "'" + "B_1_1,B_1_2,B_1_3,B_2_1,B_2_2,B_2_3,B_3_2" + "'," + "'" + "file:///android_asset/Course_Alien_12.json" + "') ");
        courseValues = "'" + "课程13" + "','" + "file:///android_asset/course_alien_13.png" + "',";
        statements.add(baseCourse + "(" + 13 + "," + 9 + "," + courseValues + 12 + "," +
                70 + "," + 1 + "," + "'" + "B_1_1,B_1_2,B_1_3,B_2_1,B_2_2,B_2_3,B_3_1,B_3_2,B_3_3" + "'," + "'" + "file:///android_asset/Course_Alien_13.json" + "') ");
        courseValues = "'" + "课程14" + "','" + "file:///android_asset/course_alien_14.png" + "',";
        statements.add(baseCourse + "(" + 14 + "," + 9 + "," + courseValues + 13 + "," +
                70 + "," + 1 + "," + "'" + "B_1_1,B_1_2,B_1_3,B_2_1,B_4_1,B_4_2,B_4_3" + "'," + "'" + "file:///android_asset/Course_Alien_14.json" + "') ");
        courseValues = "'" + "课程15" + "','" + "file:///android_asset/course_full_B.png" + "',";
        statements.add(baseCourse + "(" + 15 + "," + 9 + "," + courseValues + 14 + "," +
                70 + "," + 1 + "," + "'" + "B_1_1,B_1_2,B_1_3,B_2_1,B_2_2,B_2_3,B_3_1,B_3_2,B_3_3,B_4_1,B_4_2,B_4_3" + "'," + "'" + "file:///android_asset/Course_Alien_15.json" + "') ");

        courseValues = "'" + "课程16" + "','" + "file:///android_asset/course_full.png" + "',";
        // Here the id does not follow the index: id 39 carries courseIndex 15. Ids 40 to 48 belong
        // to the Alien A courses in addAlienAData, so the two id ranges must stay apart.
        statements.add(baseCourse + "(" + 39 + "," + 9 + "," + courseValues + 15 + "," +
                70 + "," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2,A_2_2,A_3_1,A_4_1,A_3_2,A_4_2,A_4_3,A_2_3,A_3_3,B_1_1,B_1_2,B_1_3,B_2_1,B_2_2,B_2_3,B_3_1,B_3_2,B_3_3,B_4_1,B_4_2,B_4_3" + "'," + "'" + "file:///android_asset/Course_Alien_16.json" + "') ");

        // Seeds user -1's row for course 1, the courseIndex 0 course, with both scores 0 and
        // is_lock 1. The column list names bestScore before lastScore, and the values follow that
        // order.
        statements.add(" INSERT INTO " + SoundPacketDB.userCourseTable + "(" + SoundPacketDB.UserCourseColumns.id + "," +
                UserCourseColumns.userId + "," + UserCourseColumns.courseId + "," + UserCourseColumns.bestScore + "," +
                UserCourseColumns.lastScore + "," + UserCourseColumns.isLock + ") VALUES (null," +
                -1 + "," + 1 + "," + 0 + "," + 0 + "," + 1 + ") ");
        // Neither banner here names weight, and on the upgrade path step 3 has added that column
        // with default 1, so both get weight 1. Both use banner_type 0, while addAlienAData's
        // banner uses 1 with an explicit weight.
        statements.add(" INSERT INTO " + SoundPacketDB.bannerTable +
                "(" + BannerColumns.id + "," + BannerColumns.bannerUrl + "," + BannerColumns.detailsType + "," + BannerColumns.details + "," + BannerColumns.bannerType + "," + BannerColumns.musicId + ")" +
                " VALUES (null,'file:///android_asset/banner_alien.png',1,'',0," + 9 + ")");

        statements.add(" INSERT INTO " + SoundPacketDB.bannerTable +
                "(" + BannerColumns.id + "," + BannerColumns.bannerUrl + "," + BannerColumns.detailsType + "," + BannerColumns.details + "," + BannerColumns.bannerType + "," + BannerColumns.musicId + ")" +
                " VALUES (null,'file:///android_asset/banner_old.png',1,'',0," + 10 + ")");

        // Maps each name from IntegralUtils.getUnlockedStyleNames to a fixed sound id, and skips
        // any other name through continue. For example, Orchestral gives 19 and a row (19, 0, 0,
        // 1).
        for (String ins : IntegralUtils.getUnlockedStyleNames()) {
            int musicId;
            if (ins.equals("Electronic")) musicId = 18;
            else if (ins.equals("Orchestral")) musicId = 19;
            else if (ins.equals("Splendor")) musicId = 20;
            else if (ins.equals("Vivacious")) musicId = 21;
            else continue;
            // Positional values are sound_id, user_id 0, is_collect 0, lock_status 1. sound_id is
            // the primary key, so the same id appearing twice makes this statement fail and
            // runStatements stops there.
            statements.add(" INSERT INTO " + SoundPacketDB.userSoundTable + " VALUES (" + musicId + "," + 0 + "," + 0 + "," + 1 + ")");
        }
    }


    /**
     * Appends INSERT text for the Alien A packet (remote id 43), its nine courses with ids 40 to
     * 48, a user_course row for course 40 and one banner. onCreate calls it on empty tables. The
     * oldVersion-below-3 branch of onUpgrade calls it after deleting rows for remote id 43 and for
     * course 40.
     */
    private void addAlienAData(List<String> statements) {
        // Here artistId precedes artist in the column list, so the values are '-2' then Electro
        // Drum Pad. Then come hasCourse 1, padModel 3, musicModel 1 and difficulty 3. expand and
        // packetInfoVersion are the bare numbers 0 and 1.
        String oldPacket = " INSERT INTO " + SoundPacketDB.packetTable + " " + "(" +
                PacketColumns.id + "," + PacketColumns.remoteId + "," + PacketColumns.packetName +
                "," + PacketColumns.artistId + "," + PacketColumns.artist + "," +
                PacketColumns.getType + "," + PacketColumns.consume + "," +
                PacketColumns.collectState + "," + PacketColumns.packetUrl + "," +
                PacketColumns.iconUrl + "," + PacketColumns.type + "," +
                PacketColumns.listenUrl + "," + PacketColumns.hasCourse + "," +
                PacketColumns.padModel + "," + PacketColumns.musicModel + "," +
                PacketColumns.difficulty + "," + PacketColumns.expand + "," +
                PacketColumns.packetInfoVersion + ")" + " VALUES " +
                "(" + "null" + "," + 43 + ",'" + "Alien A" + "','" + "-2" + "','" + "Electro Drum Pad" + "'," +
                0 + "," + 0 + "," + 0 + "," +
                "'" + "file:///android_asset/Alien_A.zip" + "','" + "file:///android_asset/icon_alien.png" + "'," +
                "'" + "" + "','" + "file:///android_asset/alien_a.mp3" + "'," +
                1 + "," + 3 + "," + 1 + "," + 3 + "," + "0,1) ";
        statements.add(oldPacket);
        String baseCourse = " INSERT INTO " + courseTable +
                "(" + CourseColumns.id + "," + CourseColumns.musicId + "," +
                CourseColumns.name + "," + CourseColumns.iconUrl + "," +
                CourseColumns.courseIndex + " ," + CourseColumns.unlockScore + "," + CourseColumns.difficulty +
                "," + CourseColumns.padsLocation + "," + CourseColumns.course + ")" + " VALUES ";
        // Each course row is id, musicId 43, name, icon, courseIndex, unlockScore 70, difficulty
        // 1, padsLocation and JSON path. The assets and pad lists match the first nine courses of
        // packet 9; only the ids and musicId differ. For example, course1 is id 40 with index 0.
        String course1 = "(" + 40 + "," + 43 + "," + "'课程01','" + "file:///android_asset/" + "course_alien_1.png" + "',0,70," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3" + "','" + "file:///android_asset/" + "Course_Alien_1.json" + "') ";
        statements.add(baseCourse + course1);
        String course2 = "(" + 41 + "," + 43 + "," + "'课程02','" + "file:///android_asset/" + "course_alien_2.png" + "',1,70," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3" + "','" + "file:///android_asset/" + "Course_Alien_2.json" + "') ";
        statements.add(baseCourse + course2);
        String course3 = "(" + 42 + "," + 43 + "," + "'课程03','" + "file:///android_asset/" + "course_alien_3.png" + "',2,70," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3" + "','" + "file:///android_asset/" + "Course_Alien_3.json" + "') ";
        statements.add(baseCourse + course3);
        String course4 = "(" + 43 + "," + 43 + "," + "'课程04','" + "file:///android_asset/" + "course_alien_4.png" + "',3,70," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_4_1,A_4_2" + "','" + "file:///android_asset/" + "Course_Alien_4.json" + "') ";
        statements.add(baseCourse + course4);
        String course5 = "(" + 44 + "," + 43 + "," + "'课程05','" + "file:///android_asset/" + "course_alien_5.png" + "',4,70," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2" + "','" + "file:///android_asset/" + "Course_Alien_5.json" + "') ";
        statements.add(baseCourse + course5);
        String course6 = "(" + 45 + "," + 43 + "," + "'课程06','" + "file:///android_asset/" + "course_alien_6.png" + "',5,70," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_2_2,A_3_1,A_4_1,A_3_2,A_4_2" + "','" + "file:///android_asset/" + "Course_Alien_6.json" + "') ";
        statements.add(baseCourse + course6);
        String course7 = "(" + 46 + "," + 43 + "," + "'课程07','" + "file:///android_asset/" + "course_alien_7.png" + "',6,70," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2,A_2_2,A_3_1,A_4_1,A_3_2" + "','" + "file:///android_asset/" + "Course_Alien_7.json" + "') ";
        statements.add(baseCourse + course7);
        String course8 = "(" + 47 + "," + 43 + "," + "'课程08','" + "file:///android_asset/" + "course_alien_8.png" + "',7,70," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_4_1,A_4_3,A_2_3,A_3_3,A_4_2" + "','" + "file:///android_asset/" + "Course_Alien_8.json" + "') ";
        statements.add(baseCourse + course8);
        String course9 = "(" + 48 + "," + 43 + "," + "'课程09','" + "file:///android_asset/" + "course_full_A.png" + "',8,70," + 1 + "," + "'" + "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2,A_2_2,A_3_1,A_4_1,A_3_2,A_4_2,A_4_3,A_2_3,A_3_3" + "','" + "file:///android_asset/" + "Course_Alien_9.json" + "') ";
        statements.add(baseCourse + course9);
        // The starting row for user -1 points at course 40, the Alien A course with courseIndex 0,
        // with both scores 0 and is_lock 1.
        statements.add(" INSERT INTO " + userCourseTable + "(" + UserCourseColumns.id + "," +
                UserCourseColumns.userId + "," + UserCourseColumns.courseId + "," + UserCourseColumns.bestScore + "," +
                UserCourseColumns.lastScore + "," + UserCourseColumns.isLock + ") VALUES (null," +
                -1 + "," + 40 + "," + 0 + "," + 0 + "," + 1 + ") ");
        // This banner names weight explicitly as 5 and uses banner_type 1, so unlike the
        // addInitialData banners it does not depend on a column default.
        statements.add(" INSERT INTO " + bannerTable +
                "(" + BannerColumns.id + "," + BannerColumns.bannerUrl + "," + BannerColumns.detailsType + "," + BannerColumns.details + "," + BannerColumns.bannerType + "," + BannerColumns.weight + "," + BannerColumns.musicId + ")" +
                " VALUES (null,'file:///android_asset/banner_alienA.png',1,'',1," + 5 + "," + 43 + ")");
    }

    /**
     * Receives the stored version, and dbVersion 7 as newVersion. Each block handles one version
     * and increments fromVersion, so the next block's test also passes and the schema is walked
     * through every later step. For example, oldVersion 2 runs steps 2 to 6 plus the re-seed
     * block, while oldVersion 5 runs only steps 5 and 6.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> statements = new ArrayList<String>();
        // These locals hold the same text as the static names, and courseTable hides the static
        // field inside this method. userCourseTable and the lead table names still come from the
        // static fields.
        String courseTable = "course_table";
        String bannerTableAlter = "banner_table";
        String packetTableAlter = "packet_table";
        // steps through each schema version starting from the installed one
        int fromVersion = oldVersion;
        // Version 1 to 2. It adds columns with defaults so existing rows receive values, then
        // keeps only the highest id per course_id in user_course_table. For example, rows with ids
        // 3 and 7 for course 1 leave only row 7.
        if (fromVersion == 1) {
            statements.add("alter table " + packetTableAlter + " add COLUMN " + SoundPacketDB.PacketColumns.musicModel + " INTEGER default 0"); //musicModel
            statements.add("alter table " + packetTableAlter + " add  COLUMN " + SoundPacketDB.PacketColumns.difficulty + " INTEGER default 5");//diffculty
            statements.add("alter table " + courseTable + " add  COLUMN " + SoundPacketDB.CourseColumns.difficulty + " INTEGER default 1");//diffculty
            statements.add("alter table " + bannerTableAlter + " add  COLUMN " + BannerColumns.bannerType + " INTEGER default 0");
            statements.add("delete from " + userCourseTable + " where id not in (select max(id) from " + userCourseTable + " group by course_id )");//delete duplicate data
            fromVersion++;
        }
        if (fromVersion == 2) {
            // reomote_id gets no default, so existing rows hold NULL until the UPDATE below copies
            // each row's own id into it.
            statements.add("alter table " + packetTableAlter + " add COLUMN " + PacketColumns.remoteId + " INTEGER  ");//remoteId
            statements.add("alter table " + packetTableAlter + " add COLUMN " + PacketColumns.artistId + " INTEGER default -2");//artistId
            statements.add("update  " + packetTableAlter + " set reomote_id =  id");//设置远端id
            // Assigns every existing user_course row to user -1, the same user id the seed rows
            // use.
            statements.add("update " + userCourseTable + " set user_id  = -1 ");
            fromVersion++;
        }
        if (fromVersion == 3) {
            // Version 3 to 4. It creates the skip table and packet_lead_table with the same text
            // as the constructor's strings, adds the packet version and download columns without
            // defaults, and adds banner weight and course type with defaults.
            statements.add(" CREATE TABLE " + userSoundSkipTable + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    UserSoundSkipColumns.userId + " INTEGER," +
                    UserSoundSkipColumns.soundId + " INTEGER," +
                    UserSoundSkipColumns.isSkip + " INTEGER," +
                    UserSoundSkipColumns.isFinishCourse + " INTEGER" + ");");
            statements.add("alter table " + packetTableAlter + " add COLUMN " + PacketColumns.downloadNum + " INTEGER  ");//下载次数
            statements.add("alter table " + packetTableAlter + " add COLUMN " + PacketColumns.packetVersion + " INTEGER  ");//曲包版本号
            statements.add("alter table " + packetTableAlter + " add COLUMN " + PacketColumns.remotePacketVersion + " INTEGER  ");//远端曲包版本号
            statements.add("alter table " + packetTableAlter + " add COLUMN " + PacketColumns.updatedAt + " TEXT  ");
            statements.add("alter table " + bannerTableAlter + " add COLUMN " + BannerColumns.weight + " INTEGER default 1 ");
            statements.add("alter table " + courseTable + " add COLUMN " + CourseColumns.courseType + " INTEGER default 0 ");//课程类别

            statements.add(" CREATE TABLE " + packetLeadTable + "(id INTEGER PRIMARY KEY" + "," +
                    PacketLeadColumns.remoteUuId + "  TEXT ," +
                    PacketLeadColumns.leadCode + "  TEXT ," +
                    PacketLeadColumns.packetName + " TEXT," +
                    PacketLeadColumns.artist + " TEXT," +
                    PacketLeadColumns.artistId + " INTEGER," +
                    PacketLeadColumns.getType + " INTEGER," +
                    PacketLeadColumns.consume + " INTEGER," +
                    PacketLeadColumns.packetUrl + " TEXT," +
                    PacketLeadColumns.iconUrl + " TEXT," +
                    PacketLeadColumns.type + " TEXT," +
                    PacketLeadColumns.listenUrl + " TEXT," +
                    PacketLeadColumns.hasCourse + " INTEGER," +
                    PacketLeadColumns.padModel + " INTEGER," +
                    PacketLeadColumns.musicModel + " INTEGER," +
                    PacketLeadColumns.difficulty + " INTEGER," +
                    "" + PacketLeadColumns.updatedAt + " TEXT," +
                    "" + PacketLeadColumns.packetInfoVersion + " INTEGER," +
                    "" + PacketLeadColumns.expand + " TEXT);");
            fromVersion++;

        }
        // Version 4 to 5. It only creates the three lead tables for courses, skip flags and user
        // course progress, and changes no existing rows.
        if (fromVersion == 4) {
            statements.add(" CREATE TABLE " + leadCourseTable + "(id INTEGER PRIMARY KEY" + "," +
                    LeadCourseColumns.musicUuId + " TEXT," +
                    LeadCourseColumns.name + " TEXT," +
                    LeadCourseColumns.iconUrl + " TEXT," +
                    LeadCourseColumns.courseIndex + " INTEGER," +
                    LeadCourseColumns.unlockScore + " INTEGER," +
                    LeadCourseColumns.difficulty + " INTEGER," +
                    LeadCourseColumns.padsLocation + " TEXT,"
                    + LeadCourseColumns.course + " TEXT," + LeadCourseColumns.courseType + " INTEGER);");
            statements.add(" CREATE TABLE " + userSoundLeadSkipTable + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    UserSoundLeadSkipColumns.userId + " INTEGER," +
                    UserSoundLeadSkipColumns.soundUuId + " TEXT," +
                    UserSoundLeadSkipColumns.isSkip + " INTEGER," +
                    UserSoundLeadSkipColumns.isFinishCourse + " INTEGER" + ");");
            statements.add(" CREATE TABLE " + leadUserCourseTable + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    LeadUserCourseColumns.userId + " INTEGER," +
                    LeadUserCourseColumns.courseId + " INTEGER," +
                    LeadUserCourseColumns.lastScore + " INTEGER," +
                    LeadUserCourseColumns.bestScore + " INTEGER," +
                    LeadUserCourseColumns.isLock + " INTEGER" + ");");
            fromVersion++;
        }
        // Version 5 to 6. It adds packet_info_version with default 1, so every existing packet
        // reads as info version 1.
        if (fromVersion == 5) {
            statements.add("alter table " + packetTableAlter + " add COLUMN " + PacketColumns.packetInfoVersion
                    + " INTEGER default 1 ");
            // The lead table created in step 3 already has this column.
            if (oldVersion > 3) {
                statements.add("alter table " + packetLeadTable + " add COLUMN " + PacketLeadColumns.packetInfoVersion
                        + " INTEGER default 1 ");
            }
            fromVersion++;
        }
        // Version 6 to 7, the last step, creates the two lights tables. It does not increment
        // fromVersion, so a future version needs that increment added here as well as a new block
        // after this one.
        if (fromVersion == 6) {
            statements.add("CREATE TABLE " + lightsTable +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    LightsColumns.lightsId + " INTEGER," +
                    LightsColumns.lightsDownloadUrl + " TEXT," +
                    LightsColumns.lightsIconUrl + " TEXT," +
                    LightsColumns.lightsName + " TEXT," +
                    LightsColumns.lightsCount + " TEXT," +
                    LightsColumns.lightsAuthor + " TEXT," +
                    LightsColumns.lightsType + " INTEGER," +
                    LightsColumns.userUnlock + " INTEGER," +
                    LightsColumns.lightsCreatedAt + " TEXT," +
                    "UNIQUE(" + LightsColumns.lightsId + "));");
            statements.add(" CREATE TABLE " + userLightsTable + "(id INTEGER PRIMARY KEY " + "," +
                    UserLightsColumns.soundId + " INTEGER," +
                    UserLightsColumns.userId + " INTEGER," +
                    UserLightsColumns.lockStatus + " INTEGER" + ");");
        }
        // Comes after all schema steps in the same list, so the re-inserted rows find every column
        // their INSERTs name. It removes packets 9, 10 and 43 with their courses and banners, and
        // every user_course row for courses 1 and 40 whatever its user or scores, then seeds them
        // again.
        if (oldVersion < 3){
            statements.add("delete  from  packet_table  where reomote_id in(43,9,10) ");
            // The course inserts that follow use fixed ids 1 to 15, 39 and 40 to 48. They depend
            // on this delete having removed the rows holding those ids; a remaining row with one
            // of them under another music id makes its insert fail.
            statements.add("delete  from course_table where music_id in(43,9) ");
            statements.add("delete  from banner_table where music_id in(43,9,10) ");
            statements.add("delete  from user_course_table where course_id in(40,1) ");
            addInitialData(statements);
            addAlienAData(statements);

        }
        // All steps share this one call, so an error in a late step also discards the earlier
        // steps' ALTERs and CREATEs. No part of the upgrade is kept on its own.
        runStatements(db, statements);
    }
}
