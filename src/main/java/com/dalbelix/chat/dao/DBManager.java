/*
 * Lazily creates one greenDAO DaoSession over the rong_user_infos.db database and hands it out to
 * every caller.
 */
package com.dalbelix.chat.dao;

import android.content.Context;

/**
 * 聊天用户信息数据库，全局一个 DaoSession
 */
public class DBManager {
    private static final String DB_NAME = "rong_user_infos.db";
    private static DBManager instance;
    private DaoSession daoSession;

    private DBManager(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        // getWritableDatabase opens, and if needed creates, the database file during the first
        // getInstance call.
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    /**
     * synchronized so two threads cannot create two managers, and the application context is kept
     * so no Activity is held by the static instance.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context.getApplicationContext());
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
