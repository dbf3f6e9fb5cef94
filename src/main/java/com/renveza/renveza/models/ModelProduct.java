package com.renveza.renveza.models;

/**
 * An in-app product: the store's identifier, its name, the credits it gives and its price text.
 */
public class ModelProduct {
    int id;
    String store_identifier;
    String name;
    int credits;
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

    public int getCredits() {
        return credits;
    }

    public String getPrice() {
        return price;
    }
}
