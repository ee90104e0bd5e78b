/*
 * Immutable pairing of a timestamp with a log text; the Date reference is stored and returned as
 * given.
 */
package net.dalnovan.iws_desktop_context.context.extra;

import java.util.Date;

public class ActivityLog {
	private final Date mDate;
	private final String mLog;

	public ActivityLog(Date date, String log) {
		mDate  = date;
		mLog = log;
	}

	public Date getDate() {
		return mDate;
	}

	public String getLog() {
		return mLog;
	}
}
