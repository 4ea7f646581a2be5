/*
 * Immutable description of one theme for a picker list; image is a drawable resource id and id is
 * the value the choice is saved as.
 */
package com.bralalin.ghost_video_call.model;

/**
 * One call-screen theme: its id (saved under "theme"), title and preview drawable.
 */
public class ThemeData {

    private final int id;
    private final String title;
    private final int image;

    public ThemeData(int id, String title, int image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
