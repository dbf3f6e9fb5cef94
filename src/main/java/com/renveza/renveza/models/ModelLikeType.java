package com.renveza.renveza.models;

/**
 * A like type: its name and how many likes it adds to a post.
 */
public class ModelLikeType {
    int id;
    String type;
    int add_likes;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getAdd_likes() {
        return add_likes;
    }
}
