/*
 * Carries a nonce and a hash algorithm name as a Challenge message, with no Simple XML
 * annotations. Only the nonce takes part in toString, equals and hashCode, so two challenges with
 * the same nonce but different algorithms are equal.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;

public class Challenge implements Message {

    private String mNonce;

    private String mHashAlgorithm;

    public String getNonce() {
        return mNonce;
    }

    public Challenge setNonce(String nonce) {
        mNonce = nonce;
        return this;
    }

    public String getHashAlgorithm() {
        return mHashAlgorithm;
    }

    /**
     * Returns void, so unlike setNonce it cannot be chained.
     */
    public void setHashAlgorithm(String mHashAlgorithm) {
        this.mHashAlgorithm = mHashAlgorithm;
    }

    @Override
    public String toString() {
        return "Challenge{" +
                "nonce='" + mNonce + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Challenge that = (Challenge) o;

        return mNonce != null ? mNonce.equals(that.mNonce) : that.mNonce == null;

    }

    @Override
    public int hashCode() {
        // A null nonce hashes to 0, consistent with two null nonces being equal.
        int result = mNonce != null ? mNonce.hashCode() : 0;
        return result;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.Challenge;
    }
}
