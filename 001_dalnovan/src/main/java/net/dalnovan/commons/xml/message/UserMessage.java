/*
 * Carries a dialog for a user: a request id, type, title, text, button label and a keep-on-top
 * flag, in the element layout sketched in the comment below. Every value is a string, setters
 * return this, and equality and hashing span all six fields. The keep-on-top flag is kept as text
 * with a boolean view, the same pattern as the conduit receive flag.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;

/*
 * <UserMessage>
 *      <RequestId>RequestId</RequestId>
 *      <Type>Information</Type>
 *      <Title>Title</Title>
 *      <Text>Text</Text>
 *      <ButtonLabel>Ok</ButtonLabel>
 *      <KeepOnTop>true</KeepOnTop>
 * </UserMessage>
 */
public class UserMessage implements Message {

    /**
     * The request id is one of the compared fields, so two otherwise identical dialogs with
     * different ids are unequal.
     */
    private String mRequestId;
    private String mType;
    private String mTitle;
    private String mText;
    private String mButtonLabel;
    /**
     * isKeepOnTop returns false for null or for any text other than a case-insensitive "true".
     */
    private String mKeepOnTop;

    public String getRequestId() {
        return mRequestId;
    }

    public UserMessage setRequestId(final String requestId) {
        mRequestId = requestId;
        return this;
    }

    public String getType() {
        return mType;
    }

    public UserMessage setType(final String type) {
        mType = type;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public UserMessage setTitle(final String title) {
        mTitle = title;
        return this;
    }

    public String getText() {
        return mText;
    }

    public UserMessage setText(final String text) {
        mText = text;
        return this;
    }

    public String getButtonLabel() {
        return mButtonLabel;
    }

    public UserMessage setButtonLabel(final String buttonLabel) {
        mButtonLabel = buttonLabel;
        return this;
    }

    /**
     * Returns the stored text unparsed. It may be null, or a value such as "TRUE" that isKeepOnTop
     * still treats as true.
     */
    public String getKeepOnTop() {
        return mKeepOnTop;
    }

    public boolean isKeepOnTop() {
        return Boolean.parseBoolean(mKeepOnTop);
    }

    public UserMessage setKeepOnTop(final String keepOnTop) {
        mKeepOnTop = keepOnTop;
        return this;
    }

    /**
     * Always stores exactly "true" or "false", so objects built through this overload compare
     * equal when their flags match.
     */
    public UserMessage setKeepOnTop(final boolean keepOnTop) {
        mKeepOnTop = Boolean.toString(keepOnTop);
        return this;
    }

    @Override
    public String toString() {
        return "UserMessage{" +
                "RequestId='" + mRequestId + '\'' +
                ", Type='" + mType + '\'' +
                ", Title='" + mTitle + '\'' +
                ", Text='" + mText + '\'' +
                ", ButtonLabel='" + mButtonLabel + '\'' +
                ", KeepOnTop='" + mKeepOnTop + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserMessage that = (UserMessage) o;

        if (mRequestId != null ? !mRequestId.equals(that.mRequestId) : that.mRequestId != null) return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mText != null ? !mText.equals(that.mText) : that.mText != null) return false;
        if (mButtonLabel != null ? !mButtonLabel.equals(that.mButtonLabel) : that.mButtonLabel != null) return false;
        // Keep-on-top is compared as raw text, so "True" and "true" differ here even though
        // isKeepOnTop gives the same answer for both.
        return mKeepOnTop != null ? mKeepOnTop.equals(that.mKeepOnTop) : that.mKeepOnTop == null;

    }

    @Override
    public int hashCode() {
        // The six fields are folded with 31 in equals order, with int overflow wrapping silently.
        // An object with every field null hashes to 0.
        int result = mRequestId != null ? mRequestId.hashCode() : 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mText != null ? mText.hashCode() : 0);
        result = 31 * result + (mButtonLabel != null ? mButtonLabel.hashCode() : 0);
        result = 31 * result + (mKeepOnTop != null ? mKeepOnTop.hashCode() : 0);
        return result;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UserMessage;
    }
}
