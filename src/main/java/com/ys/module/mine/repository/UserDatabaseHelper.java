package com.ys.module.mine.repository;

import com.zm.common.Kue;

import configs.ConfigsKt;
import configs.Constants;
import entity.UserInfoEntity;

/**
 * The mine module's user store: the signed-in user, kept in the app's preferences as JSON.
 * Read as UserDatabaseHelper.getInstance().getUserDatabase().userInfoDao().getOnlineUser().
 */
public class UserDatabaseHelper {
    /**
     * Built when the class loads. There is one store per process, and every reader shares the same
     * dao.
     */
    private static final UserDatabaseHelper INSTANCE = new UserDatabaseHelper();
    private final UserDatabase userDatabase = new UserDatabase();

    public static UserDatabaseHelper getInstance() {
        return INSTANCE;
    }

    public UserDatabase getUserDatabase() {
        return userDatabase;
    }

    public static class UserDatabase {
        private final UserInfoDao dao = new UserInfoDao();

        public UserInfoDao userInfoDao() {
            return dao;
        }
    }

    public static class UserInfoDao {
        private static final String KEY = "online_user";

        /** The signed-in user, or null. */
        public UserInfoEntity getOnlineUser() {
            String json = ConfigsKt.spOf(Kue.kue).getString(KEY, null);
            // A missing entry gives null. Otherwise the JSON is read with the shared
            // Constants.gson.
            return json == null ? null : Constants.gson.fromJson(json, UserInfoEntity.class);
        }

        /** Keeps [user] as the signed-in user. */
        public void insert(UserInfoEntity user) {
            // commit() writes synchronously, so the user is on disk when insert returns, but it
            // blocks the caller's thread.
            ConfigsKt.spOf(Kue.kue).edit().putString(KEY, Constants.gson.toJson(user)).commit();
        }

        /** Forgets the signed-in user. */
        public void deleteAll() {
            ConfigsKt.spOf(Kue.kue).edit().remove(KEY).commit();
        }
    }
}
