/*
 * Reads and writes the point records table through one IntegralDBHelper. It inserts records, sums
 * the amount column, deletes all rows, logs all rows by descending time string, and counts rows by
 * type or by type plus an exact time string. Each query and update catches any Exception, logs it
 * under the tag "Data" and returns a default (-1, 0, false or null), so a 0 or false result can
 * mean either no rows or an error. Each cursor is closed before the method returns.
 */
package com.lordavia.electrodrumpad.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.IntegralInfo;

import java.util.ArrayList;

/**
 * 用户积分Dao
 */

public class IntegralDao {
   private IntegralDBHelper dbHelper;
   public IntegralDao(){
       // Each Dao builds its own helper on the application context from MyApp; no database is
       // opened until a method asks for one.
       dbHelper = new IntegralDBHelper(MyApp.getContext());
   }

    /**
     * 添加消费记录
     * @param integralInfo 消费记录
     * @return 新记录的rowid，出错时为-1
     */
    public long addConsumeRecord(IntegralInfo integralInfo){
       // -1 is also what insert returns when the row is rejected, so a caught exception and a
       // failed insert look the same to callers.
       long rowid = -1 ;
       try {
          SQLiteDatabase database = dbHelper.getWritableDatabase();
          // 创建数据的集合
          ContentValues values = new ContentValues();
          // No id is put, so SQLite assigns it through the AUTOINCREMENT primary key.
          values.put(IntegralDBHelper.IntegralColumns.COLUMN_TYPE, integralInfo.getType());
          values.put(IntegralDBHelper.IntegralColumns.COLUMN_PAYMENTS, integralInfo.getPayments());
          values.put(IntegralDBHelper.IntegralColumns.COLUMN_OCCURRENCE_TIME,integralInfo.getOccurrence_time());
          values.put(IntegralDBHelper.IntegralColumns.COLUMN_DEADLINE,integralInfo.getDeadline());
          values.put(IntegralDBHelper.IntegralColumns.COLUMN_EXPAND,integralInfo.getExpand());
          rowid = database.insert(IntegralDBHelper.TABLE_NAME ,null,values);
       }catch (Exception e){
           Log.e("Data","IntegralDao addConsumeRecord erro:"+e);
       }
       return rowid;
    }

    /**
     * 获取全部积分
     * @return integral_total
     */
    public int  getIntegralTotal(){
        Cursor cursor = null ;
        // Stays 0 when the query throws, so a failure reads the same as an empty table.
        int integral_total = 0 ;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // SUM adds signed amounts, e.g. rows 10 and -3 give 7. Over an empty table it yields
            // one NULL row, which getInt reads as 0.
            String sql = "SELECT " + "SUM(" + IntegralDBHelper.IntegralColumns.COLUMN_PAYMENTS + ")" +" FROM " + IntegralDBHelper.TABLE_NAME ;
            cursor = database.rawQuery(sql,null);
            // An aggregate without GROUP BY returns exactly one row, so the loop body runs once.
            while (cursor.moveToNext()){
                integral_total =  cursor.getInt(0);
            }
        }catch (Exception e){
            Log.e("Data","IntegralDao getIntegralTotal erro："+e.getMessage());
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        Log.d("Data","IntegralDao getIntegralTotal   = "+ integral_total);
        return integral_total;
    }

    /**
     * 删除所有
     * @return deleteCount
     */
    public int deleteIntegralTotal(){
       int deleteCount = 0 ;
        try {
            // delete with a null where clause removes every row and returns how many were removed.
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            deleteCount = database.delete(IntegralDBHelper.TABLE_NAME,null,null);
        }catch (Exception e){
            Log.e("Data","IntegralDao delIntegralTotal erro："+e.getMessage());
        }
        return deleteCount ;
    }

    /**
     *
     *查询所有消费记录以时间降序排列，并输出到日志
     * @return  IntegralInfo集合（不填充记录），出错时为null
     */
    public Object queryAll(){
        Cursor cursor = null ;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // The time column is text, so DESC ordering is by string comparison, not by parsed
            // time.
            String sql = "select * from " + IntegralDBHelper.TABLE_NAME + " ORDER BY " + IntegralDBHelper.IntegralColumns.COLUMN_OCCURRENCE_TIME +" DESC";
            cursor = database.rawQuery(sql,null);
            if (null == cursor){
                return null;
            }
            ArrayList<IntegralInfo> arrangeList = new ArrayList<IntegralInfo>();
            while (cursor.moveToNext()){
                int getColumnIndex_id = cursor.getColumnIndex(IntegralDBHelper.IntegralColumns.COLUMN_ID);
                int getColumnIndex_type = cursor.getColumnIndex(IntegralDBHelper.IntegralColumns.COLUMN_TYPE);
                int getColumnIndex_payments = cursor.getColumnIndex(IntegralDBHelper.IntegralColumns.COLUMN_PAYMENTS);
                int getColumnIndex_occurrence_time = cursor.getColumnIndex(IntegralDBHelper.IntegralColumns.COLUMN_OCCURRENCE_TIME);
                int getColumnIndex_deadline = cursor.getColumnIndex(IntegralDBHelper.IntegralColumns.COLUMN_DEADLINE);
                int getColumnIndex_expand = cursor.getColumnIndex(IntegralDBHelper.IntegralColumns.COLUMN_EXPAND);
                // Each row is only written to the debug log; nothing is added to the list.
                Log.d("Data","IntegralDao queryAll ："+ cursor.getInt(getColumnIndex_id) +"    "+ cursor.getString(getColumnIndex_type) +"    "+
                        cursor.getInt(getColumnIndex_payments)+"    "+ cursor.getString(getColumnIndex_occurrence_time) +"    "+ cursor.getString(getColumnIndex_deadline) +"    "+ cursor.getString(getColumnIndex_expand));
            }
            // The finally block closes the cursor after this value is computed and before the
            // caller receives it.
            return arrangeList;
        }catch (Exception e){
            Log.e("Data","IntegralDao queryAll erro："+e.getMessage());
            return null ;
        }finally {
            if (null != cursor){
                cursor.close();
            }
        }
    }

    /**
     * 查询本天是否完成次数
     * @param type  任务类型
     * @param occurrence_time 完成任务的时间
     * @return completeCount
     */
    public int queryCompleteInDay(String type,String occurrence_time){
        int completeCount = 0 ;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // Only the time column is selected because just the number of matching rows is used.
            String sql = "select " + IntegralDBHelper.IntegralColumns.COLUMN_OCCURRENCE_TIME + " from " + IntegralDBHelper.TABLE_NAME
                    + " where " + IntegralDBHelper.IntegralColumns.COLUMN_TYPE +" = ?" + " and "
                    + IntegralDBHelper.IntegralColumns.COLUMN_OCCURRENCE_TIME +" = ?";
            // Placeholders bind type and time as arguments, so both must equal the stored strings
            // exactly for a row to count.
            Cursor cursor = database.rawQuery(sql,new String[]{type, occurrence_time});
            try {
                completeCount = cursor.getCount();
            } finally {
                cursor.close();
            }
            // Returning inside try means the debug log below runs only on the exception path. A
            // negative count is mapped to 0.
            return completeCount > -1 ? completeCount : 0 ;
        }catch (Exception e){
            Log.e("Data","IntegralDao queryCompleteInDay erro："+e.getMessage());
        }
        Log.d("Data","IntegralDao queryCompleteInDay " + type +"  complete count " + completeCount);
        return completeCount;
    }

    /**
     * 查询某任务有没有完成记录
     * @param type 任务类型
     * @return 是否存在该类型的记录
     */
    public boolean queryTask(String type){
       boolean hasComplete = false;
       try {
           SQLiteDatabase database = dbHelper.getReadableDatabase();
           // Selecting only id is enough because the result is reduced to whether any row of this
           // type exists.
           String sql = "select " + IntegralDBHelper.IntegralColumns.COLUMN_ID + " from " +IntegralDBHelper.TABLE_NAME
                   + " where " + IntegralDBHelper.IntegralColumns.COLUMN_TYPE +" = ?";
           Cursor cursor = database.rawQuery(sql,new String[]{type});
           int complete_count;
           try {
               complete_count = cursor.getCount();
           } finally {
               cursor.close();
           }
           // One or more rows with this type gives true; no rows or a caught exception gives
           // false.
           if (complete_count > 0){
                hasComplete = true;
           }
       }catch (Exception e){
           Log.e("Data","IntegralDao queryTask erro："+e.getMessage());
       }
       return hasComplete;
    }
}
