package com.calnelor.app.ojiasns.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * questions starts null; the list is never created here.
 */
public class QuestionV3 implements Serializable {
    public ArrayList<Question> questions;
}
