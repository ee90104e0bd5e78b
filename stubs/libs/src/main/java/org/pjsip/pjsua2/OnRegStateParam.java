/*
 * Stand-in for org.pjsip.pjsua2.OnRegStateParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameter of Account.onRegState(): the registration status code and
 * reason (callers log it).
 */
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private final int mCode;
    private final String mReason;

    OnRegStateParam(int code, String reason) {
        mCode = code;
        mReason = reason;
    }

    @Override
    public String toString() {
        // Here the code and reason can be read only through this text, while the binding's
        // parameter has getCode and getReason.
        return "OnRegStateParam{code=" + mCode + ", reason=" + mReason + "}";
    }
}
