package com.renveza.renveza.models;

/**
 * An in-app product: the store's identifier, its name and its price text.
 */
public class ModelProduct {
    int id;
    String store_identifier;
    String name;
    String price;

    public int getId() {
        return id;
    }

    public String getStore_identifier() {
        return store_identifier;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
