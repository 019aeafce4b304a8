/*
 * Stores one draft text per pair of post and user. Each method first finds the row matching both
 * ids, then reads it, creates or updates it, or deletes it.
 */
package com.calnelor.app.ojiasns.dao;

import com.calnelor.app.ojiasns.dao.model.PostDraft;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

public class PostDraftDao extends RuntimeExceptionDao<PostDraft, Long> {


    public PostDraftDao(Dao<PostDraft, Long> dao) {
        super(dao);
    }

    /**
     * Returns null when no draft exists or when the query fails.
     */
    public PostDraft getPostDraft(long postId, long userId) {
        PostDraft postDraft = null;
        try {
            postDraft = queryBuilder().where().eq("post_id", postId).and().eq("user_id", userId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return postDraft;
    }

    /**
     * Overwrites the content of the found row or creates a new one; a failed lookup is logged and
     * treated as no row.
     */
    public void savePostDraft(long postId, long userId, String content) {
        PostDraft postDraft = null;
        try {
            postDraft = queryBuilder().where().eq("post_id", postId).and().eq("user_id", userId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (postDraft == null) {
            postDraft = new PostDraft();
            postDraft.postId = postId;
            postDraft.userId = userId;
        }

        postDraft.content = content;
        createOrUpdate(postDraft);

    }

    /**
     * Missing drafts and failed lookups are ignored.
     */
    public void delPostDraft(long postId, long userId) {
        PostDraft postDraft = null;
        try {
            postDraft = queryBuilder().where().eq("post_id", postId).and().eq("user_id", userId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (postDraft != null) {
            delete(postDraft);
        }
    }
}
