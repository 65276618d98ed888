/*
 * Holds a named item with an id and an EVENT or PROGRAM type; a new instance starts with id 0, an
 * empty name and a null type.
 */
package com.obrevik.imp.datamodels.gcm.query;

public class NuggetModel {
    public enum Type {
        EVENT, PROGRAM
    }

    public Integer id;

    public Type type = null;
    public String name;

    public NuggetModel() {
        name = "";
        id = 0;
    }
    
}
