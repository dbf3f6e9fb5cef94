/*
 * Data holder for one comment on a post, with getters and setters for ids, text, posting time and
 * a numeric type.
 */
package com.renveza.renveza.models;

public class ModelComment {
    int id;  //comment ID
    int post_id; //post ID
    int phone_id; // phone ID
    /**
     * Stays 1 unless setType or deserialization sets another value.
     */
    int type = 1;
    String entry; //comment text
    String posted_at; // Date info

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public int getPhone_id() {
        return phone_id;
    }

    public void setPhone_id(int phone_id) {
        this.phone_id = phone_id;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getPosted_at() {
        return posted_at;
    }

    public void setPosted_at(String posted_at) {
        this.posted_at = posted_at;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
