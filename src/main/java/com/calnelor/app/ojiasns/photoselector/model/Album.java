/*
 * Mutable album summary holding a name, a photo count, a cover image path and a flag for the
 * combined recent-photos entry; increment adds one for each photo found.
 */
package com.calnelor.app.ojiasns.photoselector.model;

public class Album {
    public String name;
    public int count;
    public String coverPath;
    public boolean recent;

    public Album() {
    }

    public Album(String name, int count, String cover) {
        this.name = name;
        this.count = count;
        this.coverPath = cover;
    }

    public Album(String name, int count, String cover, boolean recent) {
        this.name = name;
        this.count = count;
        this.coverPath = cover;
        this.recent = recent;
    }

    public void increment() {
        count++;
    }
}
