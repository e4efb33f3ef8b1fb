/*
 * Plain data holder for one mod, filled through its setters and read through its getters. It holds
 * text fields, an integer rating and a list of screenshot names.
 */
package com.velvimex.mods.creeperpemcpe.model;

import java.util.List;

/**
 * One mod as read from a Firestore document of the "mods" collection.
 */
public class modes {
    private String category;
    private String description;
    /**
     * Holds the mod file's URL. LocalStorage keys each stored download id by this value, so two
     * mods with the same URL share one id.
     */
    private String mod;
    private String thumbnail;
    private String title;
    private int rating;
    /**
     * Stays null until set. The test data gives two image names here, and the details screen is
     * expected to show two images.
     */
    private List<String> screenShots;

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public List<String> getScreenShots() {
        return screenShots;
    }

    public void setScreenShots(List<String> screenShots) {
        this.screenShots = screenShots;
    }
}
