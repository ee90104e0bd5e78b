/*
 * Stand-in for org.pjsip.pjsua2.SrtpOpt (PJSIP's SWIG Java binding, whose native library is not
 * served). SRTP options of an account media config.
 */
package org.pjsip.pjsua2;

public class SrtpOpt {
    private SrtpCryptoVector mCryptos = new SrtpCryptoVector();

    public void setCryptos(SrtpCryptoVector cryptos) {
        // Keeps the caller's vector itself, where the binding copies it in, so later changes to
        // that vector show through.
        mCryptos = cryptos;
    }
}
