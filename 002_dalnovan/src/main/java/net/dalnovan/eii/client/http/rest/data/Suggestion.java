/*
 * Holds one scored suggested word that Gson reads from the suggestedWord and score keys; toString
 * renders it back as that JSON, and equals and hashCode use both fields.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Suggestion {

    @SerializedName("score")
    private double mScore;

    @SerializedName("suggestedWord")
    private String mWord;

    public double getScore() {
        return mScore;
    }

    public String getWord() {
        return mWord;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mScore, mWord);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Suggestion) {
            Suggestion that = (Suggestion) obj;
            // The score is compared exactly with ==, so 0.5 and 0.50000001 are different
            // suggestions.
            return  this.mScore == that.mScore &&
                    Objects.equals(this.mWord, that.mWord);
        } else {
            return false;
        }
    }
}
