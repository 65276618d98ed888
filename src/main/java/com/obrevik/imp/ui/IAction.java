/*
 * One callback taking any number of untyped arguments, which implementers must cast.
 */
package com.obrevik.imp.ui;

public interface IAction {
    public void doAction(Object... parameters);
}
