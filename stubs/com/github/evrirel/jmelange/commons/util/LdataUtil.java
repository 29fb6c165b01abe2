package com.github.evrirel.jmelange.commons.util;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Stand-in for the maker's jmelange LdataUtil (not available): reads "reLax Data", JSON with
 * comments, unquoted keys, single quotes and trailing commas, through Jackson's relaxed features.
 */
public class LdataUtil
{
    static final JsonMapper _MAPPER = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS, JsonReadFeature.ALLOW_YAML_COMMENTS,
                    JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_SINGLE_QUOTES,
                    JsonReadFeature.ALLOW_TRAILING_COMMA, JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS,
                    JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS)
            .build();

    public static Map<String, Object> loadFrom(Reader _r)
    {
        try
        {
            return _MAPPER.readValue(_r, new TypeReference<Map<String, Object>>() {});
        }
        catch (IOException _xe)
        {
            throw new UncheckedIOException(_xe);
        }
    }
}
