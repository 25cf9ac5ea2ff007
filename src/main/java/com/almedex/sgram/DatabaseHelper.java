/*
 * Opens the local RWH.db SQLite database at version 1 and creates its two tables: ULOGIN, where
 * LoginActivity appends a row per remembered sign-in and ChangePasswordActivity reads UID back,
 * and Volunteer with VID and VNAME.
 */
package com.almedex.sgram;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "RWH.db";
    public static final String TABLE_NAME1 = "ULOGIN";
    public static final String TABLE_NAME2 = "Volunteer";

    public static final String COL_1 = "UID";
    public static final String COL_2 = "UNAME";
    public static final String COL_3 = "UTYPE";
    public static final String COL_4 = "VID";
    public static final String COL_5 = "VNAME";
    public static final String COL_6 = "MUNCI";
    public static final String COL_7 = "WARD";
    public static final String COL_8 = "MID";
    public static final String COL_9 = "WID";



    public DatabaseHelper(Context context) {
        super(context,DATABASE_NAME, null,1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // No primary key or constraints, so each insert adds a row; UTYPE's declared type contains
        // INT, giving it integer affinity, and non-numeric codes such as G are still stored as
        // text.
        db.execSQL("CREATE TABLE ULOGIN("+
                "UID INTEGER,UNAME TEXT,UTYPE INTERGER,MUNCI TEXT,WARD TEXT,MID INTEGER,WID INTEGER)");

        db.execSQL("CREATE TABLE Volunteer(VID INTEGER,VNAME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops both tables and all their rows before recreating them.
        db.execSQL("DROP TABLE IF EXISTS ULOGIN");
        db.execSQL("DROP TABLE IF EXISTS Volunteer");
        onCreate(db);

    }

}
