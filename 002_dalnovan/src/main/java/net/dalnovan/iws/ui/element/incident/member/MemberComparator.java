/*
 * Orders members for display. The member whose uuid matches the local identity comes first, then
 * members sort by the availability rank of their presence, then by organization label
 * case-insensitively. Within one organization, identity-type members come before other types, then
 * the order goes by label.
 */
package net.dalnovan.iws.ui.element.incident.member;

import java.io.Serializable;
import java.util.Comparator;

import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.iws.ui.ColorStyles;

import org.apache.commons.lang3.StringUtils;

final class MemberComparator implements Serializable, Comparator {

    private final Identity identity;

    public MemberComparator(Identity identity) {
        this.identity = identity;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Member m1 = (Member) o1;
        Member m2 = (Member) o2;

        if (StringUtils.equals(identity.getUuid(), m1.getUuid()))  {
            return -1;
        }

        if (StringUtils.equals(identity.getUuid(), m2.getUuid()))  {
            return 1;
        }

        int am1 = ColorStyles.availabilityRank(m1.getPresence());
        int am2 = ColorStyles.availabilityRank(m2.getPresence());
        if (am1 != am2)  {
            return Integer.compare(am1, am2);
        }

        // A missing organization label is replaced by "zzz", so unlabelled members sort toward the
        // end of the case-insensitive comparison.
        String ol1 = m1.getOrganizationLabel() == null ? "zzz" : m1.getOrganizationLabel();
        String ol2 = m2.getOrganizationLabel() == null ? "zzz" : m2.getOrganizationLabel();
        int comp = ol1.compareToIgnoreCase(ol2);
        if (comp == 0) {
            // The "a" or "b" prefix puts identity-type members ahead of other types in the same
            // organization: identity "Bob" becomes "aBob" and precedes a non-identity "Alpha",
            // which becomes "bAlpha".
            ol1 = SelectorType.IDENTITY.equals(m1.getType()) ? "a" + m1.getLabel() : "b" + m1.getLabel();
            ol2 = SelectorType.IDENTITY.equals(m2.getType()) ? "a" + m2.getLabel() : "b" + m2.getLabel();
            return ol1.compareToIgnoreCase(ol2);
        }

        // Between different organizations, the local identity's own organization is placed first;
        // otherwise the label comparison decides.
        if (StringUtils.equals(identity.getOrganization(), m1.getOrganizationLabel()))  {
            return -1;
        }
        if (StringUtils.equals(identity.getOrganization(), m2.getOrganizationLabel()))  {
            return 1;
        }

        return comp;
    }
}
