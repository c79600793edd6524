/*
 * Exercises the network layer against a CarrierServer that StandIn.start launches before each test
 * and tearDown stops after it. Requests run asynchronously and report through an Outcome, and each
 * test polls Outcome.done with StandIn.await before it asserts anything. The tests read the
 * server's tokens and logs to see what a request reached. They edit its data map to force a
 * refusal. setUp sets AppUtils.appContext to the Robolectric application and clears
 * AppGlobals.authInfo, so every test begins with no token.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.StandIn;
import app.brt.ApiClient;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.xml.XmlArray;
import app.xml.XmlNode;
import app.xml.XmlParser;
import server.CarrierServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Reassigned in every setUp and stopped in every tearDown, so each test talks to the server
     * started for it.
     */
    static CarrierServer server;

    /** Records which of the two outcomes a request reached, and its text. */
    static final class Outcome implements UpdateCheckCallback {
        /**
         * Holds the text given to onVersionJsonReceived and stays null until that callback runs.
         */
        String reply;
        /**
         * Set by onNoUpdateNeeded, which these tests treat as the failure role of the callback.
         */
        boolean failed;

        @Override
        public void onVersionJsonReceived(String v) {
            reply = v;
        }

        @Override
        public void onNoUpdateNeeded() {
            failed = true;
        }

        /**
         * Polled by StandIn.await and true once either callback has run; a success that delivers a
         * null reply would not count as done.
         */
        boolean done() {
            return reply != null || failed;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        // With no token stored, any token seen after a request must have come from that request.
        AppGlobals.authInfo = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceRegistrationStoresTheTokenOrReportsItsAbsence() throws Exception {
        Outcome outcome = new Outcome();
        new VersionCheckTask(AppUtils.generateRandomId(), outcome).execute();
        StandIn.await(outcome::done);
        assertNotNull(outcome.reply);
        // Registration left a token in AppGlobals.authInfo that the server also holds, and the
        // session counts as live.
        assertTrue(server.tokens.containsKey(AppGlobals.authInfo.token));
        assertFalse(AppUtils.isSessionExpired());

        // The old value is kept so that the finally block can put it back even when an assertion
        // fails.
        String secret = server.data.getString("registerSecret");
        server.data.put("registerSecret", "another");
        try {
            Outcome refused = new Outcome();
            new VersionCheckTask(AppUtils.generateRandomId(), refused).execute();
            StandIn.await(refused::done);
            assertTrue(refused.failed);
            // A refused registration leaves no token and marks the session expired.
            assertNull(AppGlobals.authInfo);
            assertTrue(AppUtils.isSessionExpired());
        } finally {
            server.data.put("registerSecret", secret);
        }
    }

    @Test
    public void soapRequestsReachTheCallbackAndHttpErrorsTheErrorRole() throws Exception {
        // Both %s slots take the same operation name, one for the opening ns1 element and one for
        // the closing one.
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:ns1=\"http://brt_trackingbybrtcode.wsbeans.iseries/\"><SOAP-ENV:Body><ns1:%s><arg0>"
                + "<SPEDIZIONE_BRTCODE>0123456789012345678</SPEDIZIONE_BRTCODE></arg0></ns1:%s></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        Outcome outcome = new Outcome();
        ApiClient.enqueueRequest(outcome, AppUtils.appContext, String.format(envelope, "brt_trackingbybrtcode", "brt_trackingbybrtcode"),
                AppGlobals.trackingByCodeWsdlUrl);
        StandIn.await(outcome::done);

        // Walks from the parsed reply through the envelope, the body and the response element down
        // to its return node.
        XmlNode ret = XmlParser.parse(outcome.reply).getChild("soap:Envelope").getChild("soap:Body")
                .getChild("ns2:brt_trackingbybrtcodeResponse").getChild("return");
        assertEquals(3, ret.getInt("CONTATORE_EVENTI"));
        assertEquals("123456789012", ret.getString("SPEDIZIONE_ID"));
        assertEquals("Milano", ret.getNode("BOLLA").getNode("DESTINATARIO").getString("LOCALITA"));
        XmlArray events = ret.getArray("LISTA_EVENTI");
        assertEquals(3, events.length());
        assertEquals("IN CONSEGNA", events.getNode(2).getNode("EVENTO").getString("DESCRIZIONE"));
        // BOLLA is a single node, so reading it as an array gives null, and an absent child also
        // reads as null.
        assertNull(ret.getArray("BOLLA"));
        assertNull(ret.getNode("MANCANTE"));

        Outcome error = new Outcome();
        // An operation name the server does not know produces an HTTP error, which must reach
        // onNoUpdateNeeded rather than the reply.
        ApiClient.enqueueRequest(error, AppUtils.appContext, String.format(envelope, "sconosciuto", "sconosciuto"),
                AppGlobals.trackingByCodeWsdlUrl);
        StandIn.await(error::done);
        assertTrue(error.failed);
    }

    @Test
    public void usageLogNeedsAValidToken() throws Exception {
        Outcome outcome = new Outcome();
        // Registers first, so that a valid token exists for the log post.
        new VersionCheckTask(AppUtils.generateRandomId(), outcome).execute();
        StandIn.await(outcome::done);
        int before = server.logs.size();
        // postRequest runs on its own thread, and join makes the log count below reflect the
        // finished post.
        Thread post = new Thread(() -> ApiClient.postRequest("OP=B&CD=123&S=", AppGlobals.logUrl));
        post.start();
        post.join();
        assertEquals(before + 1, server.logs.size());
        assertEquals("123", server.logs.get(before).get("CD"));

        // Swaps in a token the server never issued, so the next post must leave the log count
        // unchanged.
        AppGlobals.authInfo = new app.model.AccessToken(new XmlNode("{\"token\":\"scaduto\"}"));
        Thread refused = new Thread(() -> ApiClient.postRequest("OP=B&CD=456", AppGlobals.logUrl));
        refused.start();
        refused.join();
        assertEquals(before + 1, server.logs.size());
    }
}
