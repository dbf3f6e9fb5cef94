/*
 * Holds one string field, t1, with a getter and a setter.
 */
package com.renveza.renveza.models;

public class ModelTaslak
{
    String t1;

    public String getT1() {
        return t1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }
}
