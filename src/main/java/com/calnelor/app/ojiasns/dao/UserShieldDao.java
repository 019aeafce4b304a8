/*
 * Records shielded users locally as one row per userId, where the presence of a row means the user
 * is shielded. shield writes or deletes that row, and isUserShield checks for it.
 */
package com.calnelor.app.ojiasns.dao;

import com.calnelor.app.ojiasns.dao.model.UserShield;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class UserShieldDao extends RuntimeExceptionDao<UserShield, Long> {


    public UserShieldDao(Dao<UserShield, Long> dao) {
        super(dao);
    }

    /**
     * 屏蔽数据到数据库
     *
     * @param userId userId
     * @param isShield   true: 屏蔽，false 取消屏蔽
     * @return 是否屏蔽
     */
    public boolean shield(long userId, boolean isShield) {
        // Returns isShield itself. Deletion matches by id, so an object with only userId set is
        // enough.
        boolean flag = true;
        UserShield userShield = new UserShield();
        userShield.userId = userId;
        if (isShield) {
            createOrUpdate(userShield);
        } else {
            this.delete(userShield);
            flag = false;
        }

        return flag;
    }

    public boolean isUserShield(long userId){
        // userId serves as the primary key, so a missing row means the user is not shielded.
        UserShield userShield = this.queryForId(userId);
        return userShield!=null;
    }

}
