/*
 * Immutable contact entry with a name and work, mobile, home and sip strings, any of which may be
 * null. Two contacts are equal only when all five strings match, with null matching only null, and
 * hashCode combines the same five fields with the usual 31 multiplier so that equal contacts share
 * a hash.
 */
package net.dalnovan.iws_desktop_context.context.extra;

public class TnicContact {

	private final String mName;

	private final String mWork;
	private final String mMobile;
	private final String mHome;
	private final String mSip;

	public TnicContact(String name, String work, String mobile, String home, String sip) {
		mName = name;

		mWork = work;
		mMobile = mobile;
		mHome = home;
		mSip = sip;
	}

	public String getName() {
		return mName;
	}

	public String getWork() {
		return mWork;
	}

	public String getMobile() {
		return mMobile;
	}

	public String getHome() {
		return mHome;
	}

	public String getSip() {
		return mSip;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		TnicContact that = (TnicContact) o;

		// The fields are checked in a different order from the one hashCode uses, which does not
		// matter because equality needs all five to match.
		if (mHome != null ? !mHome.equals(that.mHome) : that.mHome != null) {
			return false;
		}
		if (mMobile != null ? !mMobile.equals(that.mMobile) : that.mMobile != null) {
			return false;
		}
		if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
			return false;
		}
		if (mSip != null ? !mSip.equals(that.mSip) : that.mSip != null) {
			return false;
		}
		if (mWork != null ? !mWork.equals(that.mWork) : that.mWork != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = mName != null ? mName.hashCode() : 0;
		result = 31 * result + (mWork != null ? mWork.hashCode() : 0);
		result = 31 * result + (mMobile != null ? mMobile.hashCode() : 0);
		result = 31 * result + (mHome != null ? mHome.hashCode() : 0);
		result = 31 * result + (mSip != null ? mSip.hashCode() : 0);
		return result;
	}
}
