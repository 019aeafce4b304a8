/*
 * Stores tasks keyed by item_id, each with a flag marking it as new or changed, and counts the
 * flagged tasks. insert sets the flag, update(String) clears it, and countFlag counts the tasks
 * still flagged.
 */
package com.calnelor.app.ojiasns.dao;

import android.text.TextUtils;

import com.calnelor.app.ojiasns.model2.Task;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

public class ActivityTaskDao extends RuntimeExceptionDao<Task, String> {


    public ActivityTaskDao(Dao<Task, String> dao) {
        super(dao);
    }

    /**
     * New tasks are flagged, and existing ones keep their stored flag unless item_flag increased.
     * Example: a stored item_flag of 2 that is unflagged becomes flagged for an incoming 3 but
     * stays unflagged for an incoming 2. Tasks with an empty id are ignored.
     */
    public void insert(Task task) {
        if (task != null && !TextUtils.isEmpty(task.item_id)) {
            Task existedTask = this.queryForId(task.item_id);
            if (existedTask != null) {
                task.flag = existedTask.flag;
                if (task.item_flag > existedTask.item_flag) {
                    task.flag = true;
                }

            } else {
                task.flag = true;
            }

            createOrUpdate(task);
        }
    }

    public void update(String taskId) {

        if (!TextUtils.isEmpty(taskId)) {
            Task existedTask = this.queryForId(taskId);
            if (existedTask != null) {
                existedTask.flag = false;
                // This calls the inherited update(Task), not this method.
                update(existedTask);
            }
        }
    }

    public long countFlag() {
        long count = 0;
        try {
            // Returns 0 when the query fails.
            count = this.queryBuilder().where().eq("flag", true).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
}
