/*
 * Holds one language entry decoded from JSON, mapping the keys LanguageCode, LanguageName and
 * LanguageDisplayName onto package-private fields that are exposed only through read-only getters.
 */
package com.obrevik.imp.datamodels.language;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Language serializable information holder
 */
public class LanguageModel {
    @JsonProperty("LanguageCode")
    String languageCode;
    @JsonProperty("LanguageName")
    String languageName;
    @JsonProperty("LanguageDisplayName")
    String languageDisplayName;

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageDisplayName() {
        return languageDisplayName;
    }
}
