/*
 * Holds a titled group of FAQ entries read from JSON. Jackson fills faqs with Faq objects parsed
 * from the "faqs" array, and getFaqs hands out the list itself.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of FAQ entries. A section without "faqs" keeps an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FaqSection {

    @JsonProperty("title")
    private String title;

    /**
     * Starts empty so callers can loop over it without a null check. An explicit JSON null still
     * replaces it with null.
     */
    @JsonProperty("faqs")
    private List<Faq> faqs = new ArrayList<>();

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("faqs")
    public List<Faq> getFaqs() {
        return faqs;
    }
}
