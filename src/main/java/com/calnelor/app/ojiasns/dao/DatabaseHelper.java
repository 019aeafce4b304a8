/*
 * Creates and migrates the app's SQLite database through ORMLite. onCreate builds every table for
 * a fresh install at the current version. onUpgrade brings an older schema forward step by step:
 * each block runs when oldVersion is below the version that introduced it, so a single upgrade
 * runs every later block in order. Any table added to onCreate needs a matching guarded step in
 * onUpgrade, and the version constant must rise for onUpgrade to run.
 */
package com.calnelor.app.ojiasns.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calnelor.app.ojiasns.dao.model.BookProperties;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.calnelor.app.ojiasns.dao.model.NobilityRecord;
import com.calnelor.app.ojiasns.dao.model.PostDraft;
import com.calnelor.app.ojiasns.dao.model.UserFollow;
import com.calnelor.app.ojiasns.dao.model.UserShield;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.message.entity.Session;
import com.calnelor.app.ojiasns.model2.Task;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions on the
     * next open.
     */
    private static final int DATABASE_VERSION = 15;

    private static final String DATABASE_NAME = "ojia.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Ten tables are created here. A fresh database never runs onUpgrade, so this list
            // must already hold everything the upgrade steps add.
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, BookReadProgress.class);
            TableUtils.createTable(connectionSource, BookProperties.class);
            TableUtils.createTable(connectionSource, Bookshelf.class);

            TableUtils.createTable(connectionSource, Session.class);
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, PostDraft.class);
            TableUtils.createTable(connectionSource, NobilityRecord.class);
            TableUtils.createTable(connectionSource, Task.class);
            TableUtils.createTable(connectionSource, UserFollow.class);
            TableUtils.createTable(connectionSource, UserShield.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // Example: upgrading from 9 to 15 skips these first steps and runs the <10, <12, <13
            // and <15 blocks, in that order.
            if (oldVersion < 4) {
                TableUtils.createTable(connectionSource, Session.class);
                TableUtils.createTable(connectionSource, Message.class);
                TableUtils.createTable(connectionSource, PostDraft.class);
            }

            if (oldVersion < 5) {
                // Columns are added with explicit defaults so that existing rows read as 0 rather
                // than null.
                database.execSQL("ALTER TABLE book_read_progress ADD COLUMN barId BIGINT default 0");
                database.execSQL("ALTER TABLE book_read_progress ADD COLUMN postId BIGINT default 0");
                database.execSQL("ALTER TABLE book_read_progress ADD COLUMN type INTEGER default 0");
            }

            if (oldVersion < 6) {
                // Raw ALTER statements name tables and columns directly, so they must match the
                // names the entities map.
                database.execSQL("ALTER TABLE message_message ADD COLUMN gift_cost_json VARCHAR");
            }

            if (oldVersion < 8) {
                TableUtils.createTable(connectionSource, Bookshelf.class);
            }

            if (oldVersion < 9) {
                TableUtils.createTable(connectionSource, NobilityRecord.class);
            }

            if (oldVersion < 10) {
                TableUtils.createTable(connectionSource, Task.class);
            }

            if (oldVersion < 12) {
                database.execSQL("ALTER TABLE message_message ADD COLUMN send_id VARCHAR");
            }

            if (oldVersion < 13) {
                database.execSQL("ALTER TABLE message_message ADD COLUMN image VARCHAR");
                database.execSQL("ALTER TABLE message_message ADD COLUMN thumbnail VARCHAR");
                database.execSQL("ALTER TABLE message_message ADD COLUMN audio VARCHAR");
                database.execSQL("ALTER TABLE message_message ADD COLUMN width INTEGER default 0");
                database.execSQL("ALTER TABLE message_message ADD COLUMN height INTEGER default 0");
                database.execSQL("ALTER TABLE message_message ADD COLUMN audio_time INTEGER default 0");
            }
            // Adds the follow and shield tables that onCreate also creates.
            if(oldVersion<15){
                TableUtils.createTable(connectionSource, UserFollow.class);
                TableUtils.createTable(connectionSource, UserShield.class);
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't Upgrade database", e);
            e.printStackTrace();
        }

        // Runs only when upgrading to version 7. Each ALTER has its own try so that one failing
        // statement does not skip the rest. Example: from an oldVersion below 5 these columns were
        // already added above, so these statements fail and are only logged.
        if (newVersion == 7) {
            try {
                database.execSQL("ALTER TABLE book_read_progress ADD COLUMN barId BIGINT default 0");
            } catch (Exception e) {
                Log.e(DatabaseHelper.class.getName(), "Can't drop database", e);
            }

            try {
                database.execSQL("ALTER TABLE book_read_progress ADD COLUMN postId BIGINT default 0");
            } catch (Exception e) {
                Log.e(DatabaseHelper.class.getName(), "Can't drop database", e);
            }

            try {
                database.execSQL("ALTER TABLE book_read_progress ADD COLUMN type INTEGER default 0");
            } catch (Exception e) {
                Log.e(DatabaseHelper.class.getName(), "Can't drop database", e);
            }

            try {
                database.execSQL("ALTER TABLE message_message ADD COLUMN gift_cost_json VARCHAR");
            } catch (Exception e) {
                Log.e(DatabaseHelper.class.getName(), "Can't drop database", e);
            }
        }
    }

}
