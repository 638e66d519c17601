/*
 * Holds one question and its answer, which Gson fills from the JSON keys "question" and "answer"
 * and which are read through two getters.
 */
package com.ralmeren.fondo.activity.settings.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class QaPair {

    @SerializedName("question")
    @Expose
    String question;

    @SerializedName("answer")
    @Expose
    String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
