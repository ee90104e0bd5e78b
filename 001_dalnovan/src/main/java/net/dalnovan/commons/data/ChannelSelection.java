/*
 * Pairs a channel string with a name and compares instances by both fields. Both fields are set
 * only in the constructor and have no setters, so an instance does not change after creation.
 */
package net.dalnovan.commons.data;

/**
 * Data type
 */
public class ChannelSelection {

	private String mChannel;
	private String mName;

	public ChannelSelection(String channel, String name) {
		mChannel = channel;
		mName = name;
	}

	public String getChannel() {
		return mChannel;
	}

	public String getName() {
		return mName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ChannelSelection that = (ChannelSelection) o;

		// Null-safe: two null channels are equal, but a null and a non-null channel are not.
		if (mChannel != null ? !mChannel.equals(that.mChannel) : that.mChannel != null)
			return false;
		return mName != null ? mName.equals(that.mName) : that.mName == null;

	}

	@Override
	public int hashCode() {
		// Combines channel and name with a multiplier of 31, using the same fields that equals
		// compares.
		int result = mChannel != null ? mChannel.hashCode() : 0;
		result = 31 * result + (mName != null ? mName.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ChannelSelection{" +
			"channel=" + mChannel +
			", name='" + mName + '\'' +
			'}';
	}

}
