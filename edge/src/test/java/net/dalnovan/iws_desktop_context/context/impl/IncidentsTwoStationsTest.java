/*
 * Tests incident creation, invitations, membership, member actions and user messages across two
 * logged-in workstations that share one EdgeServer. Each test calls start, with optional server
 * options, to build a TwoStations that owns the server, alice's Station and bob's command
 * function; stop closes it afterwards and restores System.out. Alice is inspected directly through
 * her contexts. Bob is queried with text commands handled by the nested Peer class, and the tests
 * match his replies as strings. Updates from the other station arrive asynchronously, so checks on
 * remote state poll through until, all under a 90-second cap per test.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.scene.layout.HBox;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.dalnovan.commons.data.DevControl;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.iws.ui.controllers.incident.member.MembersListItemController;
import net.dalnovan.iws.ui.service.InvitationUtil;
import net.dalnovan.iws_desktop_context.backend.event.InvitationCanceledEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationMissedEvent;
import net.dalnovan.iws_desktop_context.backend.event.RequestExternalChannelEvent;
import net.dalnovan.iws_desktop_context.backend.event.RequestTnicNumberEvent;
import net.dalnovan.iws_desktop_context.backend.event.UserMessageEvent;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.TnicContactManager;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;
import net.dalnovan.iws_desktop_context.context.extra.TnicContact;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitation;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitationState;
import net.dalnovan.stubs.edge.EdgeServer;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.Station;
import net.dalnovan.testsupport.StationPeer;
import net.dalnovan.testsupport.TwoStations;

/**
 * Incidents, members and invitations between two workstations: alice runs in
 * this class loader and is driven through her contexts as the UI drives them; bob is a second
 * program instance in a class loader of its own (the program keeps its database and contexts in
 * statics, one set per process), driven by one-line commands. Both log in to the stand-in servers
 * started here as the login dialog does.
 */
@Timeout(value = 90, unit = TimeUnit.SECONDS)
class IncidentsTwoStationsTest {

    /**
     * Endpoint IDs used both as invitees and as text to match in bob's replies and the server's
     * output.
     */
    static final String ALICE = "/MetroPD/Alice";
    static final String BOB = "/CountyFire/Bob";
    static final String TAC1 = "/MetroPD/Tac-1";
    static final String FIRE_OPS = "/CountyFire/Fire-Ops";
    static final String PSTN = "/CityEMS/PSTN";

    /**
     * JUnit gives each test a fresh directory, which is handed to TwoStations for both stations'
     * files.
     */
    @TempDir
    Path mDir;

    /**
     * Captured when the test instance is built, before start replaces System.out, so stop can put
     * the original stream back.
     */
    private final PrintStream mStdout = System.out;
    /**
     * Collects everything printed to System.out after start, not only the server's lines; tests
     * search it with contains for DTMF and Destination text.
     */
    private final ByteArrayOutputStream mServerLog = new ByteArrayOutputStream();
    private EdgeServer mServer;
    private Station mAlice;
    /**
     * Sends one command line to bob's instance and returns his reply.
     */
    private Function<String, String> mBob;
    private TwoStations mStations;

    /** Stand-in servers on free ports, alice here and bob in his own class loader, both logged in. */
    private void start(String... options) throws Exception {
        // The tee keeps console output visible while copying it into mServerLog; autoflush makes
        // each print reach the buffer at once. It is set before TwoStations is built so startup
        // output is captured too.
        System.setOut(new PrintStream(new TeeOutputStream(mStdout, mServerLog), true));
        // Peer.class is what bob's class loader runs commands with; options such as
        // "--invite-timeout" go through to the server.
        mStations = new TwoStations(mDir, Peer.class, options);
        mServer = mStations.server;
        mAlice = mStations.alice;
        mBob = mStations.bob;
    }

    @AfterEach
    void stop() {
        // The finally restores System.out even if close throws, and the null check covers a test
        // whose start failed before mStations was set.
        try {
            if (mStations != null) {
                mStations.close();
            }
        } finally {
            System.setOut(mStdout);
        }
    }

    @Test
    void incidentIsCreatedWithItsInviteesAfterAnEmptyNameIsRefused() throws Exception {
        start();
        WorkspaceContext ws = mAlice.workspace();
        ws.createIncident("", false, BOB); // the dialog's check, repeated by the incident manager: nothing is sent
        ws.createIncident("Main St Fire", false, BOB, TAC1);

        IncidentContext fire = mAlice.incident("Main St Fire");
        // Members only appear once the server reports them, so the test polls before reading their
        // statuses.
        until(() -> fire.getMember(BOB) != null && fire.getMember(TAC1) != null);
        assertEquals(IncidentMember.Status.INVITED, fire.getMember(BOB).getStatus());
        // TAC1 is accepted at once while bob stays INVITED until he answers.
        assertEquals(IncidentMember.Status.ACCEPTED, fire.getMember(TAC1).getStatus());
        assertTrue(fire.isMember());
        // bob is asked to join, by alice
        assertTrue(mBob.apply("invitation Main St Fire").endsWith(" PENDING " + ALICE));
        // The server's incident list has no quoted empty name, showing the refused empty-name
        // incident was never registered.
        assertFalse(mServer.command("list").contains("''"));
    }

    @Test
    void invitationsAreAcceptedRejectedAndIgnored() throws Exception {
        start();
        for (String name : List.of("Pier 1", "Pier 2", "Pier 3")) {
            mAlice.workspace().createIncident(name, false, BOB);
            // Waits on bob's side until each invitation has arrived, so the accept, reject and
            // ignore commands below find it.
            mBob.apply("invitation " + name);
        }
        mBob.apply("accept Pier 1");
        mBob.apply("reject Pier 2");
        mBob.apply("ignore Pier 3");

        until(() -> status("Pier 1", BOB) == IncidentMember.Status.ACCEPTED);
        // A rejection takes bob off alice's member list instead of giving him another status.
        until(() -> mAlice.incident("Pier 2").getMember(BOB) == null);
        // Ignoring answers nothing to the server, so alice still sees bob as INVITED.
        assertEquals(IncidentMember.Status.INVITED, status("Pier 3", BOB));
        // Once accepted, the invitation is no longer found on bob's station, so his state command
        // answers "none".
        assertEquals("none", mBob.apply("state Pier 1"));
        assertEquals("PENDING_IGNORED", mBob.apply("state Pier 3"));
        // bob's own station stores his acceptance when it handles the server's push, apart from alice's
        until(() -> mBob.apply("incidents").contains("Pier 1"));
    }

    @Test
    void missedAndCancelledInvitationsAreReported() throws Exception {
        // A two-unit invite timeout on the server lets the unanswered invitation turn missed
        // within the test.
        start("--invite-timeout", "2");
        mBob.apply("create Withdrawn " + ALICE);
        mBob.apply("create Timed Out " + ALICE);
        String withdrawn = mAlice.invitation("Withdrawn").getInvitation().getIncident().getIncidentNetId();
        String timedOut = mAlice.invitation("Timed Out").getInvitation().getIncident().getIncidentNetId();
        // The server's console withdraws the invitation to alice; "done" is its reply on success.
        assertEquals("done", mServer.command("cancel " + withdrawn + " " + ALICE));

        // Each event is matched by its incident's net id so the cancelled and the timed-out
        // invitation are told apart.
        mAlice.await(e -> e instanceof InvitationCanceledEvent
                && ((InvitationCanceledEvent) e).getIncidentNetId().equals(withdrawn));
        mAlice.await(e -> e instanceof InvitationMissedEvent
                && ((InvitationMissedEvent) e).getIncidentNetId().equals(timedOut));
        // both count for the missed-invitation dialog until the list has been seen
        assertEquals(2, mAlice.workspace().getInvitationManager().unseenMissedCount());
        mAlice.workspace().getInvitationManager().clearUnseenInvitations();
        assertEquals(0, mAlice.workspace().getInvitationManager().unseenMissedCount());
    }

    @Test
    void missedInvitationIsCalledBackAndThenDismissed() throws Exception {
        start("--invite-timeout", "1");
        mBob.apply("create Pier Fire " + ALICE);
        IncidentInvitation missed = mAlice.invitation("Pier Fire");
        // With a one-unit timeout, the invitation moves to MISSED_NOT_SEEN without alice
        // answering.
        until(() -> missed.getState() == IncidentInvitationState.MISSED_NOT_SEEN);

        // call back: a new incident inviting the inviter, as the list item does
        mAlice.workspace().createIncident("Call Back 0000000001", false,
                missed.getInvitation().getInvitingEndpoint().getEndpointId());
        // Bob's reply ends with the inviter's id, here alice, showing the call back reached him.
        assertTrue(mBob.apply("invitation Call Back 0000000001").endsWith(" " + ALICE));
        // dismiss
        mAlice.workspace().removeMissedInvitation(missed.getInvitation().getIncident().getIncidentNetId());
        // After dismissal no pending incident is left, so the missed invitation has gone from the
        // list.
        assertTrue(mAlice.workspace().getPendingIncidents().isEmpty());
    }

    @Test
    void incidentWindowKeepsItsActivityAndColour() throws Exception {
        start();
        mAlice.workspace().createIncident("Dock Fire", false, BOB);
        mBob.apply("invitation Dock Fire");
        mBob.apply("accept Dock Fire");
        IncidentContext dock = mAlice.incident("Dock Fire");
        // At least two log entries are awaited so that bob's answer is among them before the text
        // is checked.
        until(() -> dock.getActivityLogs().size() >= 2);

        String activity = dock.getActivityLogs().stream().map(a -> a.getLog()).collect(Collectors.joining("\n"));
        assertTrue(activity.contains("Bob"), activity);
        // An incident gets a colour when it is created, before any is set.
        assertTrue(dock.getIncidentColor() != null);
        // Setting pure blue, RGB (0, 0, 255), must read back as blue 255 and red 0.
        dock.setIncidentColor(new IncidentColor(0, 0, 255));
        assertEquals(255, dock.getIncidentColor().getBlue());
        assertEquals(0, dock.getIncidentColor().getRed());
    }

    @Test
    void leavingAnIncidentTakesTheMemberOffBothStations() throws Exception {
        start();
        mAlice.workspace().createIncident("Gas Leak", false, BOB);
        mBob.apply("invitation Gas Leak");
        mBob.apply("accept Gas Leak");
        // bob's own acceptance comes back on its own update, apart from alice's
        until(() -> mBob.apply("members Gas Leak").contains(ALICE + "=ACCEPTED")
                && mBob.apply("members Gas Leak").contains(BOB + "=ACCEPTED"));

        // Leaving removes the incident from alice's list and removes her from bob's member list,
        // while bob stays ACCEPTED.
        mAlice.incident("Gas Leak").leaveIncident();
        until(() -> mAlice.workspace().getIncidentsWeAreIn().stream().noneMatch(i -> i.getIncidentNetName().equals("Gas Leak")));
        until(() -> !mBob.apply("members Gas Leak").contains(ALICE));
        assertTrue(mBob.apply("members Gas Leak").contains(BOB + "=ACCEPTED"));
    }

    @Test
    void memberActionsReachTheServerAndTheOtherStation() throws Exception {
        start();
        mAlice.workspace().createIncident("Bridge", false, TAC1);
        // Created with no invitees, as the target window for the move below.
        mAlice.workspace().createIncident("Ramp", false);
        IncidentContext bridge = mAlice.incident("Bridge");
        IncidentContext ramp = mAlice.incident("Ramp");
        until(() -> bridge.getMember(TAC1) != null);

        // The request's result comes back as the member's DevControl named RadioMonitor, read by
        // radioMonitor.
        bridge.sendRadioMonitorRequest(TAC1, true);
        until(() -> radioMonitor(bridge.getMember(TAC1)).equals("true"));
        InvitationUtil.inviteEndpoint(bridge, BOB); // a tree item dropped on the window
        assertTrue(mBob.apply("invitation Bridge").endsWith(" " + ALICE));
        // A move both adds TAC1 to ramp and removes it from bridge, so the wait checks both.
        InvitationUtil.moveEndpoint(ramp, TAC1); // a member dragged to another window
        until(() -> ramp.getMember(TAC1) != null && bridge.getMember(TAC1) == null);
        ramp.sendDtmfDigit(TAC1, "12#");
        // The server prints each DTMF it receives, so the captured output proves the digits
        // reached it.
        until(() -> mServerLog.toString().contains("DTMF '12#' to " + TAC1));
        ramp.removeEndpoint(TAC1);
        until(() -> ramp.getMember(TAC1) == null);
    }

    @Test
    void phoneButtonIsInTheFirstRowOfAMemberThatIsNotAChannel() throws Exception {
        start();
        // The JavaFX toolkit must be running before the members list row is built.
        Fx.start();
        mAlice.workspace().createIncident("Front Desk", false);
        IncidentContext desk = mAlice.incident("Front Desk");
        // a workstation that also takes phone calls, as the members list builds its row
        IncidentMember member = new IncidentMember().setIncidentNetId(desk.getIncident().getIncidentNetId())
                .setEndpointId("/CityEMS/Desk").setType(Endpoint.Type.IWS).setAgency("CityEMS").setName("Desk")
                .setIconIndex("3").setCapability("interactive audio phone").setStatus(IncidentMember.Status.ACCEPTED);

        // Building the row and reading its node run on the FX thread through Fx.call.
        HBox row = Fx.call(() -> MembersListItemController.create(desk, member).getNode());
        // Exactly one node with the button style class is expected in the row.
        assertEquals(1, (int) Fx.call(() -> row.lookupAll(".button").size()));
    }

    /**
     * Returns the value of the first DevControl named RadioMonitor as text, for example "true",
     * and "none" when the list is null or has no such control.
     */
    private static String radioMonitor(IncidentMember member) {
        for (DevControl control : member.getDevCntrl() == null ? List.<DevControl>of() : member.getDevCntrl()) {
            if ("RadioMonitor".equals(control.getName())) {
                return String.valueOf(control.getVal());
            }
        }
        return "none";
    }

    @Test
    void phoneEndpointIsInvitedWithANumberFromTheContactList() throws Exception {
        start();
        mAlice.workspace().createIncident("Phone Bridge", false);
        IncidentContext phone = mAlice.incident("Phone Bridge");
        // A PSTN endpoint is not added straight away; the station first raises a
        // RequestTnicNumberEvent asking for a number.
        phone.inviteEndpoint(PSTN);
        RequestTnicNumberEvent ask = mAlice.await(e -> e instanceof RequestTnicNumberEvent);
        assertEquals(PSTN, ask.getEndpointId());
        assertNull(phone.getMember(PSTN));

        // the contact list: two new contacts, one edited, one deleted
        TnicContactManager contacts = mAlice.workspace().getTnicContactManager();
        contacts.saveContacts(List.of(new TnicContact("Harbor Master", "5550101", "", "", ""),
                new TnicContact("Port Police", "5550200", "", "", "")));
        // Copied into an ArrayList because the loaded list is edited in place below.
        List<TnicContact> list = new ArrayList<>(contacts.loadContacts());
        // Replaces Harbor Master with a version that has a mobile number and removes Port Police,
        // so one contact is left after saving.
        list.set(0, new TnicContact("Harbor Master", "5550101", "5550102", "", ""));
        list.remove(1);
        contacts.saveContacts(list);
        assertEquals(List.of("Harbor Master 5550102"), contacts.loadContacts().stream()
                .map(c -> c.getName() + " " + c.getMobile()).collect(Collectors.toList()));

        mServer.command("verbose"); // logs each message: the number goes out as the invitation's Destination
        // Uses the context and endpoint carried by the event, as an answer to that request.
        ask.getIncidentContext().inviteTnic(ask.getEndpointId(), "5550102");
        until(() -> phone.getMember(PSTN) != null);
        assertEquals(IncidentMember.Status.ACCEPTED, phone.getMember(PSTN).getStatus());
        // Only present because verbose was switched on before the invitation went out.
        assertTrue(mServerLog.toString().contains("<Destination>5550102</Destination>"));
    }

    @Test
    void serverMessagesAndFailureAlertsReachTheUser() throws Exception {
        start();
        // Alice's message carries the Warning type; bob's is sent without one.
        assertEquals("done", mServer.command("usermsg alice \"Road closure\" \"Main St is closed.\" Warning"));
        assertEquals("done", mServer.command("usermsg bob \"Notice\" \"Maintenance at 22:00.\""));
        mAlice.workspace().createIncident("Harbor Fire", false); // the seed incident's name: refused

        // The first user message alice gets is the server's road closure text.
        UserMessageEvent road = mAlice.await(e -> e instanceof UserMessageEvent);
        assertEquals("Main St is closed.", road.getUserMessage().getText());
        // The refusal of the duplicate name arrives as a UserMessageEvent of type Error naming the
        // incident.
        UserMessageEvent refused = mAlice.await(e -> e instanceof UserMessageEvent
                && "Error".equals(((UserMessageEvent) e).getUserMessage().getType()));
        assertTrue(refused.getUserMessage().getText().contains("Harbor Fire"));
        // Bob's reply lists only the texts of his user messages, so his single message makes up
        // the whole list.
        until(() -> mBob.apply("messages").equals("[Maintenance at 22:00.]"));
    }

    @Test
    void channelOfAMultichannelRadioIsChosenWhenInvitedAndWhenAsked() throws Exception {
        start();
        mAlice.workspace().createIncident("Mutual Aid", false);
        IncidentContext aid = mAlice.incident("Mutual Aid");
        // This endpoint offers three channels; the station asks which one before the member is
        // added.
        aid.inviteEndpoint(FIRE_OPS);
        RequestExternalChannelEvent ask = mAlice.await(e -> e instanceof RequestExternalChannelEvent);
        assertEquals(3, ask.getChannels().size());
        // The channel at index 2 is the one named "Mutual Aid", checked in the wait below.
        aid.selectExternalChannel(ask.getEndpoint(), ask.getChannels().get(2));
        until(() -> aid.getMember(FIRE_OPS) != null && aid.getMember(FIRE_OPS).getChannel() != null
                && "Mutual Aid".equals(aid.getMember(FIRE_OPS).getChannel().getName()));

        // the operator asks again from the console
        mAlice.events.clear();
        // The events were cleared just before, so the await below finds the new request and not
        // the first one.
        assertEquals("done", mServer.command("channels alice " + aid.getIncident().getIncidentNetId() + " " + FIRE_OPS));
        RequestExternalChannelEvent again = mAlice.await(e -> e instanceof RequestExternalChannelEvent);
        // Index 0 is "Fire Ops 1"; switching channels leaves the member ACCEPTED.
        aid.selectExternalChannel(again.getEndpoint(), again.getChannels().get(0));
        until(() -> "Fire Ops 1".equals(aid.getMember(FIRE_OPS).getChannel().getName()));
        assertEquals(IncidentMember.Status.ACCEPTED, aid.getMember(FIRE_OPS).getStatus());
    }

    /**
     * Alice's status for the endpoint in the named incident, or null when it is not a member
     * there.
     */
    private IncidentMember.Status status(String incident, String endpointId) {
        IncidentMember member = mAlice.incident(incident).getMember(endpointId);
        return member == null ? null : member.getStatus();
    }

    /**
     * Polls through Station.until with the limit 15 for every check in this class.
     */
    static void until(BooleanSupplier condition) {
        Station.until(condition, 15);
    }

    /**
     * The second program instance, loaded in its own class loader: "login user password httpPort dir updateUrl",
     * "close", "create name endpoint...", "invitation name" (waits; "id STATE inviter"), "accept|reject|ignore
     * name", "state name", "members name", "incidents", "messages".
     */
    public static final class Peer extends StationPeer {

        /**
         * Gets the command word and the rest of the line and returns the reply string that the
         * test compares.
         */
        @Override
        protected String run(String command, String rest) throws Exception {
            switch (command) {
                case "create": {
                    // Endpoint ids start with a slash, so the name ends at the first " /"; for
                    // example "Timed Out /MetroPD/Alice" gives the name "Timed Out" and one
                    // endpoint.
                    int at = rest.indexOf(" /");
                    String name = at < 0 ? rest : rest.substring(0, at);
                    // substring(at + 1) begins at the slash, so each split item is a whole
                    // endpoint id; with no " /" there are no invitees.
                    String[] endpoints = at < 0 ? new String[0] : rest.substring(at + 1).split(" ");
                    mStation.workspace().createIncident(name, false, endpoints);
                    return "ok";
                }
                case "invitation": {
                    IncidentInvitation inv = mStation.invitation(rest);
                    return inv.getInvitation().getIncident().getIncidentNetId() + " " + inv.getState() + " "
                            + inv.getInvitation().getInvitingEndpoint().getEndpointId();
                }
                case "accept":
                case "reject":
                case "ignore": {
                    // All three answers look up the same invitation and differ only in which
                    // context call they make.
                    Invitation inv = mStation.invitation(rest).getInvitation();
                    if (command.equals("accept")) {
                        mStation.context.acceptInvite(inv);
                    } else if (command.equals("reject")) {
                        mStation.context.rejectInvite(inv);
                    } else {
                        mStation.context.ignoreInvite(inv);
                    }
                    return "ok";
                }
                case "state": {
                    // Unlike invitation, find may return null, which the reply reports as "none".
                    IncidentInvitation inv = mStation.find(rest);
                    return inv == null ? "none" : inv.getState().name();
                }
                case "members": {
                    // Each member is written as id=STATUS and joined with commas, which the tests
                    // search with contains.
                    return mStation.incident(rest).getMembers(null, null).stream()
                            .map(m -> m.getEndpointId() + "=" + m.getStatus()).collect(Collectors.joining(","));
                }
                case "incidents":
                    return mStation.workspace().getIncidentsWeAreIn().stream().map(Incident::getIncidentNetName)
                            .collect(Collectors.toList()).toString();
                case "messages":
                    // Bob's collected events are filtered to user messages, and only their texts
                    // are listed.
                    return mStation.events.stream().filter(e -> e instanceof UserMessageEvent)
                            .map(e -> ((UserMessageEvent) e).getUserMessage().getText()).collect(Collectors.toList()).toString();
                default:
                    // An unknown command fails with the command word as its message.
                    throw new IllegalArgumentException(command);
            }
        }
    }
}
