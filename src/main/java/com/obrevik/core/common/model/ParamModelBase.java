/*
 * Common supertype of request models; it holds no state of its own.
 */
package com.obrevik.core.common.model;

/**
 * Base of every request model. It adds no keys and keeps Object's toString, which the cache key
 * relies on.
 */
public class ParamModelBase {

    public ParamModelBase() {
    }
}
