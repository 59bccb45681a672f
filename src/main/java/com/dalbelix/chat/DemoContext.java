/*
 * Keeps a local cache of RongCloud chat user info in the greenDAO USER_INFOS table. init builds
 * the single instance from DBManager's session and takes its UserInfosDao. Writes go through
 * insertOrReplaceUserInfo and reads through getUserInfoById, which rebuilds a RongCloud UserInfo
 * from the stored row.
 */
package com.dalbelix.chat;

import android.content.Context;
import android.net.Uri;

import com.dalbelix.chat.dao.DBManager;
import com.dalbelix.chat.dao.UserInfos;
import com.dalbelix.chat.dao.UserInfosDao;

import io.rong.imlib.model.UserInfo;

/**
 * 融云聊天用户信息的本地缓存，在 Application 中 init
 */
public class DemoContext {

    /**
     * Set only by init, so getInstance returns null until init has run.
     */
    private static DemoContext mDemoContext;
    private UserInfosDao mUserInfosDao;

    /**
     * Opening the DBManager here opens the database on the calling thread.
     */
    private DemoContext(Context context) {
        mUserInfosDao = DBManager.getInstance(context).getDaoSession().getUserInfosDao();
    }

    /**
     * Each call replaces the previous instance with a new one, though DBManager keeps returning
     * the same session.
     */
    public static void init(Context context) {
        mDemoContext = new DemoContext(context);
    }

    public static DemoContext getInstance() {
        return mDemoContext;
    }

    /**
     * 保存或替换用户信息
     *
     * @param info   融云用户信息
     * @param status 状态
     */
    public void insertOrReplaceUserInfo(UserInfo info, String status) {
        // The id stays null, so the row is keyed by the unique USERID column rather than by _id.
        UserInfos userInfos = new UserInfos();
        userInfos.setUserid(info.getUserId());
        userInfos.setUsername(info.getName());
        // A null portrait is simply not set, which stores SQL NULL; getUserInfoById turns that
        // back into a null Uri.
        if (info.getPortraitUri() != null) {
            userInfos.setPortrait(String.valueOf(info.getPortraitUri()));
        }
        userInfos.setStatus(status);
        // USERID is declared UNIQUE in UserInfosDao.createTable, so saving the same user id again
        // replaces the old row instead of adding a second one.
        mUserInfosDao.insertOrReplace(userInfos);
    }

    /**
     * 根据融云 id 取缓存的用户信息，没有则返回 null
     */
    public UserInfo getUserInfoById(String userId) {
        // unique() gives null when no row matches; USERID is unique, so at most one row can match.
        UserInfos userInfos = mUserInfosDao.queryBuilder().where(UserInfosDao.Properties.Userid.eq(userId)).unique();
        if (userInfos == null) {
            return null;
        }
        // The portrait string round-trips through String.valueOf on save and Uri.parse on load.
        return new UserInfo(userInfos.getUserid(), userInfos.getUsername(),
                userInfos.getPortrait() == null ? null : Uri.parse(userInfos.getPortrait()));
    }
}
