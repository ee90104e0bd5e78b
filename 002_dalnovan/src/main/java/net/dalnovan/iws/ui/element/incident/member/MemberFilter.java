/*
 * Declares a single yes-or-no test on a member together with a list of media.
 */
package net.dalnovan.iws.ui.element.incident.member;

import java.util.List;

import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.Member;

public interface MemberFilter {

	boolean accept(Member member, List<Media> media);

}
