/*
 * Builds the capability list for a request from chained switches. Each On method stores a fixed
 * token and returns this, and getCapabilitiesAsString joins the stored tokens with single spaces.
 * getOptions turns the RTSP switch into an Options object. Switches can only be turned on, never
 * off, and calling one twice changes nothing further.
 */
package net.dalnovan.commons.service;

import net.dalnovan.commons.xml.message.Options;

public class RequestCapabilities {
    /**
     * Each token field starts empty, which hasContent treats as off; only the matching On method
     * sets it.
     */
    private String mInteractive = "";
    private String mFileShow = "";
    private String mFileTx = "";
    private String mFileRx = "";
    private String mAudio = "";
    private String mVideoTx = "";
    private String mVideoRx = "";
    private String mTalkgroup = "";
    private boolean mOptionRtsp;

    /**
     * Returns false for null, empty or all-whitespace strings, and true as soon as any
     * non-whitespace character is found.
     */
    private static boolean hasContent(final String string) {
        if (string == null)
            return false;
        for (int i = 0; i < string.length(); i++) {
            if (!Character.isWhitespace(string.charAt(i)))
                return true;
        }
        return false;
    }

    public RequestCapabilities() {
        // Do Nothing
    }

    /**
     * Stores the token emitted as "interactive"; the other On methods follow the same pattern with
     * their own token.
     */
    public RequestCapabilities interactiveOn() {
        this.mInteractive = "interactive";
        return this;
    }

    public RequestCapabilities fileShowOn() {
        this.mFileShow = "fileshow";
        return this;
    }

    public RequestCapabilities fileTxOn() {
        this.mFileTx = "filetx";
        return this;
    }

    public RequestCapabilities fileRxOn() {
        this.mFileRx = "filerx";
        return this;
    }

    public RequestCapabilities audioOn() {
        this.mAudio = "audio";
        return this;
    }

    public RequestCapabilities videoTxOn() {
        this.mVideoTx = "videotx";
        return this;
    }

    public RequestCapabilities videoRxOn() {
        this.mVideoRx = "videorx";
        return this;
    }

    public RequestCapabilities talkgroupOn() {
        this.mTalkgroup = "talkgroup";
        return this;
    }

    public RequestCapabilities optionRtspOn(){
        this.mOptionRtsp = true;
        return this;
    }

    /**
     * Appends tokens in a fixed order, whatever order the switches were called in: interactive,
     * audio, fileshow, filetx, filerx, videotx, videorx, talkgroup. For example,
     * fileTxOn().audioOn() yields "audio filetx". Each token is followed by a space, which the
     * final trim drops, and with nothing switched on the result is the empty string.
     */
    public String getCapabilitiesAsString() {
        final StringBuilder builder = new StringBuilder();
        if (hasContent(this.mInteractive)){
            builder.append(this.mInteractive);
            builder.append(' ');
        }
        if (hasContent(this.mAudio)){
            builder.append(this.mAudio);
            builder.append(' ');
        }
        if (hasContent(this.mFileShow)){
            builder.append(this.mFileShow);
            builder.append(' ');
        }
        if (hasContent(this.mFileTx)){
            builder.append(this.mFileTx);
            builder.append(' ');
        }
        if (hasContent(this.mFileRx)){
            builder.append(this.mFileRx);
            builder.append(' ');
        }
        if (hasContent(this.mVideoTx)){
            builder.append(this.mVideoTx);
            builder.append(' ');
        }
        if (hasContent(this.mVideoRx)){
            builder.append(this.mVideoRx);
            builder.append(' ');
        }
        if (hasContent(this.mTalkgroup)){
            builder.append(this.mTalkgroup);
            builder.append(' ');
        }

        //remove the trailing space
        return builder.toString().trim();
    }

    /**
     * Creates a new Options on each call; without optionRtspOn the video setup protocol is never
     * set here.
     */
    public Options getOptions() {
        final Options options = new Options();
        if (this.mOptionRtsp){
            options.setVideoSetupProtocol("RTSP");
        }
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestCapabilities that = (RequestCapabilities) o;

        // Compares all nine fields. The null branches never trigger in this class, since every
        // string field starts non-null and is only ever set to constants.
        if (mOptionRtsp != that.mOptionRtsp) return false;
        if (mInteractive != null ? !mInteractive.equals(that.mInteractive) : that.mInteractive != null) return false;
        if (mFileShow != null ? !mFileShow.equals(that.mFileShow) : that.mFileShow != null) return false;
        if (mFileTx != null ? !mFileTx.equals(that.mFileTx) : that.mFileTx != null) return false;
        if (mFileRx != null ? !mFileRx.equals(that.mFileRx) : that.mFileRx != null) return false;
        if (mAudio != null ? !mAudio.equals(that.mAudio) : that.mAudio != null) return false;
        if (mVideoTx != null ? !mVideoTx.equals(that.mVideoTx) : that.mVideoTx != null) return false;
        if (mVideoRx != null ? !mVideoRx.equals(that.mVideoRx) : that.mVideoRx != null) return false;
        return mTalkgroup != null ? mTalkgroup.equals(that.mTalkgroup) : that.mTalkgroup == null;
    }

    @Override
    public int hashCode() {
        // Combines the same nine fields as equals using the multiplier 31, so equal objects hash
        // equal; the RTSP flag adds 1 or 0.
        int result = mInteractive != null ? mInteractive.hashCode() : 0;
        result = 31 * result + (mFileShow != null ? mFileShow.hashCode() : 0);
        result = 31 * result + (mFileTx != null ? mFileTx.hashCode() : 0);
        result = 31 * result + (mFileRx != null ? mFileRx.hashCode() : 0);
        result = 31 * result + (mAudio != null ? mAudio.hashCode() : 0);
        result = 31 * result + (mVideoTx != null ? mVideoTx.hashCode() : 0);
        result = 31 * result + (mVideoRx != null ? mVideoRx.hashCode() : 0);
        result = 31 * result + (mTalkgroup != null ? mTalkgroup.hashCode() : 0);
        result = 31 * result + (mOptionRtsp ? 1 : 0);
        return result;
    }



}
