package com.renveza.renveza.models;

/**
 * One place from the server (id, name, announcement). viewType 0 is a place row and 1 is the
 * announcement marquee row at the top of the places list.
 */
public class ModelPlace {
    int id;
    String name;
    String announcement;
    int viewType = 0;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
