/*
 * Takes an ad-hoc talkgroup through its whole life as dave: create, a refused duplicate name,
 * online with its incident, add and remove a member, offline, delete, and then a refresh of
 * managed talkgroups. Each WorkspaceContext or IncidentContext call completes asynchronously, so
 * every step waits through mDave.await for its outcome event before reading state. adhoc() reads
 * the talkgroup list again on every call instead of reusing an old Talkgroup, and members() turns
 * the tree's agency and endpoint nodes into sorted "Agency: Name" strings. A fresh login is opened
 * before each test and closed after it.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.dalnovan.commons.dao.OrderBy;
import net.dalnovan.commons.dao.TalkgroupEndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.iws_desktop_context.backend.event.IncidentAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupCreationEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupDeletedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupMemberEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupRefreshEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupStateEvent;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.testsupport.StandInLogin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ad-hoc talkgroup creation and talkgroup management, as the tree menus and the incident
 * window drive them: WorkspaceContextImpl / IncidentContextImpl, TalkgroupManagerImpl, the TIM REST
 * stand-in, and the EPSW pushes that follow (talkgroup online = an incident).
 */
class TalkgroupsTest {

    @TempDir
    Path mRuntimeDir;

    private StandInLogin mDave;

    @BeforeEach
    void login() throws Exception {
        // Logs in again for each test in its own temporary runtime directory, so talkgroups
        // created here are gone at the next login.
        mDave = StandInLogin.as("dave", "dave123", mRuntimeDir); // @Command, @Team
    }

    @AfterEach
    void logout() {
        mDave.close();
    }

    /**
     * Returns null when no ad-hoc talkgroup has that exact name, which lets the test assert that a
     * talkgroup is absent; only the first match by name is kept.
     */
    private Talkgroup adhoc(String name) {
        return mDave.workspace().getAdhocTalkgroups(new TalkgroupOrderBy().orderByTalkgroupName(OrderBy.ASCENDING))
                .stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
    }

    /** What BaseTalkgroupTree lists under a talkgroup: agency, then endpoint names. */
    private List<String> members(Talkgroup talkgroup) {
        WorkspaceContext ws = mDave.workspace();
        // Agencies are sorted ascending, and each agency's endpoints are sorted ascending, so for
        // example "CityEMS: Carol" comes before "MetroPD: Dave". Only online agencies and
        // endpoints are listed.
        return ws.getOnlineAgenciesInTalkgroup(talkgroup, new TalkgroupEndpointOrderBy().orderByAgencyName(OrderBy.ASCENDING))
                .stream().map(NavigationNode::getLabel)
                .flatMap(agency -> ws.getOnlineEndpointsInAgencyInTalkgroup(talkgroup, agency,
                        new TalkgroupEndpointOrderBy().orderByEndpointName(OrderBy.ASCENDING)).stream()
                        .map(e -> agency + ": " + e.getName()))
                .collect(Collectors.toList());
    }

    @Test
    void createTakeOnlineAddAndRemoveMemberTakeOfflineDeleteAndRefresh() throws Exception {
        WorkspaceContext ws = mDave.workspace();

        // New talkgroup: CRT_TG + ADD_MEM (creator), stored offline with the creator as member
        ws.createTalkgroup("Night Shift");
        // Waits for the successful creation outcome before looking the talkgroup up, since it is
        // not stored before then.
        mDave.await(e -> e instanceof TalkgroupCreationEvent && ((TalkgroupCreationEvent) e).isSuccessful());
        Talkgroup tg = adhoc("Night Shift");
        // A newly created talkgroup stays inactive until it is taken online.
        assertFalse(tg.isActive());
        assertEquals(List.of("MetroPD: Dave"), members(tg));

        // a name the server already has is refused, and nothing is stored
        ws.createTalkgroup("Metro Tac");
        // The refusal arrives as a creation event with isSuccessful() false.
        mDave.await(e -> e instanceof TalkgroupCreationEvent && !((TalkgroupCreationEvent) e).isSuccessful());
        assertEquals(null, adhoc("Metro Tac"));

        // Take online: TG_ONL2, the server defines the talkgroup's incident
        ws.setTalkgroupOnline(tg, true);
        mDave.await(e -> e instanceof TalkgroupStateEvent && ((TalkgroupStateEvent) e).isSuccessful());
        // The incident's id is known only from this event; everything later in the test is tied to
        // it.
        IncidentAddedEvent added = mDave.await(e -> e instanceof IncidentAddedEvent
                && "Night Shift".equals(((IncidentAddedEvent) e).getIncident().getIncidentNetName()));
        String incidentId = added.getIncident().getIncidentNetId();
        // The incident context can appear after the event, so the test polls for it before calling
        // inviteEndpoint.
        StandInLogin.until(() -> ws.getIncidentContext(incidentId) != null);

        // a dropped endpoint joins the talkgroup through its incident (ADD_MEM)
        ws.getIncidentContext(incidentId).inviteEndpoint("/CityEMS/Carol");
        // Matching on the ADD action keeps the REMOVE event later on from satisfying this wait,
        // and the reverse.
        mDave.await(e -> e instanceof TalkgroupMemberEvent && ((TalkgroupMemberEvent) e).isSuccessfull()
                && ((TalkgroupMemberEvent) e).getAction() == TalkgroupMemberEvent.Action.ADD);
        assertEquals(List.of("CityEMS: Carol", "MetroPD: Dave"), members(adhoc("Night Shift")));

        // tree menu "Remove from talkgroup" (DEL_MEM)
        ws.removeTalkgroupEndpoint("Night Shift", "/CityEMS/Carol");
        mDave.await(e -> e instanceof TalkgroupMemberEvent && ((TalkgroupMemberEvent) e).isSuccessfull()
                && ((TalkgroupMemberEvent) e).getAction() == TalkgroupMemberEvent.Action.REMOVE);
        assertEquals(List.of("MetroPD: Dave"), members(adhoc("Night Shift")));

        // take offline: TG_OFL2, the incident goes
        ws.setTalkgroupOnline(adhoc("Night Shift"), false);
        mDave.await(e -> e instanceof IncidentRemovedEvent
                && incidentId.equals(((IncidentRemovedEvent) e).getIncident().getIncidentNetId()));
        // The active flag can change after the incident is removed, so it is polled.
        StandInLogin.until(() -> !adhoc("Night Shift").isActive());

        // delete: DEL_TG
        ws.deleteTalkgroup(adhoc("Night Shift"));
        mDave.await(e -> e instanceof TalkgroupDeletedEvent && ((TalkgroupDeletedEvent) e).isSuccessful());
        assertEquals(null, adhoc("Night Shift"));

        // refresh managed talkgroups: the managed ones Dave is part of are read again from TIM
        ws.requestRefreshManagedTalkgroups();
        // Any refresh event will do; the managed list is read once it arrives.
        mDave.await(e -> e instanceof TalkgroupRefreshEvent);
        List<Talkgroup> managed = ws.getManagedTalkgroups(new TalkgroupOrderBy().orderByTalkgroupName(OrderBy.ASCENDING));
        // Metro Tac is the only managed talkgroup listed, so get(0) below is that one.
        assertEquals(List.of("Metro Tac"), managed.stream().map(Talkgroup::getName).collect(Collectors.toList()));
        assertEquals(Incident.Type.TALKGROUP_MANAGED, managed.get(0).getType());
        assertEquals(List.of("CityEMS: Carol", "MetroPD: Dave", "MetroPD: Tac-1"), members(managed.get(0)));
    }
}
