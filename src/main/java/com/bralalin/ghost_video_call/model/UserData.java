/*
 * Mutable record of one caller, Serializable so that a whole instance can travel as an intent
 * extra such as "currentUser" or "currentCall".
 */
package com.bralalin.ghost_video_call.model;

import java.io.Serializable;

/**
 * One contact that can call: type 0 is a bundled ghost (image and video name assets), type 1 a
 * user's own contact (image and video are a path or URI).
 */
public class UserData implements Serializable {

    /**
     * 0 until DatabaseHelper.addUser writes the new row id into it; updateUser and deleteUser find
     * the row by this value.
     */
    private int id;
    private int type;
    private String name;
    /**
     * Free text from the form, not checked as a number.
     */
    private String contact;
    private String image;
    private String video;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
