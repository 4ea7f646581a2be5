/*
 * Immutable row data for a ringtone list, except for interrupted, which the list flips to mark the
 * previewing row.
 */
package com.bralalin.ghost_video_call.model;

/**
 * One ringtone row: id 1 is the device's default ringtone, the others name an asset
 * "ringtone/<path>.mp3". interrupted marks the row whose preview is playing.
 */
public class RingData {

    private int id;
    private String name;
    /**
     * Duration is kept as the display text it was given and is never parsed here.
     */
    private String duration;
    private String path;
    /**
     * Starts false and changes only through setInterrupted.
     */
    private boolean interrupted;

    public RingData(int id, String name, String duration, String path) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }
}
