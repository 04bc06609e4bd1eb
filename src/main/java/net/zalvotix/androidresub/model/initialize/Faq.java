/*
 * Holds one FAQ entry, a question with its answer, as read from JSON. Keys other than these two
 * are skipped, and a null field is left out when the object is written back.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One question of the FAQ screen and its answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Faq {

    /**
     * Null when the JSON has no "question" key. Screens reading it should allow for that.
     */
    @JsonProperty("question")
    private String question;

    @JsonProperty("answer")
    private String answer;

    @JsonProperty("question")
    public String getQuestion() {
        return question;
    }

    @JsonProperty("answer")
    public String getAnswer() {
        return answer;
    }
}
