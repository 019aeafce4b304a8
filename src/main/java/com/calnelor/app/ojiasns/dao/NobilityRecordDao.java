/*
 * Keeps short-lived records of users gaining nobility ranks, built from JSON data and read back
 * once for display. insert drops a record when the same user, bar and rank were already stored
 * within the last 24 hours. find picks the first rank in the list 10 to 60 that has recent
 * records, returns those from one author and deletes them, so each record is handed out at most
 * once.
 */
package com.calnelor.app.ojiasns.dao;

import com.calnelor.app.ojiasns.dao.model.NobilityRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brilavia.android.base.utils.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NobilityRecordDao extends RuntimeExceptionDao<NobilityRecord, Long> {

    public NobilityRecordDao(Dao<NobilityRecord, Long> dao) {
        super(dao);
    }

    /**
     * Missing fields default to 0 or to empty strings, and a null object is ignored.
     */
    public void insert(JSONObject data) {
        if (data != null) {
            NobilityRecord record = new NobilityRecord();
            record.authorId = data.optLong("authorId", 0);
            record.barId = data.optLong("barId", 0);
            record.nobilityId = data.optLong("nobilityId", 0);
            record.authorName = data.optString("authorName");
            record.nobilityName = data.optString("nobilityName");

            // A "user" value that is not an object throws JSONException, which is logged and
            // leaves the user fields unset.
            if (data.has("user")) {
                try {
                    JSONObject user = data.getJSONObject("user");
                    record.userId = user.optLong("id", 0);
                    record.userHead = user.optString("head");
                    record.userNick = user.optString("nick");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // 24小时内已经存在相同记录，则不保存到数据库
                QueryBuilder<NobilityRecord, Long> queryBuilder = queryBuilder();
                queryBuilder.limit(1L);
                Where where = queryBuilder.where();
                where.eq("barId", record.barId).and()
                        .eq("userId", record.userId).and()
                        .eq("nobilityId", record.nobilityId).and()
                        .ge("time", System.currentTimeMillis() - 24 * 3600 * 1000);

                // Counts matches within 86,400,000 ms (24 * 3600 * 1000, which fits in an int) of
                // now. If this query fails, the record is still saved.
                long count = where.countOf();
                Logger.log("NobilityRecordDao#insert countOf: " + count);
                if (count > 0) {
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The time is stamped after the check, so it records the save time.
            record.time = System.currentTimeMillis();
            this.create(record);
        }
    }

    /**
     * Returns null for barId 0. Otherwise it returns the records of the first matching rank, or,
     * when no rank matched, the last query's result, which is empty or null.
     */
    public List<NobilityRecord> find(long barId) {
        if (barId != 0) {
            List<NobilityRecord> records = null;
            // Ranks are tried in this order, and the first one with recent records wins.
            long[] nobilityIds = new long[]{10, 20, 30, 40, 50, 60};
            for (int i = 0; i < nobilityIds.length; i++) {

                try {
                    QueryBuilder<NobilityRecord, Long> queryBuilder = queryBuilder();
                    // Newest records come first, with ties broken by ascending authorId.
                    queryBuilder.orderBy("time", false).orderBy("authorId", true);
                    Where where = queryBuilder.where();

                    long nobilityId = nobilityIds[i];
                    // Ranks up to 40 take the single newest record from any bar. Ranks 50 and 60
                    // take up to five records, and only from this bar.
                    if (nobilityId <= 40) {
                        queryBuilder.limit(1L);
                    } else {
                        queryBuilder.limit(5L);
                        where.eq("barId", barId).and();
                    }

                    where.eq("nobilityId", nobilityId).and()
                            .ge("time", System.currentTimeMillis() - 24 * 3600 * 1000);


                    Logger.log("NobilityRecordDao#find: " + where.getStatement());

                    records = queryBuilder.query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Keeps only the records that share the first record's authorId. Example: authors
                // 7, 9, 7 return the two records by author 7 and leave the one by author 9 in the
                // table.
                if (records != null && !records.isEmpty()) {
                    List<NobilityRecord> dataList = new ArrayList<>();
                    long authorId = 0;
                    for (NobilityRecord rd : records) {
                        if (authorId == 0) {
                            authorId = rd.authorId;
                        }

                        if (authorId == rd.authorId) {
                            dataList.add(rd);
                        }
                    }

                    records.clear();
                    // Returned records are deleted so that the next call moves on to other
                    // records.
                    this.delete(dataList);
                    return dataList;
                }
            }
            return records;
        }

        return null;
    }
}
