/*
 * Reads and writes the app's local SQLite tables for sound packets, lead packets, courses with
 * per-user course progress, light kits, banners, and per-user collect, lock and skip flags;
 * database access needs the shared instance that getInstance builds lazily. Reads build a SQL
 * string, walk the Cursor into entity beans and close it in finally, and most methods log and
 * swallow exceptions, returning the rows read so far, null, false or 0. Catalog listings left join
 * packet_table with user_sound_table on the server id. They take their order either from
 * appendOrder, which reads a sort column and direction from private preferences, or from a numeric
 * sort code. Writes mostly update by a key and insert when no row changed, saving a course at
 * index 0 seeds starting progress rows, and saveMusicList stores packets and flags before their
 * courses. Course progress for the signed-in user is keyed by UserRepository's id, while the lead
 * tables are read under user id -1.
 */
package com.lordavia.electrodrumpad.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.BannerBean;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.CourseLeadBean;
import com.lordavia.electrodrumpad.entity.LightKitBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.UserCourse;
import com.lordavia.electrodrumpad.entity.UserSkipSoundBean;
import com.lordavia.electrodrumpad.entity.UserSoundBean;
import com.lordavia.electrodrumpad.entity.http.ResponseBanner;
import com.lordavia.electrodrumpad.entity.http.ResponseMusic;
import com.lordavia.electrodrumpad.entity.http.ResponseUrl;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LogUtils;
import com.lordavia.minionscore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SoundPacketDao {

    /**
     * Open helper for every query and write here; only getInstance assigns it, so the public
     * constructor leaves it null and every database method needs the instance taken from
     * getInstance.
     */
    private SoundPacketDB dbHelper;
    /**
     * Tag for the course and user-sound debug lines and some Log calls; other log calls carry
     * their own message text without it.
     */
    private String logTag = "SQLiteLog";

    /**
     * Shared instance built by getInstance; volatile so a thread reading it outside the lock sees
     * the dao together with its already assigned dbHelper.
     */
    private static volatile SoundPacketDao instance;

    /**
     * Private preferences file SOUND_DB_PS: appendOrder reads its pageName and isAsc keys for each
     * list index, and saveMusicList reads and clears its first_packet_version flag.
     */
    private SharedPreferences prefs;

    /**
     * Opens the preferences through MyApp's context, so that context must exist before the first
     * call; dbHelper stays unset here.
     */
    public SoundPacketDao() {
        prefs = MyApp.getContext().getSharedPreferences("SOUND_DB_PS", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked lazy creation: the unlocked null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each building a
     * dao.
     */
    public static SoundPacketDao getInstance(){
        if(instance == null){
            synchronized (SoundPacketDao.class){
                if(instance == null){
                    // The dao is completed in a local variable and published last, so no thread
                    // can pick up an instance whose dbHelper is still null.
                    SoundPacketDao dao = new SoundPacketDao();
                    dao.dbHelper = new SoundPacketDB(MyApp.getContext());
                    instance = dao;
                }
            }
        }
        return instance;
    }

    /**
     * Writes only last_score and best_score onto the row matching the course id and the bean's own
     * user id; Is_lock is left as it was, so the lock flag is fixed when insertUserCourse creates
     * the row. Returns true only when at least one row changed, and false for a null bean, no
     * matching row or an exception.
     */
    private boolean updateUserCourse(UserCourse userCourse) {
        if(userCourse == null)
            return false;
        try {
            ContentValues values = new ContentValues();
            values.put("last_score", userCourse.getLast_score() );
            values.put("best_score", userCourse.getBest_score());
            long result = dbHelper.getReadableDatabase().update("user_course_table",values,"course_id = ? and user_id = ? ",
                    new String[]{String.valueOf(userCourse.getCourse_id()),String.valueOf(userCourse.getUser_id())});
            if(result > 0)
                return  true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao updateUserCourse erro：",e);
        }
        return false;
    }

    /**
     * Same score-only update as updateUserCourse, aimed at lead_user_course_table; the bean's user
     * id picks the row, even though queryOrInsertLeadUserCourse looks rows up under -1.
     */
    private boolean updateLeadUserCourse(UserCourse userCourse) {
        if(userCourse == null)
            return false;
        try {
            ContentValues values = new ContentValues();
            values.put("last_score", userCourse.getLast_score() );
            values.put("best_score", userCourse.getBest_score());
            long result = dbHelper.getReadableDatabase().update("lead_user_course_table",values,"course_id = ? and user_id = ? ",
                    new String[]{String.valueOf(userCourse.getCourse_id()),String.valueOf(userCourse.getUser_id())});
            if(result > 0)
                return  true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao updateLeadUserCourse erro：",e);
        }
        return false;
    }

    /**
     * Inserts a progress row from the bean's course id, scores, lock flag and user id; the bean's
     * own id is not written, so the table gives the row its id. SQLiteDatabase.insert reports a
     * failed write as -1, so a constraint failure ends in false.
     */
    private boolean insertUserCourse(UserCourse userCourse) {
        if(userCourse == null)
            return false;
        try {
            ContentValues values = new ContentValues();
            values.put("course_id", userCourse.getCourse_id());
            values.put("last_score", userCourse.getLast_score());
            values.put("best_score", userCourse.getBest_score());
            values.put("Is_lock", userCourse.getIs_lock());
            values.put("user_id", userCourse.getUser_id());
            long rowId = dbHelper.getReadableDatabase().insert("user_course_table", null, values);

            Logger.debug(logTag,"insertUserCourse " + " id:"+userCourse.getId() + " rowId:" + rowId + "courseId:" + userCourse.getCourse_id()
            + " last:" +userCourse.getLast_score() + " lock:" +userCourse.getIs_lock());

            if(rowId > 0)
                return  true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao insertUserCourse erro：",e);
        }
        return false;
    }

    /**
     * Lead counterpart of insertUserCourse, writing the same five columns into
     * lead_user_course_table.
     */
    private boolean insertLeadUserCourse(UserCourse userCourse) {
        if(userCourse == null)
            return false;
        try {
            ContentValues values = new ContentValues();
            values.put("course_id", userCourse.getCourse_id());
            values.put("last_score", userCourse.getLast_score());
            values.put("best_score", userCourse.getBest_score());
            values.put("Is_lock", userCourse.getIs_lock());
            values.put("user_id", userCourse.getUser_id());
            long rowId = dbHelper.getReadableDatabase().insert("lead_user_course_table", null, values);

            Logger.debug(logTag,"insertLeadUserCourse " + " id:"+userCourse.getId() + " rowId:" + rowId + "courseId:" + userCourse.getCourse_id()
                    + " last:" +userCourse.getLast_score() + " lock:" +userCourse.getIs_lock());

            if(rowId > 0)
                return  true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao insertLeadUserCourse erro：",e);
        }
        return false;
    }


    /**
     * Pages light kits newest first by lights_created_at. offset turns a 1-based page into rows to
     * skip: pageNo 3 with pageSize 10 gives limit 20,10, rows 21 to 30. After an exception the
     * rows read so far are returned.
     */
    public List<LightKitBean> queryLights(int pageNo, int pageSize) {
        int offset = (pageNo - 1) * pageSize;
        Cursor cursor = null;
        List<LightKitBean> lightKits = new ArrayList<LightKitBean>();
        try {
            String sql = "select * from lights_table order by lights_created_at desc limit " + offset + "," + pageSize;
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
            if (cursor == null) {
                return lightKits;
            }
            while (cursor.moveToNext()) {
                // user_unlock becomes true only for a stored 1; saveLights writes 0 for a locked
                // kit and resetLightUnlocks writes -1, and both read back as false.
                LightKitBean lightKit = new LightKitBean(cursor.getLong(cursor.getColumnIndex("lights_id")),
                        cursor.getString(cursor.getColumnIndex("lights_name")),
                        cursor.getInt(cursor.getColumnIndex("lights_count")),
                        cursor.getString(cursor.getColumnIndex("lights_author")),
                        cursor.getInt(cursor.getColumnIndex("lights_type")),
                        cursor.getString(cursor.getColumnIndex("lights_download_url")),
                        cursor.getString(cursor.getColumnIndex("lights_icon_url")),
                        cursor.getInt(cursor.getColumnIndex("user_unlock")) == 1,
                        cursor.getString(cursor.getColumnIndex("lights_created_at")));
                lightKits.add(lightKit);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lightKits;
    }

    /**
     * Pages one expand group of packets, each joined with its user_sound_table flags, in the order
     * stored for that group. musicModel below 0 drops the model filter. An exception returns the
     * rows read so far, often an empty list.
     */
    public List<SoundPacketBean> querySoundPackets(int musicModel, String type, int pageNo, int pageSize) {
        Cursor cursor = null;
        List<SoundPacketBean> list = new ArrayList<SoundPacketBean>();
        try {
            int offset = (pageNo - 1) * pageSize;
            // type goes into the SQL exactly as given, so it must be a bare value such as 0, 1 or
            // 2 to match the expand values the save methods write. The left join keeps packets
            // with no user_sound_table row, leaving their is_collect and lock_status null.
            String sql = "select packet_table.id AS soundpacket_id,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_version,reomote_packet_version,download_num,packet_info_version,user_sound_table.lock_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where packet_table.expand = "
                    + type
                    + ((musicModel >= 0) ? (" and packet_table.music_model = " + musicModel) : "");

            // Group "1" reads its sort settings under preference index 1 and any other group under
            // index 0; isGuide true lets a stored download order apply. Example: type "0", nothing
            // stored, pageNo 1, pageSize 20 appends order by updated_at desc limit 0,20.
            String sqlOrder = (type.equals("1")? appendOrder(sql, true, 1) : appendOrder(sql, true, 0))
                    + " limit " + offset + "," + pageSize;

            cursor = dbHelper.getReadableDatabase().rawQuery(sqlOrder, null);

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                // remoteId is the server id that the user_sound_table join and queryPacketById key
                // on, while soundpacket_id is the local row id.
                long remoteId = cursor.getLong(cursor.getColumnIndex("reomote_id"));

                SoundPacketBean response = new SoundPacketBean(
                        cursor.getLong(cursor.getColumnIndex("soundpacket_id")),
                        remoteId,
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("lock_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));

                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Appends the order clause stored in the preferences under "pageName" + index and "isAsc" + index.
     */
    private String appendOrder(String sqlWithOrder, boolean isGuide, int index) {
        // Example: index 1 with pageName1 = difficulty and isAsc1 = true appends order by
        // diffculty asc; with nothing stored under the index, the defaults time and false give
        // order by updated_at desc.
        String sortType = prefs.getString("pageName" + index,"time");
        boolean isAutoAsc = prefs.getBoolean("isAsc" + index,false);
        final String sortSeq = isAutoAsc ? "asc" : "desc";

        // Each case appends a whole order by clause, so callers add limit after this call, never
        // before it.
        switch (sortType) {
            case "time":
                sqlWithOrder += " order by updated_at " + sortSeq;
                Logger.debug("sqlOrder 时间:" + sortSeq);
                break;
            case "score":
                sqlWithOrder+= " order by consume " + sortSeq;
                break;
            // With isGuide false a stored download setting appends nothing, leaving the row order
            // unspecified; queryLeadPackets and searchLeadPacketsByName are the callers that pass
            // false.
            case "download":
                if(isGuide) {
                    sqlWithOrder += " order by download_num " + sortSeq;
                    Logger.debug("sqlOrder 下载:" + sortSeq);
                }
                break;
            case "difficulty":
                sqlWithOrder+= " order by diffculty " + sortSeq;
                Logger.debug("sqlOrder 难度:" + sortSeq);
                break;
            // Any other stored name, including one not listed above, sorts by packet_name.
            default:
                sqlWithOrder+=" order by packet_name " + sortSeq;
                Logger.debug("sqlOrder 名称:" + sortSeq);
                break;
        }

        return sqlWithOrder;
    }

    /**
     * Loads the banners of one banner_type in ascending WEIGHT order. Each banner carries a
     * SoundPacketBean built from nothing but music_id, so other packet fields have to be loaded
     * separately, for example with queryPacketById.
     */
    public List<BannerBean> queryBanners(int type) {
        Cursor cursor = null;
        List<BannerBean> list = new ArrayList<BannerBean>();
        try {
            String sql = "select * from banner_table where banner_type = " + type + "  ORDER BY WEIGHT  ASC ";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

            while (cursor.moveToNext()) {

                SoundPacketBean soundPacketBean = new SoundPacketBean(cursor.getLong(cursor.getColumnIndex("music_id")));
                BannerBean response = new BannerBean(cursor.getInt(cursor.getColumnIndex("id")),
                        new ResponseUrl(cursor.getString(cursor.getColumnIndex("banner_url"))),
                        cursor.getInt(cursor.getColumnIndex("details_type")),
                        cursor.getString(cursor.getColumnIndex("details")),
                        cursor.getInt(cursor.getColumnIndex("banner_type")),
                        cursor.getInt(cursor.getColumnIndex("WEIGHT")),
                        soundPacketBean);
                list.add(response);
            }
        } catch (Exception e) {
            Log.d("Data", "BannerDBHelper queryBanner erro：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Pages the packets whose joined is_collect is 1. A non-empty timeFilter adds updated_at >=
     * timeFilter, compared the way SQLite compares the stored updated_at values. The order comes
     * from preference index 0.
     */
    @Nullable
    public List<SoundPacketBean> queryCollectedPackets(int pageNo, int pageSize, String timeFilter){
        Cursor cursor = null;
        List<SoundPacketBean> list = new ArrayList<SoundPacketBean>();
        try {
            int offset = (pageNo - 1) * pageSize;
            // Here the joined flags are aliased packet_table_is_collect and packet_table_status,
            // so the reading code below must use those names rather than is_collect and
            // lock_status.
            String sql = "select packet_table.id AS soundpacket_id ,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect AS packet_table_is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_version,reomote_packet_version,download_num,packet_info_version,user_sound_table.lock_status AS packet_table_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where is_collect = 1 "
                    + (TextUtils.isEmpty(timeFilter) ? "" : " and updated_at >= ?");

            String sqlOrder = appendOrder(sql, true, 0) + " limit " + offset + "," + pageSize;

            // The argument array is passed only when the placeholder was appended, so the bound
            // values always match the placeholders in the SQL.
            cursor = dbHelper.getReadableDatabase().rawQuery(sqlOrder,
                    TextUtils.isEmpty(timeFilter) ? null : new String[]{timeFilter});

            if (cursor == null) {
                return list;
            }

            while (cursor.moveToNext()) {
                SoundPacketBean response = new SoundPacketBean(
                        cursor.getLong(cursor.getColumnIndex("soundpacket_id")),
                        cursor.getLong(cursor.getColumnIndex("reomote_id")),
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("packet_table_is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("packet_table_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));
                list.add(response);
            }

        } catch (Exception e) {
            Logger.error("SoundPacketDao queryCollect erro：", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Lists a song's courses in course_index order, each carrying the current user's progress row
     * or null.
     */
    public List<CourseBean> queryCourses(long musicId) {
        Cursor cursor = null;
        List<CourseBean> list = new ArrayList<CourseBean>();
        try {
            String sql = "select * from course_table where music_id = ?  order by course_index asc";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(musicId)});

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                // readCourse runs one more query per row while this cursor is still open, so n
                // courses cost n + 1 queries.
                list.add(readCourse(cursor));
            }
        } catch (Exception e) {
            Log.e(logTag, "SoundPacketDao queryCourse erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * The course at the cursor's row, with the current user's progress.
     */
    private CourseBean readCourse(Cursor cursor) {
        // Reads only the row the cursor already sits on, so callers position it first; progress is
        // looked up with UserRepository's current user id and stays null when that user has no
        // row.
        int courseId = cursor.getInt(cursor.getColumnIndex("id"));
        UserCourse userCourse = queryUserCourse(courseId, UserRepository.getInstance().getUserId());

        return new CourseBean(courseId,
                cursor.getInt(cursor.getColumnIndex("music_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("icon_url")),
                cursor.getInt(cursor.getColumnIndex("course_index")),
                cursor.getInt(cursor.getColumnIndex("unlock_score")),
                cursor.getString(cursor.getColumnIndex("pads_location")),
                cursor.getString(cursor.getColumnIndex("course")),
                cursor.getInt(cursor.getColumnIndex("course_type")),
                cursor.getInt(cursor.getColumnIndex("diffculty")),
                userCourse);
    }

    /**
     * One course by its id, with the current user's progress, or null when there is none.
     */
    public CourseBean queryCourse(long courseId) {
        // Reads just the first matching row; no row, a null cursor or an exception all end in the
        // null return below.
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select * from course_table where id = ?",
                    new String[]{String.valueOf(courseId)});
            if (cursor != null && cursor.moveToNext()) {
                return readCourse(cursor);
            }
        } catch (Exception e) {
            Log.e(logTag, "SoundPacketDao queryCourse erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Lead songs are keyed by the string music_uu_id, and progress is always looked up under user
     * id -1, whichever user is signed in.
     */
    public List<CourseLeadBean> queryLeadCourses(String musicId) {
        Cursor cursor = null;
        List<CourseLeadBean> list = new ArrayList<CourseLeadBean>();
        try {
            String sql = "select * from lead_course_table where music_uu_id = ?  order by course_index asc";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(musicId)});

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                int courseId = cursor.getInt(cursor.getColumnIndex("id"));
                // Every lookup of lead progress in this class uses -1: queryNextLeadCourse,
                // saveLeadCourses and queryOrInsertLeadUserCourse pass it too.
                UserCourse userCourse = queryLeadUserCourse(courseId, -1);

                CourseLeadBean response = new CourseLeadBean(courseId,
                        cursor.getString(cursor.getColumnIndex("music_uu_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getInt(cursor.getColumnIndex("course_index")),
                        cursor.getInt(cursor.getColumnIndex("unlock_score")),
                        cursor.getString(cursor.getColumnIndex("pads_location")),
                        cursor.getString(cursor.getColumnIndex("course")),
                        cursor.getInt(cursor.getColumnIndex("course_type")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        userCourse
                        );
                list.add(response);
            }
        } catch (Exception e) {
            Log.e(logTag, "SoundPacketDao queryCourseLead erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 获取某首歌最近一次解锁的课程
     */
    public CourseBean queryUnlockedCourse(long musicId) {

        // Returns the first course of the song, in course_index order, whose progress row for the
        // current user has Is_lock other than 1 or a best_score still below unlock_score. Example:
        // index 0 with Is_lock 1, best 80, unlock 60 is passed over; index 1 with Is_lock 1, best
        // 0, unlock 60 is returned. Courses with no progress row for the user drop out of the
        // inner join.
        Cursor cursor = null;
        try {
            // course_table.id is aliased cid so the where clause and the reader can name it apart
            // from user_course_table.id, which is read back as user_course_table_id.
            String sqlBuilder = "select course_table.id as cid,music_id,name,icon_url,course_index,unlock_score,pads_location,course,course_type,diffculty,"
                    + "user_course_table.id AS user_course_table_id,"
                    + "user_course_table.course_id AS user_course_table_course_id,"
                    + "user_course_table.last_score AS user_course_table_last_score,"
                    + "user_course_table.best_score AS user_course_table_best_score,"
                    + "user_course_table.user_id AS user_course_table_user_id,"
                    + "user_course_table.Is_lock AS user_course_table_is_lock"
                    + " from course_table , user_course_table"
                    + " where cid = user_course_table.course_id"
                    + " and music_id = ? and (user_course_table.Is_lock != 1 or user_course_table.best_score < unlock_score )"
                    + " and user_id = ? order by course_index";

            int userId = UserRepository.getInstance().getUserId();
            cursor = dbHelper.getReadableDatabase().rawQuery(sqlBuilder, new String[]{String.valueOf(musicId),String.valueOf(userId)});
            if (cursor == null) {
                return null;
            }
            // The loop body returns on the first row, so at most one course is read and null means
            // no row met the condition.
            while (cursor.moveToNext()) {

                int cid = cursor.getInt(cursor.getColumnIndex("cid"));
                // Progress is built from the joined columns in the argument order queryUserCourse
                // also uses: row id, course id, last score, best score, lock flag, user id.
                UserCourse userCourse = new UserCourse(cursor.getInt(cursor.getColumnIndex("user_course_table_id")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_course_id")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_last_score")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_best_score")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_is_lock")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_user_id")));

                CourseBean response = new CourseBean(cid,
                        cursor.getInt(cursor.getColumnIndex("music_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getInt(cursor.getColumnIndex("course_index")),
                        cursor.getInt(cursor.getColumnIndex("unlock_score")),
                        cursor.getString(cursor.getColumnIndex("pads_location")),
                        cursor.getString(cursor.getColumnIndex("course")),
                        cursor.getInt(cursor.getColumnIndex("course_type")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        userCourse);
                return response;
            }
        } catch (Exception e) {
            Log.e(logTag, "SoundPacketDao queryCourse erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Lead counterpart of queryUnlockedCourse over lead_course_table and lead_user_course_table,
     * keyed by the song's uuid and fixed to user id -1; it returns the first matching course in
     * course_index order, or null.
     */
    public CourseLeadBean queryUnlockedLeadCourse(String musicId) {

        int userId = -1;

        Cursor cursor = null;
        try {
            String sqlBuilder = "select lead_course_table.id as cid,music_uu_id,name,icon_url,course_index,unlock_score,pads_location,course,course_type,diffculty,"
                    + "lead_user_course_table.id AS user_course_table_id,"
                    + "lead_user_course_table.course_id AS user_course_table_course_id,"
                    + "lead_user_course_table.last_score AS user_course_table_last_score,"
                    + "lead_user_course_table.best_score AS user_course_table_best_score,"
                    + "lead_user_course_table.user_id AS user_course_table_user_id,"
                    + "lead_user_course_table.Is_lock AS user_course_table_is_lock"
                    + " from lead_course_table , lead_user_course_table"
                    + " where cid = lead_user_course_table.course_id"
                    + " and music_uu_id = ?  and (lead_user_course_table.Is_lock != 1 or lead_user_course_table.best_score < unlock_score )"
                    + " and user_id = ? order by course_index";

            cursor = dbHelper.getReadableDatabase().rawQuery(sqlBuilder, new String[]{String.valueOf(musicId),String.valueOf(userId)});
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {

                int cid = cursor.getInt(cursor.getColumnIndex("cid"));
                UserCourse userCourse = new UserCourse(cursor.getInt(cursor.getColumnIndex("user_course_table_id")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_course_id")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_last_score")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_best_score")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_is_lock")),
                        cursor.getInt(cursor.getColumnIndex("user_course_table_user_id")));

                CourseLeadBean response = new CourseLeadBean(cid,
                        cursor.getString(cursor.getColumnIndex("music_uu_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getInt(cursor.getColumnIndex("course_index")),
                        cursor.getInt(cursor.getColumnIndex("unlock_score")),
                        cursor.getString(cursor.getColumnIndex("pads_location")),
                        cursor.getString(cursor.getColumnIndex("course")),
                        cursor.getInt(cursor.getColumnIndex("course_type")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        userCourse);


                if(userCourse.getIs_lock() != 1){
                    return response;
                }

                if(userCourse.getBest_score() < response.getUnlock_score()){
                    return response;
                }
                return response;
            }
        } catch (Exception e) {
            Log.e(logTag, "SoundPacketDao queryCourse erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }



    /**
     * Saves one server response through the batch path with isRemoteVersion false, so neither
     * version column is written, then reads the packet back. Returns null when the save fails or
     * the read finds nothing.
     */
    public SoundPacketBean saveAndQueryMusic(ResponseMusic response) {
        List<ResponseMusic> list = new ArrayList<ResponseMusic>();
        list.add(response);
        if (saveMusicList(list, false)) {
            // response.getId() is the server id, which saveMusicList stores as reomote_id and
            // queryPacketById matches on.
            return queryPacketById(response.getId());
        }
        return null;
    }

    /**
     * Lists every lead packet, unpaged, in the order stored under preference index 2; with isGuide
     * false a stored download order leaves the rows unsorted.
     */
    public List<SoundPacketLeadBean> queryLeadPackets() {
        Cursor cursor = null;
        List<SoundPacketLeadBean> list = new ArrayList<SoundPacketLeadBean>();
        try {
            String str = "select id,reomote_uu_id,lead_code,packet_name,artist,artist_id,get_type,consume,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_info_version from packet_lead_table";

            String sqlOrder = appendOrder(str, false, 2);
            cursor = dbHelper.getReadableDatabase().rawQuery(sqlOrder, null);

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                SoundPacketLeadBean response = new SoundPacketLeadBean(
                        cursor.getLong(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("reomote_uu_id")),
                        cursor.getString(cursor.getColumnIndex("lead_code")),
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));

                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * All catalog packets (expand 0) by one artist, unpaged, in the order stored under preference
     * index 0.
     */
    @Nullable
    public List<SoundPacketBean> queryPacketsByArtist(int artistId) {
        Cursor cursor = null;
        List<SoundPacketBean> list = new ArrayList<SoundPacketBean>();
        try {
            String str = "select packet_table.id AS soundpacket_id,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,packet_version,reomote_packet_version,updated_at,download_num,packet_info_version,user_sound_table.lock_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where expand = 0 and artist_id = "
                    + artistId;

            String sqlOrder = appendOrder(str, true, 0);
            cursor = dbHelper.getReadableDatabase().rawQuery(sqlOrder, null);

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                long remoteId = cursor.getLong(cursor.getColumnIndex("reomote_id"));

                SoundPacketBean response = new SoundPacketBean(
                        cursor.getLong(cursor.getColumnIndex("soundpacket_id")),
                        remoteId,
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("lock_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version"))
                );

                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryArtist erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Pages catalog packets of one type, optionally limited to updated_at >= timeFilter, with the
     * placeholder and its argument added together as in queryCollectedPackets.
     */
    @Nullable
    public List<SoundPacketBean> queryPacketsByType(int type, int pageNo, int pageSize, int sortType, String timeFilter) {
        Cursor cursor = null;
        List<SoundPacketBean> list = new ArrayList<SoundPacketBean>();
        try {
            int offset = (pageNo - 1) * pageSize;

            String sqlWithOrder = "select packet_table.id AS soundpacket_id,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,packet_version,reomote_packet_version,updated_at,download_num,packet_info_version,user_sound_table.lock_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where expand = 0 and type = "
                    + type
                    + (TextUtils.isEmpty(timeFilter) ? "" : " and updated_at >= ?");

            // sortType here is the preference index handed to appendOrder, not a column code as in
            // queryPacketsSorted; sortType 3 reads pageName3 and isAsc3.
            String sqlOrder = appendOrder(sqlWithOrder, true, sortType) + " limit " + offset + "," + pageSize;

            cursor = dbHelper.getReadableDatabase().rawQuery(sqlOrder,
                    TextUtils.isEmpty(timeFilter) ? null : new String[]{timeFilter});

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                long remoteId = cursor.getLong(cursor.getColumnIndex("reomote_id"));
                SoundPacketBean response = new SoundPacketBean(
                        cursor.getLong(cursor.getColumnIndex("soundpacket_id")),
                        remoteId,
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("lock_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version"))
                );
                list.add(response);
            }
            Logger.debug("SoundPacketDao queryMusicByType：", list.toString());

        } catch (Exception e) {
            Logger.error("SoundPacketDao queryMusicByType erro：", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Finds the course whose course_index equals currentIndex exactly; nothing is added to the
     * index, so the index passed is the index returned. If several rows match, the last one read
     * wins; with none, response stays null. Progress comes from the current user's row.
     */
    public CourseBean queryNextCourse(int musicId, int currentIndex) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select * from course_table where course_index = ? and music_id = ?",
                    new String[]{String.valueOf(currentIndex), String.valueOf(musicId)});
            CourseBean response = null;
            while (cursor.moveToNext()) {
                int courseId = cursor.getInt(cursor.getColumnIndex("id"));

                UserCourse userCourse = queryUserCourse(courseId, UserRepository.getInstance().getUserId());

                response = new CourseBean(courseId,
                        cursor.getInt(cursor.getColumnIndex("music_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getInt(cursor.getColumnIndex("course_index")),
                        cursor.getInt(cursor.getColumnIndex("unlock_score")),
                        cursor.getString(cursor.getColumnIndex("pads_location")),
                        cursor.getString(cursor.getColumnIndex("course")),
                        cursor.getInt(cursor.getColumnIndex("course_type")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        userCourse);

            }
            return response;
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryNextCourse erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Lead version of queryNextCourse: matches course_index and music_uu_id exactly and attaches
     * progress stored under user id -1.
     */
    public CourseLeadBean queryNextLeadCourse(String musicId, int currentIndex) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select * from lead_course_table where course_index = ? and music_uu_id = ?",
                    new String[]{String.valueOf(currentIndex), String.valueOf(musicId)});
            CourseLeadBean response = null;
            while (cursor.moveToNext()) {
                int courseId = cursor.getInt(cursor.getColumnIndex("id"));

                UserCourse userCourse = queryLeadUserCourse(courseId, -1);

                response = new CourseLeadBean(courseId,
                        cursor.getString(cursor.getColumnIndex("music_uu_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getInt(cursor.getColumnIndex("course_index")),
                        cursor.getInt(cursor.getColumnIndex("unlock_score")),
                        cursor.getString(cursor.getColumnIndex("pads_location")),
                        cursor.getString(cursor.getColumnIndex("course")),
                        cursor.getInt(cursor.getColumnIndex("course_type")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        userCourse);

            }
            return response;
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryNextCourse erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Looks up one lead packet by its server uuid; the count check returns null early when nothing
     * matches, and with several matches the last row read is returned.
     */
    public SoundPacketLeadBean queryLeadPacketByUuid(String id) {

        Cursor cursor = null;
        try {
            String str = "select id,reomote_uu_id,lead_code,packet_name,artist,artist_id,get_type,consume,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_info_version from packet_lead_table where packet_lead_table.reomote_uu_id = ? ";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Logger.debug(str);
            cursor = db.rawQuery(str, new String[]{String.valueOf(id)});
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            SoundPacketLeadBean integral = null;
            while (cursor.moveToNext()) {
                integral = new SoundPacketLeadBean(cursor.getLong(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("reomote_uu_id")),
                        cursor.getString(cursor.getColumnIndex("lead_code")),
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));
            }

            return integral;
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryIntegral erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 排序扩展包音效表
     */
    public List<SoundPacketBean> queryPacketsSorted(int pageNo, int pageSize, int sortType, boolean isAutoAsc, int musicModel, String type) {

        List<SoundPacketBean> list = new ArrayList<SoundPacketBean>();
        int offset = (pageNo - 1) * pageSize;

        String sortColumnName;
        // Example: sortType 2, isAutoAsc false, pageNo 2, pageSize 10 produce order by
        // download_num desc limit 10,10, the 11th to 20th most downloaded packets; an unknown code
        // sorts by updated_at.
        switch (sortType) {
            case 0:
                sortColumnName = "updated_at";
                break;
            case 1:
                sortColumnName = "diffculty";
                break;
            case 2:
                sortColumnName = "download_num";
                break;
            case 3:
                sortColumnName = "consume";
                break;
            case 4:
                sortColumnName = "packet_name";
                break;
            default:
                sortColumnName = "updated_at";

        }
        Cursor cursor = null;
        try {
            String modelWhere = ((musicModel >= 0) ? (" and packet_table.music_model = " + musicModel) : "");
            // An ascending request appends only a space and relies on SQLite's default ascending
            // order; type and musicModel are spliced in as in querySoundPackets.
            String sqlWithOrder = "select packet_table.id AS soundpacket_id,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_version,reomote_packet_version,download_num,packet_info_version,user_sound_table.lock_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where packet_table.expand = "
                    + type + modelWhere
                    + " order by " + sortColumnName + (isAutoAsc ? " " : " desc") + " limit " + offset + "," + pageSize;

            cursor = dbHelper.getReadableDatabase().rawQuery(sqlWithOrder, null);

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                long remoteId = cursor.getLong(cursor.getColumnIndex("reomote_id"));

                SoundPacketBean response = new SoundPacketBean(
                        cursor.getLong(cursor.getColumnIndex("soundpacket_id")),
                        remoteId,
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("lock_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));

                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 排序扩展音效包
     * @param pageNo 页码
     * @param pageSize 显示数
     * @param sortType 排序类型
     * @param isAutoAsc 升降序
     */
    @Nullable
    public List<SoundPacketBean> queryPacketsSearchSorted(int pageNo, int pageSize, int sortType, boolean isAutoAsc, int musicModel, String type, String timeFilter) {

        // Same sort codes and paging as queryPacketsSorted, plus an optional updated_at >=
        // timeFilter bound as the single query argument.
        List<SoundPacketBean> list = new ArrayList<SoundPacketBean>();
        int offset = (pageNo - 1) * pageSize;

        String sortColumnName;
        switch (sortType) {
            case 0:
                sortColumnName = "updated_at";
                break;
            case 1:
                sortColumnName = "diffculty";
                break;
            case 2:
                sortColumnName = "download_num";
                break;
            case 3:
                sortColumnName = "consume";
                break;
            case 4:
                sortColumnName = "packet_name";
                break;
            default:
                sortColumnName = "updated_at";

        }
        Cursor cursor = null;
        try {
            String modelWhere = ((musicModel >= 0) ? (" and packet_table.music_model = " + musicModel) : "");
            // The time condition is the only placeholder, so its position before modelWhere does
            // not matter; the argument array below is supplied exactly when the condition was
            // added.
            String sqlWithOrder = "select packet_table.id AS soundpacket_id,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_version,reomote_packet_version,download_num,packet_info_version,user_sound_table.lock_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where packet_table.expand = "
                    + type
                    + (!TextUtils.isEmpty(timeFilter) ? " and updated_at >= ?" : "")
                    + modelWhere
                    + " order by " + sortColumnName + (isAutoAsc ? " " : " desc") + " limit " + offset + "," + pageSize;

            cursor = dbHelper.getReadableDatabase().rawQuery(sqlWithOrder,
                    !TextUtils.isEmpty(timeFilter) ? new String[]{timeFilter} : null);

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                long remoteId = cursor.getLong(cursor.getColumnIndex("reomote_id"));

                SoundPacketBean response = new SoundPacketBean(
                        cursor.getLong(cursor.getColumnIndex("soundpacket_id")),
                        remoteId,
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("lock_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));

                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 排序用户扩展包
     * @param pageNo 页码
     * @param pageSize 显示数
     * @param sortType 排序类型
     * @param isAutoAsc 升降序
     */
    public List<SoundPacketBean> queryPacketsSortedByUser(int pageNo, int pageSize, int sortType, boolean isAutoAsc, String type) {

        // Sorted paging over one expand group with no music-model or time filter; the finished SQL
        // is logged through LogUtils.error before it runs.
        List<SoundPacketBean> list = new ArrayList<SoundPacketBean>();
        int offset = (pageNo - 1) * pageSize;

        String sortColumnName;
        switch (sortType) {
            case 0:
                sortColumnName = "updated_at";
                break;
            case 1:
                sortColumnName = "diffculty";
                break;
            case 2:
                sortColumnName = "download_num";
                break;
            case 3:
                sortColumnName = "consume";
                break;
            case 4:
                sortColumnName = "packet_name";
                break;
            default:
                sortColumnName = "updated_at";

        }
        Cursor cursor = null;
        try {
            String sqlWithOrder = "select packet_table.id AS soundpacket_id,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_version,reomote_packet_version,download_num,packet_info_version,user_sound_table.lock_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where packet_table.expand = "
                    + type
                    + " order by " + sortColumnName + (isAutoAsc ? " " : " desc") + " limit " + offset + "," + pageSize;

            LogUtils.error("sql:" + sqlWithOrder);

            cursor = dbHelper.getReadableDatabase().rawQuery(sqlWithOrder, null);

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                long remoteId = cursor.getLong(cursor.getColumnIndex("reomote_id"));

                SoundPacketBean response = new SoundPacketBean(
                        cursor.getLong(cursor.getColumnIndex("soundpacket_id")),
                        remoteId,
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("lock_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));

                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 根据ID查找单个扩展包
     */
    public SoundPacketBean queryPacketById(long id) {

        // Matches on reomote_id, the server id, not the local id, which comes back aliased as
        // packet_table_id. If user_sound_table holds several rows for this sound id, the join
        // returns one row each and the loop keeps the last.
        Cursor cursor = null;
        try {
            String str = "select packet_table.id AS packet_table_id,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect AS packet_table_is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,packet_version,reomote_packet_version,expand,updated_at,download_num,packet_info_version,user_sound_table.lock_status AS packet_table_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where packet_table.reomote_id = "
                    + id;

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Logger.debug(str);
            cursor = db.rawQuery(str, null);
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            SoundPacketBean integral = null;
            while (cursor.moveToNext()) {
                integral = new SoundPacketBean(cursor.getLong(cursor.getColumnIndex("packet_table_id")),
                        cursor.getLong(cursor.getColumnIndex("reomote_id")),
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("packet_table_is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("packet_table_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));
            }

            return integral;
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryIntegral erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Counts packets in one expand group, optionally one music model; 0 is returned both for an
     * empty group and after a failure, so callers cannot tell them apart.
     */
    public int countPackets(int musicModel, String type) {
        Cursor cursor = null;
        try {
            // type and musicModel are spliced in as in querySoundPackets, so for equal arguments
            // this counts the same rows that method pages through.
            String str = "select count(1)  from packet_table where packet_table.expand = " + type
                    + ((musicModel >= 0) ? (" and packet_table.music_model = " + musicModel) : "");

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(str, null);
            if (cursor == null) {
                return 0;
            }
            // count(1) yields exactly one row, so the loop body returns on its first pass.
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts collected packets of one expand group updated since timeFilter; an empty or null
     * timeFilter returns 0 without querying, because the condition below always needs the bound
     * value.
     */
    public int countCollectedSince(int musicModel, String type, String timeFilter) {
        if(TextUtils.isEmpty(timeFilter)) return 0;
        Cursor cursor = null;
        try {
            // is_collect comes from the left join, so packets with no user_sound_table row are not
            // counted.
            String sql = "select count(1) from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where packet_table.expand = "
                    + type
                    + " and is_collect = 1  and packet_table.updated_at >= ?"
                    + ((musicModel >= 0) ? (" and packet_table.music_model = " + musicModel) : "");

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{timeFilter});
            if (cursor == null) {
                return 0;
            }
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts packets of one expand group and packet type updated since timeFilter; as in
     * countCollectedSince, no filter gives 0 without a query.
     */
    public int countPacketsByTypeSince(int musicModel, String type, int packetType, String timeFilter) {
        if(TextUtils.isEmpty(timeFilter)) return 0;
        Cursor cursor = null;
        try {
            String sql = "select count(1)  from packet_table where packet_table.expand = " + type
                    + " and packet_table.type = " + packetType
                    + " and packet_table.updated_at >= ?"
                    + ((musicModel >= 0) ? (" and packet_table.music_model = " + musicModel) : "");

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{timeFilter});
            if (cursor == null) {
                return 0;
            }
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * Reads one course's progress row for one user; null for no row or an error, and the last row
     * read if several match.
     */
    public UserCourse queryUserCourse(int courseId, int userId) {
        Cursor cursor = null;
        try {
            String sql = "select * from user_course_table where course_id = " + courseId
                    + " and user_id = " + userId;
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            UserCourse userCourse = null;
            while (cursor.moveToNext()) {
                userCourse =  new UserCourse(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("course_id")),
                        cursor.getInt(cursor.getColumnIndex("last_score")),
                        cursor.getInt(cursor.getColumnIndex("best_score")),
                        cursor.getInt(cursor.getColumnIndex("Is_lock")),
                        cursor.getInt(cursor.getColumnIndex("user_id")));
                Logger.debug(logTag,"queryUserCourse id:  "+ userCourse.getId()+"  courseId: "+userCourse.getCourse_id()+" last: "+
                        userCourse.getLast_score()+" best: "+ userCourse.getBest_score()+" lock: "+ userCourse.getIs_lock());
            }
            return userCourse;

        } catch (Exception e) {
            Logger.error("SoundPacketDao queryUserCourse erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup on lead_user_course_table; the callers in this class always pass -1 as userId.
     */
    public UserCourse queryLeadUserCourse(int courseId, int userId) {
        Cursor cursor = null;
        try {
            String sql = "select * from lead_user_course_table where course_id = " + courseId
                    + " and user_id = " + userId;
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            UserCourse userCourse = null;
            while (cursor.moveToNext()) {
                userCourse =  new UserCourse(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("course_id")),
                        cursor.getInt(cursor.getColumnIndex("last_score")),
                        cursor.getInt(cursor.getColumnIndex("best_score")),
                        cursor.getInt(cursor.getColumnIndex("Is_lock")),
                        cursor.getInt(cursor.getColumnIndex("user_id")));
                Logger.debug(logTag,"queryLeadUserCourse id:  "+ userCourse.getId()+"  courseId: "+userCourse.getCourse_id()+" last: "+
                        userCourse.getLast_score()+" best: "+ userCourse.getBest_score()+" lock: "+ userCourse.getIs_lock());
            }
            return userCourse;

        } catch (Exception e) {
            Logger.error("SoundPacketDao queryLeadUserCourse erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the progress rows of every user, unfiltered; an empty table or an error gives an
     * empty list.
     */
    public List<UserCourse> queryAllUserCourses(){

        Cursor cursor = null;
        List<UserCourse> list = new ArrayList<UserCourse>();
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select * from user_course_table",null);
            if(cursor == null || cursor.getCount() == 0){
                return list;
            }
            while (cursor.moveToNext()) {
                UserCourse response = new UserCourse(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("course_id")),
                        cursor.getInt(cursor.getColumnIndex("last_score")),
                        cursor.getInt(cursor.getColumnIndex("best_score")),
                        cursor.getInt(cursor.getColumnIndex("Is_lock")),
                        cursor.getInt(cursor.getColumnIndex("user_id")));
                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryUserCourseAll erro：", e);
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Writes each user_sound_table row's sound id, lock status and collect flag to the debug log
     * and changes nothing.
     */
    public void logUserSounds() {

        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select * from user_sound_table", null);
            if(cursor == null || cursor.getCount() == 0){
               return;
            }
            while (cursor.moveToNext()) {
               Logger.debug(logTag,"id  "+ cursor.getInt(cursor.getColumnIndex("sound_id"))
               +"  lock " + cursor.getInt(cursor.getColumnIndex("lock_status"))
                       +" collect "+ cursor.getInt(cursor.getColumnIndex("is_collect")) );
               }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryUserCourse erro：", e);
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * Clears is_collect and lock_status on every user_sound_table row of every user. Returns true
     * when at least one row was updated, so an empty table gives false just like a failure.
     */
    public boolean resetCollectAndLock() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("is_collect", 0);
            values.put("lock_status", 0);
            long result = db.update("user_sound_table",values,null,null);
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.error("collectNo erro：",e);
        }

        return false;
    }

    /**
     * Finds lead packets whose name contains searchText anywhere. The wildcards wrap the bound
     * value, so % or _ inside searchText also act as wildcards, and a null searchText becomes the
     * text null.
     */
    public List<SoundPacketLeadBean> searchLeadPacketsByName(String searchText) {
        Cursor cursor = null;
        List<SoundPacketLeadBean> list = new ArrayList<SoundPacketLeadBean>();
        try {
            String str = "select id,reomote_uu_id,lead_code,packet_name,artist,artist_id,get_type,consume,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_info_version from packet_lead_table where packet_name like ? ";

            String sqlOrder = appendOrder(str, false, 2);
            cursor = dbHelper.getReadableDatabase().rawQuery(sqlOrder, new String[]{"%" + searchText + "%"});

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                SoundPacketLeadBean response = new SoundPacketLeadBean(
                        cursor.getLong(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("reomote_uu_id")),
                        cursor.getString(cursor.getColumnIndex("lead_code")),
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));

                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Counts lights whose user_unlock is not -1. resetLightUnlocks sets every row to -1, so the
     * count is 0 after a reset until saveLights writes rows back with 0 or 1.
     */
    public int countLights() {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select count(1) from lights_table where user_unlock != -1", null);
            cursor.getCount();
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Substring search limited to catalog packets (expand 0) of music model 1, ordered by
     * preference index 0; the pattern is built as in searchLeadPacketsByName.
     */
    public List<SoundPacketBean> searchPacketsByName(String name) {

        Cursor cursor = null;
        List<SoundPacketBean> list = new ArrayList<SoundPacketBean>();
        try {
            String str = "select packet_table.id AS soundpacket_id,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_version,reomote_packet_version,download_num,packet_info_version,user_sound_table.lock_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where packet_table.expand = 0 and packet_table.packet_name like ?  and packet_table.music_model = 1";

            String sortOrder = appendOrder(str, true, 0);
            cursor = dbHelper.getReadableDatabase().rawQuery(sortOrder, new String[]{"%" + name + "%"});
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                long remoteId = cursor.getLong(cursor.getColumnIndex("reomote_id"));

                SoundPacketBean response = new SoundPacketBean(
                        cursor.getLong(cursor.getColumnIndex("soundpacket_id")),
                        remoteId,
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("lock_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));

                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao searchSoundPacketByName erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 删除用户课程
     */
    public int deleteUserCoursesForUser(){
        // Deletes the current user's progress rows from user_course_table and returns how many
        // went; 0 also covers a failure.
        int count = 0;
        try{
            int userId = UserRepository.getInstance().getUserId();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            count = db.delete("user_course_table", "user_id = ? ", new String[]{String.valueOf(userId)});
        }catch (Exception e){
            Logger.error("delUserCourseByUserId error.", e);
        }
        return count;
    }

    /**
     * Removes the packet_lead_table row with the packet's local id for any packet type; for a lead
     * bean it also clears that song's lead courses, their progress rows and its skip rows.
     */
    public void deletePacket(SoundPacketBase packet){

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("packet_lead_table", "id = ? ", new String[]{String.valueOf(packet.getId())});
            if(packet instanceof SoundPacketLeadBean ) {
                SoundPacketLeadBean leadBean = (SoundPacketLeadBean)packet;
                // Courses are read before lead_course_table is cleared because their ids select
                // the progress rows to delete; reversing the steps would leave those progress rows
                // behind.
                List<CourseLeadBean> courseList = queryLeadCourses(leadBean.getUuid());
                for (CourseLeadBean course: courseList) {
                    db.delete("lead_user_course_table", "course_id = ? ", new String[]{String.valueOf(course.getId())});
                }
                db.delete("lead_course_table", "music_uu_id = ? ", new String[]{String.valueOf(leadBean.getUuid())});
                db.delete("user_sound_lead_skip_table", "sound_uu_id = ? ", new String[]{String.valueOf(leadBean.getUuid())});
            }

        } catch (Exception e) {
            Logger.error("deleteMySoundPacket error.", e);
        }
    }

    /**
     * Deletes one packet_table row by local id; joined user_sound_table rows and courses stay in
     * place.
     */
    public void deletePacketById(long id){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("packet_table", "id = ? ", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.error("deleteMySoundPacket error.", e);
        }
    }

    /**
     * Empties lights_table and returns the number of rows deleted, or 0 after an exception.
     */
    public int deleteAllLights() {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete("lights_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * True when the current user has at least one progress row for any course of the song; only
     * the first row decides, so the ordering does not change the answer.
     */
    public boolean hasUserCourse(long musicId){
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "select course_table.id as cid from course_table , user_course_table where cid = user_course_table.course_id and music_id = ?  and user_id = ?  order by course_index"
                    , new String[]{String.valueOf(musicId), String.valueOf(UserRepository.getInstance().getUserId())});

            if (cursor == null) {
                return false;
            }
            while (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            Log.w(logTag, "SoundPacketDao findUserCourse erro：", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    //------------------------扫光包--------------------------//
    /**
     * 替换所有光包
     */
    public int saveLights(List<LightKitBean> lights) {
        // A null or empty list returns 0 at once. Each kit goes through replace, which in SQLite
        // removes a row conflicting on a unique key before inserting, so re-saving a kit
        // overwrites it; the count grows only for writes that did not return -1.
        int result = 0;
        if(lights == null || lights.size() == 0) return result;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            for (LightKitBean lightKit: lights   ) {
                ContentValues values = new ContentValues();
                values.put("lights_id",lightKit.getId());
                values.put("lights_download_url",lightKit.getPacket_url());
                values.put("lights_icon_url",lightKit.getCover());
                values.put("lights_name", lightKit.getName());
                values.put("lights_count", lightKit.getLight_total());
                values.put("lights_author",lightKit.getArtist_name());
                values.put("lights_type",lightKit.getConsume());
                // Stored as 1 or 0; countLights excludes only -1, so every kit saved here is
                // counted again after a reset.
                values.put("user_unlock",lightKit.isUser_unlock()?1:0);
                values.put("lights_created_at",lightKit.getCreated_at());

                long insertID = database.replace("lights_table", null, values);
                if(insertID != -1) {
                    result += 1;
                }
            }
        } catch (Exception e) {
            // The loop runs without a transaction, so rows replaced before the exception remain
            // written even though 0 is returned.
            e.printStackTrace();
            return 0;
        }
        return result;
    }

    /**
     * Sets user_unlock to -1 on every light and returns the number of rows changed, 0 on error;
     * queryLights then reports every kit as locked.
     */
    public long resetLightUnlocks(){
        long result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_unlock", -1);
            result = db.update("lights_table",values,null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Swaps the whole banner set in one transaction: clear the table, then write the new list. An
     * exception skips setTransactionSuccessful, so endTransaction rolls back and the previous
     * banners remain.
     */
    public boolean saveBanners(List<ResponseBanner> banners) {
        if(banners == null || banners.size() <= 0) return false;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("banner_table", null , null);
            // 把表的自增字段id的值设为初始值
            db.delete("sqlite_sequence", " name =?", new String[]{"banner_table"});

            for (ResponseBanner banner : banners) {
                ContentValues values = new ContentValues();
                values.put("id", banner.getId());
                values.put("banner_url", banner.getBanner_url().getUrl());
                values.put("details_type", banner.getDetails_type());
                values.put("details", banner.getDetails());
                values.put("banner_type", banner.getBanner_type());
                values.put("WEIGHT", banner.getWeight());
                // Banners without a music object leave music_id unset, so that column keeps its
                // default for queryBanners to read.
                if(banner.getMusic() != null){
                    values.put("music_id", banner.getMusic().getId());
                }

                db.replace("banner_table", null, values);
            }

            // Marked successful only after every banner is written, so endTransaction in finally
            // commits the whole set.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.d("Data", "BannerDBHelper insertBanner erro：" + e.getMessage());
        }finally {
            if (db != null){
                db.endTransaction();
            }
        }

        return false;
    }

    /**
     * Updates every packet column from the bean, matched by local id. packet_version and
     * reomote_packet_version both receive the remote version, so they are equal afterwards.
     * Returns true whenever no exception is thrown, even if no row has that id.
     */
    public boolean updatePacket(SoundPacketBean integral) {
        if (integral == null) return false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("reomote_id", integral.getRemote_id());
            values.put("packet_name", integral.getPacket_name());
            values.put("artist", integral.getArtist());
            values.put("artist_id", integral.getArtist_id());
            values.put("get_type", integral.getGet_type());
            values.put("consume", integral.getConsume());
            values.put("collect_state", integral.getCollect_state());
            values.put("packet_url", integral.getPacket_url());
            values.put("icon_url", integral.getIcon_url());
            values.put("type", integral.getType());
            values.put("listen_url", integral.getListen_url());
            values.put("has_course", integral.isHas_course());
            values.put("pad_model", integral.getPadModel());
            values.put("music_model", integral.getMusic_model());
            values.put("diffculty", integral.getDiffculty());
            values.put("packet_version", integral.getRemote_packet_version());
            values.put("reomote_packet_version", integral.getRemote_packet_version());
            values.put("expand", integral.getExpand());
            values.put("updated_at", integral.getUpdated_at());
            values.put("download_num", integral.getDownload_num());
            values.put("packet_info_version", integral.getPacket_info_version());

            db.update("packet_table", values, "id=?", new String[]{String.valueOf(integral.getId())});

            return true;

        } catch (Exception e) {
            Logger.error("SoundPacketDao updateSoundPacketBean erro：", e);
        }

        return false;
    }

    /**
     * Writes each packet's packet_url onto its packet_table row by local id within one
     * transaction; a null or empty list returns false without opening the database.
     */
    public boolean updatePacketUrls(List<SoundPacketBase> list) {
        if (list == null || list.size() == 0) return false;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            for (SoundPacketBase packet: list){
                ContentValues values = new ContentValues();
                values.put("packet_url", packet.getPacket_url());
                db.update("packet_table", values, "id=?", new String[]{String.valueOf(packet.getId())});
            }

            return true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao updateSoundPacketBean erro：", e);
        } finally {
            if(db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return false;
    }

    /**
     * 保存音效包
     */
    public boolean saveMusic(ResponseMusic response, boolean isRemoteVersion) {
        // Upserts one server packet and its user flags, like one pass of saveMusicList's loop
        // without its courses or first-version handling. Returns false for a null response or an
        // exception.
        if(response == null ) return false;
        SQLiteDatabase db = null;
        SQLiteDatabase soundDb = null;
        boolean saved = false;
        // Two transactions are opened on handles from the same helper, and finally marks each
        // successful only once saved is true; an exception before that ends both without success,
        // which rolls back their writes.
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            soundDb = dbHelper.getWritableDatabase();
            soundDb.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("reomote_id",  response.getId());
            values.put("packet_name", response.getPacket_name());
            values.put("artist", response.getArtist());
            values.put("artist_id", response.getArtist_id());
            values.put("get_type", response.getGet_type());
            values.put("consume", response.getConsume());
            values.put("packet_url", response.getPacket_link());
            values.put("icon_url", response.getIcon_link());
            values.put("type", response.getMusic_type());
            values.put("listen_url", response.getExample_link());
            values.put("has_course", response.getHas_course());
            values.put("pad_model", response.getPad_model());
            values.put("music_model", response.getMusic_model());
            values.put("diffculty", response.getDiffculty());
            // Server packets are always stored in group "0", the group the catalog queries filter
            // on; updateExpandFlags can later move a row to "1".
            values.put("expand", "0");
            values.put("download_num", response.getDownload());
            // Only a remote save records the server's version in reomote_packet_version;
            // packet_version is never written by this method.
            if(isRemoteVersion)
                values.put("reomote_packet_version", response.getPacket_version());
            values.put("updated_at", response.getUpdated_at());

            // Update by server id first and insert only when no row matched, so re-saving a packet
            // keeps its local id and any column this map leaves out.
            long result = soundDb.update("packet_table", values,"reomote_id=?", new String[]{String.valueOf(response.getId())});
            if(result == 0){
                db.insert("packet_table", null, values);
            }

            if(response.getUserMusic() != null){
                ContentValues userSound = new ContentValues();
                userSound.put("sound_id", response.getId());
                userSound.put("user_id", response.getUserMusic().getUser_id());
                userSound.put("is_collect", response.getUserMusic().getIs_collect());
                userSound.put("lock_status", response.getUserMusic().getLook_status());
                // replace makes the user_sound_table write an upsert for this sound; the returned
                // row id is only logged.
                long rowId = soundDb.replace("user_sound_table",null,userSound);
                Logger.debug(response.getPacket_name()+":"+rowId);
            }


            saved = true;
            return true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao insertOrUpdateResponseMusic erro：", e);
        } finally {
            if(db != null) {
                if(saved) db.setTransactionSuccessful();
                db.endTransaction();
            }
            if(soundDb != null) {
                if(saved) soundDb.setTransactionSuccessful();
                soundDb.endTransaction();
            }
        }

        return false;
    }

    /**
     * Batch upsert of server packets inside one pair of transactions: each packet is updated by
     * server id or inserted and its user flags replaced, then every response's courses are saved
     * together through saveCourses. Returns false for a null or empty list or an exception.
     */
    public boolean saveMusicList(List<ResponseMusic> musicList, boolean isRemoteVersion) {
        if(musicList == null || musicList.size()==0) return false;
        SQLiteDatabase db = null;
        SQLiteDatabase soundDb = null;
        boolean saved = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            soundDb = dbHelper.getWritableDatabase();
            soundDb.beginTransaction();

            boolean isFirstVersion = true;
            if(isRemoteVersion){
                // On the first remote save the flag is unset, so packet_version is copied from the
                // server as well; afterwards only reomote_packet_version follows the server.
                // Example: a first remote save with version 3 stores 3 and 3; a later one with
                // version 4 stores packet_version 3 and reomote_packet_version 4.
                isFirstVersion = prefs.getBoolean("first_packet_version", true);
            }
            List<CourseBean> courseList = new ArrayList<>();

            for (ResponseMusic response: musicList) {
                //批量保存
                List<CourseBean> courseBeans = response.getCourse();
                // Courses from all responses are gathered so saveCourses runs once, after every
                // packet row has been written.
                if(courseBeans != null && courseBeans.size() >0 ) {
                    courseList.addAll(courseBeans);
                }

                ContentValues values = new ContentValues();
                values.put("reomote_id",  response.getId());
                values.put("packet_name", response.getPacket_name());
                values.put("artist", response.getArtist());
                values.put("artist_id", response.getArtist_id());
                values.put("get_type", response.getGet_type());
                values.put("consume", response.getConsume());
                values.put("packet_url", response.getPacket_link());
                values.put("icon_url", response.getIcon_link());
                values.put("type", response.getMusic_type());
                values.put("listen_url", response.getExample_link());
                values.put("has_course", response.getHas_course());
                values.put("pad_model", response.getPad_model());
                values.put("music_model", response.getMusic_model());
                values.put("diffculty", response.getDiffculty());
                values.put("expand", "0");
                values.put("download_num", response.getDownload());
                if(isRemoteVersion) {
                    values.put("reomote_packet_version", response.getPacket_version());
                }
                if(isFirstVersion && isRemoteVersion) {
                    values.put("packet_version", response.getPacket_version());
                }
                values.put("updated_at", response.getUpdated_at());

                long result = soundDb.update("packet_table", values,"reomote_id=?", new String[]{String.valueOf(response.getId())});
                if(result == 0){
                    db.insert("packet_table", null, values);
                }

                if(response.getUserMusic() != null){
                    ContentValues userSound = new ContentValues();
                    userSound.put("sound_id", response.getId());
                    userSound.put("user_id", response.getUserMusic().getUser_id());
                    userSound.put("is_collect", response.getUserMusic().getIs_collect());
                    userSound.put("lock_status", response.getUserMusic().getLook_status());
                    soundDb.replace("user_sound_table",null,userSound);
                }
            }

            // saveCourses opens its own transaction while this method's two are still open.
            if(courseList.size() >0 ){
                saveCourses(courseList);
            }

            // Cleared only after a remote batch has been processed, so later remote saves skip the
            // packet_version copy.
            if(isFirstVersion && isRemoteVersion) {
                prefs.edit().putBoolean("first_packet_version", false).apply();
            }

            // saved is set just before returning so finally commits both transactions; any
            // exception above leaves it false.
            saved = true;
            return true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao insertOrUpdateResponseMusic erro：", e);
        } finally {
            if(db != null) {
                if(saved) db.setTransactionSuccessful();
                db.endTransaction();
            }
            if(soundDb != null) {
                if(saved) soundDb.setTransactionSuccessful();
                soundDb.endTransaction();
            }
        }

        return false;
    }



    /**
     * Writes lead courses, seeds a starting progress row under user -1 for each index 0 course
     * that lacks one, and then applies any progress the server sent.
     */
    public boolean saveLeadCourses(List<CourseLeadBean> courseList) {
        if(courseList == null || courseList.size() == 0)  return false;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            for (CourseLeadBean course : courseList) {
                ContentValues values = new ContentValues();
                values.put("id", course.getId());
                values.put("music_uu_id", course.getCommunity_music_id());
                values.put("name", course.getName());
                values.put("icon_url", course.getIcon_url().getUrl());
                values.put("course_index", course.getIndex());
                values.put("unlock_score", course.getUnlock_score());
                values.put("pads_location", course.getPads_location());
                values.put("course", course.getCourse());
                values.put("course_type", course.getCourse_type());
                values.put("diffculty", course.getDiffculty());

                // replace swaps out an existing row with a conflicting key, so a re-sent course
                // overwrites all its columns, unlike saveCourses, whose update keeps omitted ones.
                db.replace("lead_course_table", null, values);

                // Only a song's first course gets a starting progress row, and only when user -1
                // has none, so saving again does not reset earlier scores.
                if( course.getIndex() == 0) {
                    int cid = course.getId();
                    UserCourse userCourse = queryLeadUserCourse(cid, -1);
                    if (userCourse == null) {
                        queryOrInsertLeadUserCourse(new UserCourse(cid, 0, 0, 1,-1));
                    }
                }

                //更新用户课程状态
                if(course.getUserLeadCourse() != null){
                    // Server progress goes through the same upsert, which looks up under -1 but
                    // writes with the bean's own user id.
                    queryOrInsertLeadUserCourse(course.getUserLeadCourse());
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao insertOrUpdateCourse erro：", e);
        } finally {
            if (db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return false;
    }


    /**
     * Upserts courses by id, seeds starting progress rows for each index 0 course, then applies
     * server progress for the current user. Returns false only for a null or empty list or an
     * exception.
     */
    public boolean saveCourses(List<CourseBean> courseList) {
        if(courseList == null || courseList.size() == 0)  return false;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            for (CourseBean course : courseList) {
                ContentValues values = new ContentValues();
                values.put("id", course.getId());
                values.put("music_id", course.getMusic_id());
                values.put("name", course.getName());
                values.put("icon_url", course.getIcon_url().getUrl());
                values.put("course_index", course.getIndex());
                values.put("unlock_score", course.getUnlock_score());
                values.put("pads_location", course.getPads_location());

                Logger.debug("insertOrUpdateCourse  resposne.getCourse()" + course.getCourse());
                // course is written only when non-empty, so an update keeps the stored course
                // content when the server sends none, and an insert leaves that column at its
                // default.
                if(!TextUtils.isEmpty(course.getCourse())){
                    values.put("course", course.getCourse());
                }
                values.put("course_type", course.getCourse_type());
                values.put("diffculty", course.getDiffculty());

                // Update first and insert when no row had that id, so an existing course keeps any
                // column this map omits.
                long id = db.update("course_table", values, "id=?", new String[]{String.valueOf(course.getId())});
                if (id == 0) {
                    db.insert("course_table", null, values);
                }

                //初始化用户UserCourse表
                if( course.getIndex() == 0) {
                    // The current user, and the guest id -1 as well when another user is signed
                    // in, each get a starting row for the first course if they have none; existing
                    // progress is left alone.
                    int cid = course.getId();
                    int uid = UserRepository.getInstance().getUserId();

                    UserCourse userCourse = queryUserCourse(cid, uid);
                    if (userCourse == null) {
                        queryOrInsertUserCourse(new UserCourse(cid, 0, 0, 1,uid), uid);
                    }

                    int guestUid = -1;
                    if(UserRepository.getInstance().getUserId() != guestUid){
                        userCourse = queryUserCourse(cid, guestUid);
                        if (userCourse == null) {
                            queryOrInsertUserCourse(new UserCourse(cid, 0, 0, 1,guestUid),guestUid);
                        }
                    }

                }

                //更新用户课程状态
                if(course.getUserCourse() != null){
                    // Server progress is looked up under the current user id, while the insert or
                    // update keys on the bean's own user id.
                    queryOrInsertUserCourse(course.getUserCourse(), UserRepository.getInstance().getUserId());
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error("SoundPacketDao insertOrUpdateCourse erro：", e);
        } finally {
            if (db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return false;
    }


    /**
     * Upsert of one progress row: the lookup uses userId, but insertUserCourse and
     * updateUserCourse key on userCourse's own user id, so the two must agree for lookup and write
     * to reach the same row. An existing row only gets new scores, and userCourse must not be null
     * since it is read before any check.
     */
    public void queryOrInsertUserCourse(UserCourse userCourse,int userId) {

        UserCourse userCourseStored = queryUserCourse(userCourse.getCourse_id(), userId);
        Logger.debug(logTag,
                userCourseStored != null ?
                        "queryOrInsertUCourse updateUserCourse id:" + userCourseStored.getId() + "courseId:" + userCourseStored.getCourse_id()
                                + " last:" + userCourseStored.getLast_score() + " lock:" + userCourseStored.getIs_lock() :
                        "queryOrInsertUCourse userCourse:null");

        if (userCourseStored == null) {
            insertUserCourse(userCourse);
        } else {
            updateUserCourse(userCourse);
        }
    }



    /**
     * Lead version of the upsert: the lookup always uses user id -1, while the write uses the
     * bean's own user id.
     */
    public void queryOrInsertLeadUserCourse(UserCourse userCourse) {

        UserCourse userCourseStored = queryLeadUserCourse(userCourse.getCourse_id(), -1);
        Logger.debug(logTag,
                userCourseStored != null ?
                "queryOrInsertUCourse updateUserCourse id:" + userCourseStored.getId() + "courseId:" + userCourseStored.getCourse_id()
                        + " last:" + userCourseStored.getLast_score() + " lock:" + userCourseStored.getIs_lock() :
                        "queryOrInsertUCourse userCourse:null");

        if (userCourseStored == null) {
            insertLeadUserCourse(userCourse);
        } else {
            updateLeadUserCourse(userCourse);
        }
    }


    /**
     * Upserts a lead packet by its uuid. After an insert it re-reads the row to return a bean with
     * the local id; after an update it returns the argument as given, so its id is whatever the
     * caller already had. Returns null after an exception.
     */
    public SoundPacketLeadBean saveLeadPacket(SoundPacketLeadBean packetLead) {
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("reomote_uu_id", packetLead.getUuid());
            values.put("lead_code", packetLead.getLead_code());
            values.put("packet_name", packetLead.getPacket_name());
            values.put("artist", packetLead.getArtist());
            // Lead packets are stored with artist_id -2 and expand "2" whatever the bean holds;
            // packet_info_version is not written here, updateLeadPacketInfoVersion sets it.
            values.put("artist_id", -2);
            values.put("get_type", packetLead.getGet_type());
            values.put("consume", packetLead.getConsume());
            values.put("packet_url", packetLead.getPacket_url());
            values.put("icon_url", packetLead.getIcon_url());
            values.put("type", packetLead.getType());
            values.put("listen_url", packetLead.getListen_url());
            values.put("has_course", packetLead.isHas_course());
            values.put("pad_model", packetLead.getPadModel());
            values.put("music_model", packetLead.getMusic_model());
            values.put("diffculty", packetLead.getDiffculty());
            values.put("updated_at", packetLead.getUpdated_at());
            values.put("expand", "2");

            long id = db.update("packet_lead_table", values, "reomote_uu_id=?", new String[]{String.valueOf(packetLead.getUuid())});

            if(id == 0){
                db.insert("packet_lead_table", null, values);
                return queryLeadPacketByUuid(packetLead.getUuid());
            }
            return packetLead;

        } catch (Exception e) {
            Logger.error("SoundPacketDao insertOrUpdateLeadMusic erro：", e);
        } finally {
            if(db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return null;
    }

    /**
     * Sets packet_info_version on one lead packet by local id; true only when a row changed.
     */
    public boolean updateLeadPacketInfoVersion(long id, int remoteVersion) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("packet_info_version", remoteVersion);
            long rowId = db.update("packet_lead_table", values, "id= ? ", new String[]{String.valueOf(id)});

            if (rowId>0) {
                return true;
            }

        } catch (Exception e) {
            Logger.error("updatePacketInfoVersion erro：", e);
        }

        return false;
    }

    /**
     * packet_table twin of updateLeadPacketInfoVersion, matched by local id and true only when a
     * row changed.
     */
    public  boolean updatePacketInfoVersion(long id, int remoteVersion) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("packet_info_version", remoteVersion);
            long rowId = db.update("packet_table", values, "id= ? ", new String[]{String.valueOf(id)});

            if (rowId>0) {
                return true;
            }

        } catch (Exception e) {
            Logger.error("updatePacketInfoVersion erro：", e);
        }

        return false;
    }

    /**
     * Sets is_finish_course to 1 for this sound and the current user in user_sound_skip_table,
     * inserting the row when the update touched none. True unless an exception occurs.
     */
    public boolean updateSkipPacketFinished(int soundId) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("is_finish_course", 1);
            values.put("user_id", UserRepository.getInstance().getUserId());
            values.put("sound_id", soundId);

            long result = db.update("user_sound_skip_table", values, "sound_id=? and user_id =? ",
                    new String[]{String.valueOf(soundId),String.valueOf(UserRepository.getInstance().getUserId())});

            if (result == 0) {
                db.insert("user_sound_skip_table", null, values);
            }

            return true;
        } catch (Exception e) {
            Logger.error("updateUserSoundSkipPacket erro：", e);
        }

        return false;
    }

    /**
     * Upserts one user's flags for one sound through replace; true when a row id above 0 came
     * back.
     */
    public boolean insertUserSound(UserSoundBean userSound) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("sound_id", userSound.getSound_id());
            values.put("user_id", userSound.getUser_id());
            values.put("is_collect", userSound.getIs_collect());
            values.put("lock_status", userSound.getLock_status());

            long result = db.replace("user_sound_table",null,values);
            if(result > 0) {
                return true;
            }

        } catch (Exception e) {
            Logger.error("SoundPacketDao insertUserSound erro：", e);
        }

        return false;
    }

    /**
     * Unlike the list queries above, this returns null rather than an empty list when the user has
     * no rows or the query fails; the writable handle is used only for reading.
     */
    public List<UserSoundBean> queryUserSounds(int userId) {

        Cursor cursor = null;
        try {
            String sql = "select * from user_sound_table where user_id = " + userId;
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            List<UserSoundBean> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                UserSoundBean userSound = new UserSoundBean(cursor.getInt(cursor.getColumnIndex("sound_id")),
                        cursor.getInt(cursor.getColumnIndex("lock_status")),
                        cursor.getInt(cursor.getColumnIndex("is_collect")),
                        cursor.getInt(cursor.getColumnIndex("user_id"))
                );
                list.add(userSound);
            }

            return list;

        } catch (Exception e) {
            Logger.error("getCollect erro：", e);
        } finally {
            if(cursor!=null) cursor.close();
        }
        return null;
    }

    /**
     * One user's flags for one sound, or null when absent or on error; the last row read is kept
     * if several match.
     */
    public UserSoundBean queryUserSound(int soundId,int userId){
        Cursor cursor = null;
        try {
            String sql = "select * from user_sound_table where user_id = " + userId
                    + " and sound_id = " + soundId;
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            UserSoundBean userSound = null;
            while (cursor.moveToNext()) {
                userSound = new UserSoundBean(cursor.getInt(cursor.getColumnIndex("sound_id")),
                            cursor.getInt(cursor.getColumnIndex("lock_status")),
                            cursor.getInt(cursor.getColumnIndex("is_collect")),
                            cursor.getInt(cursor.getColumnIndex("user_id"))
                    );
            }

            return userSound;

        } catch (Exception e) {
            Logger.error("getCollect erro：", e);
        } finally {
            if(cursor!=null) cursor.close();
        }
        return null;
    }

    /**
     * Skip state for one sound and the current user, or null for no row or an error; is_skip and
     * is_finish_course become true only when stored as 1.
     */
    public UserSkipSoundBean querySkipSound(long soundId) {

        Cursor cursor = null;
        try {
            String sql = "select * from user_sound_skip_table where sound_id = " + soundId
                    +  " and user_id = " + UserRepository.getInstance().getUserId();
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

            if (cursor.moveToNext()) {
                return new  UserSkipSoundBean(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("sound_id")),
                        cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getInt(cursor.getColumnIndex("is_skip")) == 1,
                        cursor.getInt(cursor.getColumnIndex("is_finish_course")) == 1
                );
            }

        } catch (Exception e) {
            Log.d("Data", "BannerDBHelper queryBanner erro：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Skip state for a lead song, always read under user id -1, or null for no row or an error.
     */
    public UserSkipSoundBean queryLeadSkipSound(String uuid) {

        Cursor cursor = null;
        try {
            String sql = "select * from user_sound_lead_skip_table where sound_uu_id = ?"
                    + "  and user_id = -1";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(uuid)});

            if (cursor.moveToNext()) {
                return new  UserSkipSoundBean(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("sound_uu_id")),
                        cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getInt(cursor.getColumnIndex("is_skip")) == 1,
                        cursor.getInt(cursor.getColumnIndex("is_finish_course")) == 1
                );
            }

        } catch (Exception e) {
            Log.d("Data", "BannerDBHelper queryBanner erro：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * Sets is_skip to 1 for a lead song under user id -1, inserting the row when the update
     * touched none; true unless an exception is thrown.
     */
    public boolean updateLeadSkipSound(String soundId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("is_skip", 1);
            values.put("user_id", -1);
            values.put("sound_uu_id", soundId);
            long result = db.update("user_sound_lead_skip_table", values, "sound_uu_id= ? and user_id =? ",
                    new String[]{String.valueOf(soundId),String.valueOf(-1)});
            if (result == 0) {
                db.insert("user_sound_lead_skip_table", null, values);
            }
            return true;
        } catch (Exception e) {
            Logger.error("updateUserSoundSkipPacket erro：", e);
        }
        return false;
    }

    /**
     * 更新音效包跳过状态
     */
    public boolean updateSkipSound(long soundId) {

        // Current-user version of updateLeadSkipSound on user_sound_skip_table: update this
        // sound's row for the user, insert one when none existed, and return true unless an
        // exception is thrown.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("is_skip", 1);
            values.put("user_id", UserRepository.getInstance().getUserId());
            values.put("sound_id", soundId);

            long result = db.update("user_sound_skip_table", values, "sound_id=? and user_id =? ",
                    new String[]{String.valueOf(soundId),String.valueOf(UserRepository.getInstance().getUserId())});

            if (result == 0) {
                db.insert("user_sound_skip_table", null, values);
            }

            return true;
        } catch (Exception e) {
            Logger.error("updateUserSoundSkipPacket erro：", e);
        }

        return false;
    }

    /**
     * Reassigns every packet's expand group from its artist: artist -1 or the current user's id
     * puts it in group "1", any other artist in group "0". Example: signed in as user 42, a packet
     * by artist 42 moves to "1" and one by artist 7 to "0". Lead packets live in packet_lead_table
     * and are not touched.
     */
    public void updateExpandFlags(){
        Cursor cursor = null;
        try {
            String sql = "select reomote_id,artist_id,expand from packet_table";

            String sqlWithOrder = appendOrder(sql, true, 0);
            cursor = dbHelper.getReadableDatabase().rawQuery(sqlWithOrder, null);

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    long remoteId = cursor.getLong(cursor.getColumnIndex("reomote_id"));
                    int artistId = cursor.getInt(cursor.getColumnIndex("artist_id"));

                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // The user id is read from UserRepository for each row, and each row is
                    // written back by server id with one update per packet.
                    if(artistId == -1 || artistId == UserRepository.getInstance().getUserId()){
                        values.put("expand", "1");
                    }else {
                        values.put("expand", "0");
                    }

                    db.update("packet_table", values, "reomote_id = ?", new String[]{String.valueOf(remoteId)});
                }
            }

        } catch (Exception e){
            Logger.error("SoundPacketDao updateExpand erro：", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts the packet and sets its local id from the inserted row.
     */
    public SoundPacketBean insertPacket(SoundPacketBean packet) {
        // After the insert, the id column is read back through the rowid that insert returned and
        // stored on the same bean. updated_at, download_num and version columns other than
        // packet_info_version are not written. Returns null for a null packet, a failed insert or
        // an exception.
        if (packet == null) return null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("reomote_id", packet.getRemote_id());
            values.put("packet_name", packet.getPacket_name());
            values.put("artist", packet.getArtist());
            values.put("artist_id", packet.getArtist_id());
            values.put("get_type", packet.getGet_type());
            values.put("consume", packet.getConsume());
            values.put("packet_url", packet.getPacket_url());
            values.put("icon_url", packet.getIcon_url());
            values.put("type", packet.getType());
            values.put("listen_url", packet.getListen_url());
            values.put("has_course", packet.isHas_course());
            values.put("pad_model", packet.getPadModel());
            values.put("music_model", packet.getMusic_model());
            values.put("diffculty", packet.getDiffculty());
            values.put("expand", packet.getExpand());
            values.put("packet_info_version", packet.getPacket_info_version());

            long rowId = db.insert("packet_table", null, values);
            if (rowId != -1) {
                Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select id from packet_table where rowid = ?",
                        new String[]{String.valueOf(rowId)});
                if (cursor == null) {
                    return null;
                }
                while (cursor.moveToNext()) {
                    packet.setId(cursor.getLong(cursor.getColumnIndex("id")));
                }
                cursor.close();
                return packet;
            }
            return null;
        } catch (Exception e) {
            Logger.error("SoundPacketDao insertOrUpdateResponseMusic erro：", e);
            return null;
        }
    }

    /**
     * Every packet of one expand group, optionally one music model, unpaged and always newest
     * updated_at first; the stored sort settings are not consulted.
     */
    public List<SoundPacketBean> queryAllPackets(int musicModel, String type) {
        Cursor cursor = null;
        List<SoundPacketBean> list = new ArrayList<SoundPacketBean>();
        try {
            String sql = "select packet_table.id AS soundpacket_id,reomote_id,packet_name,artist,artist_id,get_type,consume,user_sound_table.is_collect,packet_url,icon_url,type,listen_url,has_course,pad_model,music_model,diffculty,expand,updated_at,packet_version,reomote_packet_version,download_num,packet_info_version,user_sound_table.lock_status from packet_table left join user_sound_table on packet_table.reomote_id = user_sound_table.sound_id where packet_table.expand = "
                    + type
                    + ((musicModel >= 0) ? (" and packet_table.music_model = " + musicModel) : "")
                    + " order by updated_at desc";

            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                long remoteId = cursor.getLong(cursor.getColumnIndex("reomote_id"));

                SoundPacketBean response = new SoundPacketBean(
                        cursor.getLong(cursor.getColumnIndex("soundpacket_id")),
                        remoteId,
                        cursor.getString(cursor.getColumnIndex("packet_name")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getInt(cursor.getColumnIndex("artist_id")),
                        cursor.getInt(cursor.getColumnIndex("get_type")),
                        cursor.getInt(cursor.getColumnIndex("consume")),
                        cursor.getInt(cursor.getColumnIndex("is_collect")),
                        cursor.getString(cursor.getColumnIndex("packet_url")),
                        cursor.getString(cursor.getColumnIndex("icon_url")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("listen_url")),
                        cursor.getInt(cursor.getColumnIndex("has_course")),
                        cursor.getInt(cursor.getColumnIndex("pad_model")),
                        cursor.getString(cursor.getColumnIndex("expand")),
                        cursor.getInt(cursor.getColumnIndex("lock_status")),
                        cursor.getInt(cursor.getColumnIndex("music_model")),
                        cursor.getInt(cursor.getColumnIndex("diffculty")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getInt(cursor.getColumnIndex("download_num")),
                        cursor.getInt(cursor.getColumnIndex("packet_version")),
                        cursor.getInt(cursor.getColumnIndex("reomote_packet_version")),
                        cursor.getInt(cursor.getColumnIndex("packet_info_version")));

                list.add(response);
            }
        } catch (Exception e) {
            Logger.error("SoundPacketDao queryAll erro：",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

}
