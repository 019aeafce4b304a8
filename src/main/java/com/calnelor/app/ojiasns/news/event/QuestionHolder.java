/*
 * Holder that wraps one Question, set at construction.
 */
package com.calnelor.app.ojiasns.news.event;

import com.calnelor.app.ojiasns.news.bean.Question;

public class QuestionHolder {
    public Question question;

    public QuestionHolder(Question question) {
        this.question = question;
    }
}
