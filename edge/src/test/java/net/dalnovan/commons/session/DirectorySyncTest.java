/*
 * Exercises an OfflineSession without a server. Each test frames server messages, hands them to
 * the session's handler, and then polls with await until the endpoint or incident store shows the
 * effect. It then checks the stored data and the error types the session recorded in
 * mSession.errors. A new session is opened before every test and shut down after it, so no fed
 * data carries from one test to the next. The later tests also register endpoint session data to
 * drive listener delivery and the keep-alive timeout and reconnect.
 */
package net.dalnovan.commons.session;

import static net.dalnovan.commons.session.OfflineSession.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.RegisteredExtApp;
import net.dalnovan.commons.xml.message.client.Invitation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Directory and incident sync, keep-alive and reconnect, driven without a server. */
class DirectorySyncTest {

    /**
     * Shared DefineEndpoint elements for the two agencies. Several tests feed them and then look
     * them up as ep-1 and ep-2.
     */
    static final String FIRE_ENGINE = endpoint("ep-1", "Fire Dept", "Engine 1", "3");
    static final String POLICE_CAR = endpoint("ep-2", "Police", "Car 7", "5");

    private OfflineSession mSession;

    /**
     * Builds a DefineEndpoint element with Type IWS and Status up. The arguments are pasted in
     * without escaping, so they must already be valid XML text.
     */
    static String endpoint(String id, String agency, String name, String icon) {
        return "<DefineEndpoint><EndpointId>" + id + "</EndpointId><Type>IWS</Type><Agency>" + agency
                + "</Agency><Name>" + name + "</Name><Status>up</Status><IconIndex>" + icon + "</IconIndex></DefineEndpoint>";
    }

    @BeforeEach
    void open() throws Exception {
        mSession = OfflineSession.open();
    }

    @AfterEach
    void close() {
        mSession.shutdown();
    }

    /**
     * Wraps the checked exception in an AssertionError so the lookup can be used inside the
     * BooleanSupplier lambdas given to await. A failure then ends the test instead of being
     * retried.
     */
    private Endpoint find(String id) {
        try {
            return mSession.getEndpointManager().getEndpointById(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void serverDirectoryMessagesReachTheStoreAndReadBack() throws Exception {
        mSession.feed(FIRE_ENGINE, POLICE_CAR);
        mSession.feed("<DefineIncidentNet><IncidentNetId>inc-1</IncidentNetId><Agency>Fire Dept</Agency>"
                + "<IncidentNetName>Main+St%20Fire</IncidentNetName></DefineIncidentNet>");
        mSession.feed("<UpdateIncidentNetMember><IncidentNetId>inc-1</IncidentNetId><EndpointId>ep-1</EndpointId>"
                + "<Agency>Fire Dept</Agency><Status>Accepted</Status></UpdateIncidentNetMember>");
        // Waits on the membership because it is the last of the three messages fed. Once it is
        // present, the endpoints and the incident are expected to be stored too.
        await(() -> memberOf("ep-1", "inc-1") != null);

        assertEquals(List.of(), mSession.errors);
        assertEquals("Engine 1", find("ep-1").getName());
        // The agency nodes are sorted by label first, because the test does not rely on the order
        // the store returns them in.
        assertEquals(List.of("Fire Dept", "Police"), mSession.getEndpointManager().getAllAgencies().stream()
                .map(NavigationNode::getLabel).sorted().collect(Collectors.toList()));
        assertEquals("Main St Fire", mSession.getIncidentManager().getIncidentById("inc-1").getIncidentNetName());
        assertEquals(IncidentMember.Status.ACCEPTED, memberOf("ep-1", "inc-1").getStatus());

        // RemoveEndpoint takes the endpoint out of the directory and out of its incidents
        mSession.feed("<RemoveEndpoint><EndpointId>ep-1</EndpointId></RemoveEndpoint>");
        // Only ep-1 is removed. The next lines check that its incident membership went with it and
        // that ep-2 is untouched.
        await(() -> find("ep-1") == null);
        assertNull(memberOf("ep-1", "inc-1"));
        assertEquals("Car 7", find("ep-2").getName());
    }

    /**
     * Same wrapping as find, for the membership lookup used inside await.
     */
    private IncidentMember memberOf(String endpointId, String incidentId) {
        try {
            return mSession.getIncidentManager().getIncidentMember(endpointId, incidentId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void twoEndpointsOfOneNameInOneGroupBothKeepTheirHierarchy() throws Exception {
        // Replacing the closing tag splices the Hierarchy element into each DefineEndpoint before
        // closing it again. ep-3 and ep-4 then share agency, name and group.
        String hierarchy = "<Hierarchy><Level1>Fire Dept</Level1><Level2>Station 3</Level2></Hierarchy></DefineEndpoint>";
        mSession.feed(endpoint("ep-3", "Fire Dept", "Engine 1", "3").replace("</DefineEndpoint>", hierarchy),
                endpoint("ep-4", "Fire Dept", "Engine 1", "3").replace("</DefineEndpoint>", hierarchy));
        // ep-4 is fed after ep-3, so waiting for it covers both.
        await(() -> find("ep-4") != null);

        assertEquals(List.of(), mSession.errors);
        // getLevel(1) returns Level2's value, so the levels are counted from 0.
        assertEquals("Station 3", find("ep-3").getHierarchy().getLevel(1));
        assertEquals("Station 3", find("ep-4").getHierarchy().getLevel(1));
    }

    @Test
    void unknownElementIsReportedAndSkippedButItsNeighboursAreKept() throws Exception {
        mSession.feed("<NoSuchMessage><X>1</X></NoSuchMessage>", FIRE_ENGINE);
        await(() -> find("ep-1") != null);
        // The unknown element is reported once, and FIRE_ENGINE, which comes after it in the same
        // Message, is still stored.
        assertEquals(List.of(13), mSession.errors);
    }

    @Test
    void badContentLengthIsReportedDroppedAndDoesNotReconnect() throws Exception {
        // "ö" is one char but two UTF-8 bytes. payload.length() is therefore one less than the
        // byte count that frame would declare.
        String payload = "<Message>" + FIRE_ENGINE.replace("Engine 1", "Löschzug") + "</Message>";
        // a char count instead of the UTF-8 byte count
        mSession.feedRaw("MLAPI/1.0\r\nContent-Length: " + payload.length() + "\r\n\r\n" + payload);
        // The same payload again, framed with no Content-Length header at all.
        mSession.feedRaw("MLAPI/1.0\r\n\r\n" + payload);
        mSession.feed(POLICE_CAR);
        await(() -> find("ep-2") != null);

        assertNull(find("ep-1"));
        // Both bad frames are reported with the same type, nothing from them reaches the store,
        // and the session stays connected. The POLICE_CAR frame after them is processed normally.
        assertEquals(List.of(15, 15), mSession.errors);
        assertEquals(SessionStatus.CONNECTED, mSession.getSessionStatus());
    }

    @Test
    void invitationPassedOnNamesTheInvitingEndpointNotTheInvitedOne() throws Exception {
        // Makes ep-1 this session's own endpoint. The next call links the handler to the API
        // connection so that registered listeners receive fed messages.
        mSession.registered(new RegisteredExtApp().setId("ep-1").setApiVersion("1.6"));
        mSession.passMessagesToListeners();
        List<Invitation> invitations = new CopyOnWriteArrayList<>();
        // the session holds its listeners weakly: this one is held here until the end
        XmlMessageEventListener passedOn = new XmlMessageEventListener() {
            // Only invitations pass this filter, so the cast in onMessage holds.
            public MessageFilter filter() { return new BasicMessageFilter().addMessageType(MessageType.G_INVITATION); }
            public void onMessage(XmlEventMessage message) { invitations.add((Invitation) message.getMessage()); }
            public void shutdown(String error) { }
        };
        mSession.registerListener(passedOn);
        // ep-2 has to be in the directory before the InviteMember arrives, so that the inviting
        // endpoint can be resolved to a name.
        mSession.feed(FIRE_ENGINE, POLICE_CAR, "<DefineIncidentNet><IncidentNetId>inc-1</IncidentNetId>"
                + "<Agency>Police</Agency><IncidentNetName>Pursuit</IncidentNetName></DefineIncidentNet>");
        await(() -> find("ep-2") != null);

        // Car 7 (ep-2) invites Engine 1, this session's endpoint (ep-1)
        mSession.feed("<InviteMember><EndpointId>ep-1</EndpointId><IncidentNetId>inc-1</IncidentNetId>"
                + "<InvitingEndpointId>ep-2</InvitingEndpointId></InviteMember>");
        await(() -> !invitations.isEmpty());

        assertEquals("Car 7", invitations.get(0).getInvitingEndpoint().getName());
        assertEquals(List.of(), mSession.errors);
        // Removing the listener here also keeps passedOn strongly reachable until the invitation
        // has been checked.
        mSession.removeListener(passedOn);
    }

    @Test
    void serverSilencePastKeepAliveRetriesReportsTimeoutAndReconnectsWithFreshDirectory() throws Exception {
        mSession.feed(FIRE_ENGINE);
        await(() -> find("ep-1") != null);
        // KeepAliveWait 1 s, then 3 KeepAliveRequests 1 s apart
        mSession.registered(new RegisteredExtApp().setId("me").setApiVersion("1.6")
                .setKeepAliveWait("1").setKeepAliveTimeout("1"));

        // Waits for error type 11 before polling the store, because reads fail while the session
        // reconnects.
        await(() -> mSession.errors.contains(11));
        // the session refuses directory reads while RECONNECTING; the reconnect resets the store
        await(() -> {
            try {
                // Returning null rather than throwing shows that the session answers reads again
                // and that the reconnect emptied the store of ep-1.
                return mSession.getEndpointManager().getEndpointById("ep-1") == null;
            } catch (Exception reconnecting) {
                return false;
            }
        });
        // the reconnected session stores new directory data again
        mSession.feed(POLICE_CAR);
        await(() -> find("ep-2") != null);
    }
}
