/*
 * Carries one request's start time from makeRequest to the refresh checks and the logging.
 */
package net.dalnovan.eii.client.http.wrapper;

class ReqInfo {
    private long mStartTime;

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

}
