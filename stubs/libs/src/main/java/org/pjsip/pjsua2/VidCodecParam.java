/*
 * Stand-in for org.pjsip.pjsua2.VidCodecParam (PJSIP's SWIG Java binding, whose native library is
 * not served). Parameters of a video codec: direction, packing, encoder MTU, fmtp handling and the
 * encoder/decoder formats and fmtp lists. 002 VideoConfig extends it; PjsipContext reads it from
 * and writes it back to the Endpoint. As in the binding, the struct getters return the live nested
 * struct (so callers change it in place) and the setters copy the value in.
 */
package org.pjsip.pjsua2;

public class VidCodecParam {
    private int mDir;
    private int mPacking;
    private long mEncMtu;
    private boolean mIgnoreFmtp;
    private MediaFormatVideo mEncFmt = new MediaFormatVideo();
    private MediaFormatVideo mDecFmt = new MediaFormatVideo();
    private CodecFmtpVector mEncFmtp = new CodecFmtpVector();
    private CodecFmtpVector mDecFmtp = new CodecFmtpVector();

    public int getDir() {
        return mDir;
    }

    public void setDir(int dir) {
        mDir = dir;
    }

    public int getPacking() {
        return mPacking;
    }

    public void setPacking(int packing) {
        mPacking = packing;
    }

    public long getEncMtu() {
        return mEncMtu;
    }

    public void setEncMtu(long encMtu) {
        mEncMtu = encMtu;
    }

    public boolean getIgnoreFmtp() {
        return mIgnoreFmtp;
    }

    public void setIgnoreFmtp(boolean ignoreFmtp) {
        mIgnoreFmtp = ignoreFmtp;
    }

    public MediaFormatVideo getEncFmt() {
        return mEncFmt;
    }

    public void setEncFmt(MediaFormatVideo encFmt) {
        mEncFmt = encFmt.copy();
    }

    public MediaFormatVideo getDecFmt() {
        return mDecFmt;
    }

    public void setDecFmt(MediaFormatVideo decFmt) {
        mDecFmt = decFmt.copy();
    }

    public CodecFmtpVector getEncFmtp() {
        return mEncFmtp;
    }

    public void setEncFmtp(CodecFmtpVector encFmtp) {
        mEncFmtp = copy(encFmtp);
    }

    public CodecFmtpVector getDecFmtp() {
        return mDecFmtp;
    }

    public void setDecFmtp(CodecFmtpVector decFmtp) {
        mDecFmtp = copy(decFmtp);
    }

    VidCodecParam copy() {
        VidCodecParam copy = new VidCodecParam();
        copy.mDir = mDir;
        copy.mPacking = mPacking;
        copy.mEncMtu = mEncMtu;
        copy.mIgnoreFmtp = mIgnoreFmtp;
        copy.setEncFmt(mEncFmt);
        copy.setDecFmt(mDecFmt);
        copy.setEncFmtp(mEncFmtp);
        copy.setDecFmtp(mDecFmtp);
        return copy;
    }

    private static CodecFmtpVector copy(CodecFmtpVector source) {
        CodecFmtpVector copy = new CodecFmtpVector();
        for (CodecFmtp fmtp : source) {
            CodecFmtp entry = new CodecFmtp();
            entry.setName(fmtp.getName());
            entry.setVal(fmtp.getVal());
            copy.add(entry);
        }
        return copy;
    }
}
