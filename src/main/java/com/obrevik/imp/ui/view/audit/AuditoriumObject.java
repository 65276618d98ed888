/*
 * Model of one seat-map shape. Identity and geometry are fixed at construction, while state and
 * colour are changed in place and read back by the code that draws the map and handles taps.
 */
package com.obrevik.imp.ui.view.audit;

/**
 * One seat or sector of the seat map: its id, name, type, state, colour and triangle vertices
 * (x,y pairs, three points per triangle). Objects are shared between AuditoriumData copies and
 * changed in place.
 */
public class AuditoriumObject {

    public enum Type {
        SEAT, SECTOR
    }

    /**
     * Only FREE and RESERVED objects are clickable; others are drawn gray. The names are compared
     * as text (toString), so keep them as they are.
     */
    public enum State {
        FREE, RESERVED, UNAVAILABLE
    }

    private final int id;
    private final String name;
    private final Type type;
    private final float[] vertices;
    /**
     * Every object starts UNAVAILABLE, and so not clickable, until its state is set.
     */
    private State state = State.UNAVAILABLE;
    // Auditorium's green until the seat gets its price colour.
    private int[] rgb = {0x4c, 0xa3, 0x00};

    public AuditoriumObject(int id, String name, Type type, float[] vertices) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.vertices = vertices;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setRgb(int[] rgb) {
        // Stores the array itself, not a copy; the getters read indices 0 to 2, so it needs at
        // least three entries.
        this.rgb = rgb;
    }

    public int getR() {
        return rgb[0];
    }

    public int getG() {
        return rgb[1];
    }

    public int getB() {
        return rgb[2];
    }

    public float[] getVertices() {
        return vertices;
    }

    /**
     * Number of 2D points, not of floats.
     */
    public int getVertexCount() {
        // Six floats make one triangle and give 3 points; divide again by 3 for the triangle
        // count.
        return vertices.length / 2;
    }
}
