package net.zalvotix.androidresub.network;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The ObjectMapper every reply is read with: keys the models don't know are skipped.
 */
public final class JacksonMapperFactory {

    public static ObjectMapper create() {
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private JacksonMapperFactory() {
    }
}
