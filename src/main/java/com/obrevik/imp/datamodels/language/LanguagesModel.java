/*
 * Wraps the JSON Languages array as a list of LanguageModel entries, which the getter returns as
 * the same list instance.
 */
package com.obrevik.imp.datamodels.language;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Languages collection holder
 */
public class LanguagesModel {
    @JsonProperty("Languages")
    List<LanguageModel> languages;

    public List<LanguageModel> getLanguages() {
        return languages;
    }
}
