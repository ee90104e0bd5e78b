/*
 * Hands out display colors for incidents from a fixed palette of eight and locks each color to its
 * incident until unlockColor releases it. obtainColor walks the palette round robin from where the
 * last pick stopped, so a freed color is not reused at once. Non-members and managed talkgroups
 * get fixed colors that are never locked, and a full palette yields a shared overflow color. Both
 * public methods are synchronized because they share the palette list and the round-robin index.
 */
package net.dalnovan.iws_desktop_context.context.extra;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.data.Incident;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * this class holds onto incidents colors and return a different color each time. If you run out of
 * colors then it returns the same color.
 *
 */
public class IncidentColorPicker {
    private static final Log LOGGER = LogFactory.getLog(IncidentColorPicker.class);

    /**
     * Returned once every palette entry is locked; all overflowing incidents share it and it is
     * never locked.
     */
    private static final IncidentColor OVERFLOW_COLOR = new IncidentColor(51, 102, 0);

    /**
     * Returned for any call with isMember false, whatever the incident is.
     */
    private static final IncidentColor GHOST_INCIDENT = new IncidentColor(166, 166, 166);

    /**
     * Returned for member incidents of type TALKGROUP_MANAGED, so those incidents do not take a
     * palette slot.
     */
    private static final IncidentColor MANAGED_TALKGROUP = new IncidentColor(38, 38, 38);



    private List<IncidentColorHolder> mColors;

    /**
     * Index where the next search begins; it can equal the palette size and is wrapped to 0 at the
     * start of the next search step.
     */
    private int mLastColor = 0;

    public IncidentColorPicker() {
        mColors = new ArrayList<IncidentColorPicker.IncidentColorHolder>();


        // colors set up here
        mColors.add(new IncidentColorHolder(new IncidentColor(75, 175, 0)));
        mColors.add(new IncidentColorHolder(new IncidentColor(8, 108, 151)));
        mColors.add(new IncidentColorHolder(new IncidentColor(182, 63, 151)));
        mColors.add(new IncidentColorHolder(new IncidentColor(242, 154, 45)));
        mColors.add(new IncidentColorHolder(new IncidentColor(255, 212, 0)));
        mColors.add(new IncidentColorHolder(new IncidentColor(37, 188, 157)));
        mColors.add(new IncidentColorHolder(new IncidentColor(204, 51, 0)));
        mColors.add(new IncidentColorHolder(new IncidentColor(25, 191, 243)));

    }

    public synchronized IncidentColor obtainColor(Incident incident, boolean isMember) {
        IncidentColor result = null;

        if (isMember) {
            if (incident != null && Incident.Type.TALKGROUP_MANAGED.equals(incident.getType())) {
                result = MANAGED_TALKGROUP;
            } else {

                // Example with all eight slots locked and mLastColor 3: each step finds a lock and
                // raises safe_count. At the eighth step (index 2) safe_count reaches 8, so
                // OVERFLOW_COLOR is returned, and mLastColor stays at 2 because the break skips
                // the increment.
                int safe_count = 0;

                while (result == null) {
                    // reset back to 0 if we are past the end.
                    if (mLastColor >= mColors.size()) {
                        mLastColor = 0;
                    }

                    IncidentColorHolder holder = mColors.get(mLastColor);
                    if (!holder.isLocked()) {
                        result = holder.getColor();
                        holder.setLocked(true);
                        holder.setIncident(incident);
                        LOGGER.debug("locking color " + result + " to incident: "
                                + incident.getIncidentNetId());
                    } else {
                        // if we hit the end without ever finding a color then we overflow.
                        safe_count++;
                        if (safe_count >= mColors.size()) {
                            LOGGER.debug("Overflow hit! Using Overflow color");
                            result = OVERFLOW_COLOR;
                            break;
                        }
                    }
                    // Advancing after a successful pick makes the next call start at the following
                    // slot; for example, taking slot 7 leaves 8, which the next call wraps to 0.
                    mLastColor++;
                }
            }

        } else {
            result = GHOST_INCIDENT;
        }

        return result;
    }

    /**
     * Releases only the first holder whose incident has the same net id, compared with null-safe
     * StringUtils.equals. An incident that locked two slots through two obtainColor calls needs
     * two unlocks, and the fixed colors have no holder, so unlocking them changes nothing.
     */
    public synchronized void unlockColor(Incident incident) {
        for (IncidentColorHolder holder : mColors) {
            if (holder != null && holder.getIncident() != null
                    && StringUtils.equals(incident.getIncidentNetId(), holder.getIncident().getIncidentNetId())) {

                LOGGER.debug("Unlocking color " + holder.getColor() + " for incident "
                        + incident.getIncidentNetId());
                holder.setLocked(false);
                // Clearing the incident as well keeps a later unlock for the same id from matching
                // this now free slot before it reaches a locked one.
                holder.setIncident(null);
                break;
            }
        }
    }

    /**
     * Palette slot pairing a color with its lock flag and the incident that holds it; the setters
     * return this so calls can be chained.
     */
    private static class IncidentColorHolder {
        private IncidentColor mIncidentColor;

        private boolean mLocked;

        private Incident mIncident;

        public IncidentColorHolder(IncidentColor incidentColor) {
            mIncidentColor = incidentColor;
        }

        public IncidentColor getColor() {
            return mIncidentColor;
        }


        public boolean isLocked() {
            return mLocked;
        }

        public IncidentColorHolder setLocked(boolean locked) {
            mLocked = locked;
            return this;
        }

        public Incident getIncident() {
            return mIncident;
        }

        public IncidentColorHolder setIncident(Incident incident) {
            mIncident = incident;
            return this;
        }
    }

}
