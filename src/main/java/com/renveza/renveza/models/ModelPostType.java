package com.renveza.renveza.models;

/**
 * A post type: its name and the background colour of its posts, hex without the leading '#'.
 */
public class ModelPostType {
    int id;
    String type;
    String hex;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getHex() {
        return hex;
    }
}
