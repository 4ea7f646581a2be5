/*
 * Mutable pair of a ghost id and its video count with no checks; a count of 0 means no remote
 * videos for that ghost.
 */
package com.bralalin.ghost_video_call.model;

/**
 * How many remote videos the config lists for the ghost with this id.
 */
public class VideoData {

    private int id;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
