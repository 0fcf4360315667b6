/*
 * Opens the app's SQLite database under a fixed file name and, when the file is first created,
 * builds two tables: a listen history table and a search history table. getDB always asks for
 * version 1 and returns a writable handle.
 */
package com.veldetor.yyl.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, int version) {
        super(context, "ttlapp_2.5.0.20150325", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has an autoincrement integer key; all other columns are text or int. Because
        // onUpgrade is empty, raising the version leaves existing tables as they are.
        String sql = "create table listenhistory(vid Integer primary key autoincrement, id text,title text,model text," +
                "pulishDate text,slidePic text,listPc text,detailUrl text,getPrize int, prizeid text," +
                "prizename text,price text,provider text,prizepic text,prizeCode text,getScore int, score text," +
                "scoreCode text,time text,joinCount int,summary text," +
                "modelName text, isComment int,uid text,videoUrl text,prizeExchangeId text)";
        db.execSQL(sql);
        String sql2 = "create table searchHistory(hid Integer primary key autoincrement, history text)";
        db.execSQL(sql2);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    public static SQLiteDatabase getDB(Context context){
        // A new helper is built on each call, and the database is opened for writing.
        DBHelper dbhelper = new DBHelper(context,1);
        return dbhelper.getWritableDatabase();
    }
}
