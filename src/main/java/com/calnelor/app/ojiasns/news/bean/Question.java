package com.calnelor.app.ojiasns.news.bean;

import java.io.Serializable;

/**
 * Single question entry; QuestionHolder and QuestionV3 both carry it.
 */
public class Question implements Serializable {
    public int id;
    public String name;
}
