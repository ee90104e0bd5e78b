/*
 * Counts completed login steps against a total that can grow, either through addSteps or when
 * completions run past it.
 */
package net.dalnovan.eii.client.http.oauth;

/**
 * Basic bookkeeping for login progress
 */
class LoginProgress {

    private int mComplete;
    private int mTotal;
    private LoginStep mStep;

    /**
     *
     * @param totalSteps total possible steps for login success
     */
    LoginProgress(int totalSteps) {
        mTotal = totalSteps;
    }

    void completeStep(LoginStep step) {
        mComplete ++;
        // Keeps completed from exceeding total: with a total of 1, two completions report 2 of 2.
        if(mComplete > mTotal) {
            mTotal = mComplete;
        }
        mStep = step;
    }

    void addSteps(int addition) {
        mTotal += addition;
    }

    int completed() {
        return mComplete;
    }

    int total() {
        return mTotal;
    }

    LoginStep step() {
        return mStep;
    }
}
