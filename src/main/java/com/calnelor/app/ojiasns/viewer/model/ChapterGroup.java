/*
 * Named bucket of chapters; both fields start null until assigned.
 */
package com.calnelor.app.ojiasns.viewer.model;

import com.calnelor.app.ojiasns.bar.model.Chapter;

import java.util.ArrayList;

public class ChapterGroup {
    public String          name;
    public ArrayList<Chapter> chapters;
}
