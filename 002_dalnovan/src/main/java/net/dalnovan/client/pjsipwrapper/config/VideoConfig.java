/*
 * Extends PJSUA2's VidCodecParam with a codec id and copies its settings onto another parameter
 * set. Built with only a codec id, it starts fully zeroed, and applyTo transfers just the fields
 * set to non-zero, non-empty or true, so a partial override leaves the target's other values
 * intact. Built from a starting VidCodecParam, it sets mApplyAll, and applyTo overwrites every
 * field. toString renders all fields as readable text for logging.
 */
package net.dalnovan.client.pjsipwrapper.config;

import org.pjsip.pjsua2.CodecFmtpVector;
import org.pjsip.pjsua2.MediaFormatVideo;
import org.pjsip.pjsua2.VidCodecParam;

public class VideoConfig extends VidCodecParam {

    private String mCodecId;
    private boolean mApplyAll;

    /**
     * Zeroes every scalar and both formats so that applyTo can tell unset fields, which stay 0 or
     * false, from ones the caller set.
     */
    public VideoConfig() {
        this.setDir(0);
        this.setPacking(0);
        this.setEncMtu(0);
        this.setIgnoreFmtp(false);
        zero(getEncFmt());
        zero(getDecFmt());
    }

    public VideoConfig(String codecId) {
        this();
        this.mCodecId = codecId;
    }

    /**
     * Does not call the no-arg constructor; every field is copied from startingPoint instead, and
     * mApplyAll makes applyTo copy all of them, zeros included.
     */
    public VideoConfig(String codecId, VidCodecParam startingPoint) {
        mCodecId = codecId;
        mApplyAll = true;

        // copy from startingPoint
        setDir(startingPoint.getDir());
        setPacking(startingPoint.getPacking());
        setEncMtu(startingPoint.getEncMtu());
        setIgnoreFmtp(startingPoint.getIgnoreFmtp());
        setEncFmt(startingPoint.getEncFmt());
        setDecFmt(startingPoint.getDecFmt());
        setEncFmtp(startingPoint.getEncFmtp());
        setDecFmtp(startingPoint.getDecFmtp());
    }

    public void setCodecId(String codecId) {
        mCodecId = codecId;
    }

    public String getCodecId() {
        return mCodecId;
    }

    public void applyTo(VidCodecParam target) {
        // With mApplyAll false, zero and false mean unset. A config that only set encMtu to 1200
        // changes only the target's encMtu, and setIgnoreFmtp(false) can never clear a target's
        // true value.
        if (mApplyAll || getDir() != 0) {
            target.setDir(getDir());
        }
        if (mApplyAll || getPacking() != 0) {
            target.setPacking(getPacking());
        }
        if (mApplyAll || getEncMtu() != 0) {
            target.setEncMtu(getEncMtu());
        }
        if (mApplyAll || getIgnoreFmtp()) {
            target.setIgnoreFmtp(getIgnoreFmtp());
        }
        if (mApplyAll) {
            target.setDecFmt(getDecFmt());
        } else {
            applyTo(getDecFmt(), target.getDecFmt());
        }
        if (mApplyAll) {
            target.setEncFmt(getEncFmt());
        } else {
            applyTo(getEncFmt(), target.getEncFmt());
        }
        if (mApplyAll || !getDecFmtp().isEmpty()) {
            target.setDecFmtp(getDecFmtp());
        }
        if (mApplyAll || !getEncFmtp().isEmpty()) {
            target.setEncFmtp(getEncFmtp());
        }
    }

    /**
     * Merges one format into the target's field by field, copying only non-zero values; for
     * example, width 1280 and height 720 with all else 0 change just the target's size.
     */
    private void applyTo(MediaFormatVideo mine, MediaFormatVideo theirs) {
        if (mine.getType() != 0) {
            theirs.setType(mine.getType());
        }
        if (mine.getId() != 0) {
            theirs.setId(mine.getId());
        }
        if (mine.getWidth() != 0) {
            theirs.setWidth(mine.getWidth());
        }
        if (mine.getHeight() != 0) {
            theirs.setHeight(mine.getHeight());
        }
        if (mine.getFpsNum() != 0) {
            theirs.setFpsNum(mine.getFpsNum());
        }
        if (mine.getFpsDenum() != 0) {
            theirs.setFpsDenum(mine.getFpsDenum());
        }
        if (mine.getAvgBps() != 0) {
            theirs.setAvgBps(mine.getAvgBps());
        }
        if (mine.getMaxBps() != 0) {
            theirs.setMaxBps(mine.getMaxBps());
        }
    }

    @Override
    public String toString() {
        return "CodecId: " + getCodecId() + " " + toString(this);
    }

    public static String toString(VidCodecParam param) {
        StringBuilder sb = new StringBuilder();
        // Direction and packing codes are shown as text: 1 and 2 get names, and any other value
        // prints as none or unknown.
        int x = param.getDir();
        sb.append(" direction: ")
            .append(x == 1 ? "incoming" : (x == 2 ? "outgoing" : "none"));
        x = param.getPacking();
        sb.append(", packing: ")
            .append(x == 1 ? "packet" : (x == 2 ? "whole" : "unknown"));
        sb.append(", ignoreFmtp: ").append(param.getIgnoreFmtp());

        sb.append("\n   encoding:");
        sb.append(" MTU: ").append(param.getEncMtu());
        addString(param.getEncFmt(), sb);
        addString(param.getEncFmtp(), sb);

        sb.append("\n   decoding:");
        addString(param.getDecFmt(), sb);
        addString(param.getDecFmtp(), sb);
        return sb.toString();
    }

    private static void addString(MediaFormatVideo fmt, StringBuilder sb) {
        sb.append(" ID: ").append(fmt.getId());
        sb.append(", size: ").append(fmt.getWidth()).append(" X ")
          .append(fmt.getHeight());
        sb.append(", FPS: ").append(fmt.getFpsNum())
          .append('/').append(fmt.getFpsDenum());
        sb.append(", BPS: ").append(fmt.getAvgBps()).append(" of ")
          .append(fmt.getMaxBps());
        sb.append(", type: ").append(fmt.getType());
    }

    private static void addString(CodecFmtpVector vector, StringBuilder sb) {
        sb.append("\n\t fmtp:");
        for (int i=0; i<vector.size(); i++) {
            sb.append(' ').append(vector.get(i).getName()).append('=')
                .append(vector.get(i).getVal());
        }
    }

    /**
     * Resets all eight fields of a format to 0, the unset marker that applyTo checks for.
     */
    private static void zero(MediaFormatVideo mfv) {
        mfv.setType(0);
        mfv.setId(0);
        mfv.setWidth(0);
        mfv.setHeight(0);
        mfv.setFpsNum(0);
        mfv.setFpsDenum(0);
        mfv.setAvgBps(0);
        mfv.setMaxBps(0);
    }
}
