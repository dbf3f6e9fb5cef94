package com.renveza.renveza.models;

import java.util.List;

/**
 * One page of posts: the posts and the url of the next page, null on the last page.
 */
public class ModelPlacePost {
    List<Data> data;
    String next_page_url;

    public List<Data> getData() {
        return data;
    }

    public String getNext_page_url() {
        return next_page_url;
    }

    /**
     * One post. view_type is 1 unless set; 0 is the header row of a place's lists.
     */
    public static class Data {
        int id;
        String entry;
        String photo;
        String posted_at;
        String comment_count;
        String like_count;
        ModelPlace place;
        ModelPostType type;
        int view_type = 1;

        public int getId() {
            return id;
        }

        public String getEntry() {
            return entry;
        }

        public String getPhoto() {
            return photo;
        }

        public String getPosted_at() {
            return posted_at;
        }

        public String getComment_count() {
            return comment_count;
        }

        public String getLike_count() {
            return like_count;
        }

        public void setLike_count(String like_count) {
            this.like_count = like_count;
        }

        public ModelPlace getPlace() {
            return place;
        }

        public ModelPostType getType() {
            return type;
        }

        public int getView_type() {
            return view_type;
        }

        public void setView_type(int view_type) {
            this.view_type = view_type;
        }
    }
}
