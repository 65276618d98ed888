/*
 * Holds one key entry of a notification with its type strings, a single value and a list of
 * values.
 */
package com.obrevik.imp.datamodels.gcm.query;

import java.util.List;

public class NotiParamsModel {

    public String DataKey;

    public String DataType;

    public Object DataValue;

    public List<Object> DataValues;

    public String DataSubtype;
}
