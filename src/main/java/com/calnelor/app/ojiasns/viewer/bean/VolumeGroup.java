/*
 * Collects chapters under a volume id and title; the constructor creates an empty chapter list for
 * callers to fill.
 */
package com.calnelor.app.ojiasns.viewer.bean;

import com.calnelor.app.ojiasns.bar.model.Chapter;

import java.util.ArrayList;

public class VolumeGroup {

    public int                  id;
    public String               title;
    public ArrayList<Chapter>   chapters;

    public VolumeGroup(int id, String title) {
        this.chapters = new ArrayList<>();
        this.id = id;
        this.title = title;
    }
}
