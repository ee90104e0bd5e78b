/*
 * Stand-in for org.pjsip.pjsua2.CsrcEvent (PJSIP's SWIG Java binding, whose native library is
 * not served). Data of the CSRC (talker list) media event that 002 PjsipCall reads: the count
 * and up to sixteen contributing sources.
 */
package org.pjsip.pjsua2;

public class CsrcEvent {
    private long mCc;
    private long mCsrc0;
    private long mCsrc1;
    private long mCsrc2;
    private long mCsrc3;
    private long mCsrc4;
    private long mCsrc5;
    private long mCsrc6;
    private long mCsrc7;
    private long mCsrc8;
    private long mCsrc9;
    private long mCsrc10;
    private long mCsrc11;
    private long mCsrc12;
    private long mCsrc13;
    private long mCsrc14;
    private long mCsrc15;

    public long getCc() {
        return mCc;
    }

    public long getCsrc0() {
        return mCsrc0;
    }

    public long getCsrc1() {
        return mCsrc1;
    }

    public long getCsrc2() {
        return mCsrc2;
    }

    public long getCsrc3() {
        return mCsrc3;
    }

    public long getCsrc4() {
        return mCsrc4;
    }

    public long getCsrc5() {
        return mCsrc5;
    }

    public long getCsrc6() {
        return mCsrc6;
    }

    public long getCsrc7() {
        return mCsrc7;
    }

    public long getCsrc8() {
        return mCsrc8;
    }

    public long getCsrc9() {
        return mCsrc9;
    }

    public long getCsrc10() {
        return mCsrc10;
    }

    public long getCsrc11() {
        return mCsrc11;
    }

    public long getCsrc12() {
        return mCsrc12;
    }

    public long getCsrc13() {
        return mCsrc13;
    }

    public long getCsrc14() {
        return mCsrc14;
    }

    public long getCsrc15() {
        return mCsrc15;
    }
}
