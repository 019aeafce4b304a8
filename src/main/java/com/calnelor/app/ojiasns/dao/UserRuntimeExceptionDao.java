/*
 * DAO for User rows keyed by Long that adds nothing to ORMLite's RuntimeExceptionDao, which
 * rethrows SQLException unchecked.
 */
package com.calnelor.app.ojiasns.dao;

import com.calnelor.app.ojiasns.model2.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class UserRuntimeExceptionDao extends RuntimeExceptionDao<User, Long> {
    public UserRuntimeExceptionDao(Dao<User, Long> dao) {
        super(dao);
    }
}
