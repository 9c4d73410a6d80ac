/*
 * Stores and looks up text values in the auto table of one SQLite database. The constructor opens
 * the handle writable. The query and insert methods all use that handle, so dbClose must be called
 * last.
 */
package com.brasadex.datebase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
    private DbUtil dbhelper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        dbhelper = new DbUtil(context);
        db=dbhelper.getWritableDatabase();
    }
    /**
     * 检查是否存在当前数据
     */
    public boolean valueExist(String value){
        int _id=0;
        // Only the first matching row is read. Autoincrement ids start at 1, so any match yields
        // an _id above 0, and a miss leaves it at 0.
        Cursor cursor = db.rawQuery("select _id from auto where value = ?", new String[]{value});
        if (cursor.moveToNext()){
            _id= cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return  _id>0;
    }

    /**
     * 添加数据
     */
    public void  addAutoValue(String value){
        if (value!=null&&value.length()>0){
            db.beginTransaction();  //开始事务
            try {
                String insertSQL="insert into auto(_id,value) values(null,?)";
                db.execSQL(insertSQL, new Object[]{value});
                db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
            }finally {
                db.endTransaction();    //处理完成
            }
        }
    }

    /**
     * 根据用户输入内容查询
     */
    public Cursor selectAutoValues(String value){
        // The value is wrapped in % wildcards, so "ab" matches both "cab" and "abc". The caller
        // owns the returned cursor and must close it.
        String querySql="select _id,value from auto where value like ? limit 10";
        Cursor cursor=db.rawQuery(querySql, new String[]{"%"+value+"%"});
        return cursor;
    }

    /**
     * 关闭数据库
     */
    public void dbClose(){
        if (db!=null){
            db.close();
        }
    }
}
