/*
 * Wraps a pjsua2 SipHeaderVector so callers can append name/value headers as strings and later
 * release the native vector. Each add builds one SipHeader and appends it, duplicates included.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PjsipHeaderVector {

    private static final Logger LOG = LoggerFactory.getLogger(PjsipHeaderVector.class);

    private SipHeaderVector mSipHeaderVector;

    public PjsipHeaderVector() {
        mSipHeaderVector = new SipHeaderVector();
    }

    /**
     * Returns the wrapped vector itself, so later add or clear calls change what the caller holds.
     * It returns null after delete.
     */
    public SipHeaderVector getSipHeaderVector() {
        return mSipHeaderVector;
    }

    public void add(String name, String value) {

        SipHeader sipHeader = new SipHeader();
        sipHeader.setHName(name);
        sipHeader.setHValue(value);
        mSipHeaderVector.add(sipHeader);
    }

    public void clear() {
        mSipHeaderVector.clear();

        LOG.debug("PjsipHeaderVector cleared.");
    }

    synchronized public void delete() {

        LOG.debug("delete");

        // After the first delete the field is null, so later calls skip this block. add and clear
        // then throw NullPointerException.
        if(mSipHeaderVector != null) {
            mSipHeaderVector.clear();
            mSipHeaderVector.delete();
            mSipHeaderVector = null;
        }
    }
}
