/*
 * Converts between JSON text and model objects with Jackson. Requests are written, and plain
 * objects read, through MAPPER. Envelopes are read through READER, with the reply type built as
 * ApiCallResult of the given payload class, so payload is bound to that class rather than to a
 * generic map.
 */
package com.obrevik.client.common.network;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.obrevik.core.common.model.ApiCallResult;

import java.io.IOException;

/**
 * One shared Jackson mapper with default visibility; replies are read by a copy that also binds
 * package-private fields (field visibility ANY). Unknown keys in replies are ignored.
 */
public final class JsonHelper {

    /**
     * With FAIL_ON_EMPTY_BEANS off, a request object without properties is written as {} instead
     * of raising an error.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    private static final ObjectMapper READER = MAPPER.copy().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    private JsonHelper() {
    }

    public static <T> T fromString(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, clazz);
    }

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }

    public static <T> ApiCallResult<T> resultFromString(String json, Class<T> payloadClass) throws IOException {
        // Example: payloadClass ClientProfileModel gives ApiCallResult<ClientProfileModel>;
        // passing ApiCallResult.class alone would lose the type parameter.
        JavaType type = MAPPER.getTypeFactory().constructParametricType(ApiCallResult.class, payloadClass);
        return READER.readValue(json, type);
    }
}
