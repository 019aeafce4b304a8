/*
 * Records followed users locally as one row per userId, where the presence of a row means the user
 * is followed.
 */
package com.calnelor.app.ojiasns.dao;

import com.calnelor.app.ojiasns.dao.model.UserFollow;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class UserFollowDao extends RuntimeExceptionDao<UserFollow, Long> {

    public UserFollowDao(Dao<UserFollow, Long> dao) {
        super(dao);
    }

    /**
     * 关注数据到数据库
     *
     * @param userId userId
     * @param type   1: 关注，其他: 取消关注
     * @return 是否关注
     */
    public boolean follow(long userId, int type) {
        // The return value follows type alone: true after saving for type 1, false after deleting
        // for anything else. Deletion matches by userId as the id, so only that field is set.
        boolean isFollow = true;
        UserFollow userFollow = new UserFollow();
        userFollow.userId = userId;
        if (type == 1) {
            createOrUpdate(userFollow);
        } else {
            this.delete(userFollow);
            isFollow = false;
        }

        return isFollow;
    }

    public boolean isFollow(long userId){
        // userId serves as the primary key, so a missing row means the user is not followed.
        UserFollow userFollow = this.queryForId(userId);
        return userFollow!=null;
    }

}
