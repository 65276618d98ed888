/*
 * Enumerates three plain constants, GET, GET_BY_ID and DELETE, with no fields or behaviour.
 */
package com.obrevik.imp.gcm;

public enum GcmRequestType {
    GET,
    GET_BY_ID,
    DELETE
}
