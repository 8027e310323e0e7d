/*
 * Tests the registration form against the local API server. The cases are: the country code prefix
 * chosen from the default Locale; a valid form that posts, saves the profile in AppDelegate and
 * opens MainActivity; each local rule rejecting its input with a toast before anything is sent; a
 * server refusal that wipes the saved profile; and the terms link that opens TermsDialog. Tests
 * change Locale.getDefault, so tearDown restores the value captured with the instance. One test
 * puts a JDK HttpServer that refuses every request on the API port and restarts the real server in
 * a finally block.
 */
package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Locale;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {
    /**
     * Captured when JUnit creates the instance, which it does for each test method, so this is the
     * default that was in force before the current test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        Jobs.startServer();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static RegistrationActivity form() {
        return Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    private static String text(RegistrationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills the form as a user would and taps Register. */
    private static void register(RegistrationActivity a, String name, String email, String prefix,
            String mobile, boolean terms) {
        ((TextView) a.findViewById(R.id.nameText)).setText(name);
        ((TextView) a.findViewById(R.id.emailText)).setText(email);
        ((TextView) a.findViewById(R.id.codePrefix)).setText(prefix);
        ((TextView) a.findViewById(R.id.mobileText)).setText(mobile);
        ((CheckBox) a.findViewById(R.id.chkTerms)).setChecked(terms);
        // Clicking register runs the form's checks, which either toast a message or send the
        // request.
        a.findViewById(R.id.register).performClick();
    }

    @Test
    public void aValidFormRegistersStoresTheProfileAndOpensMain() throws Exception {
        // An en-GB default gives +44; with a language but no region, the prefix falls back to +61.
        Locale.setDefault(new Locale("en", "GB"));
        assertEquals("+44", text(form(), R.id.codePrefix));
        Locale.setDefault(new Locale("en")); // no region
        RegistrationActivity a = form();
        assertEquals("+61", text(a, R.id.codePrefix));

        String mobile = Jobs.newMobile();
        // Drops the first three characters of mobile and puts a 0 in front. The later check that
        // app.mobile equals mobile means the app must rebuild the full number from the +61 prefix
        // and this local form.
        register(a, "Ann Lee", "ann@example.com", text(a, R.id.codePrefix), "0" + mobile.substring(3), true);
        // The button stays disabled while the request is out and is enabled again once the reply
        // has been handled, as the last assert shows.
        assertFalse(a.findViewById(R.id.register).isEnabled());
        // The activity finishes after a successful reply, so the test waits for that before it
        // reads the stored profile.
        Jobs.waitFor(a::isFinishing);

        AppDelegate app = (AppDelegate) a.getApplication();
        // Called before the fields are read, so that they reflect what was stored.
        app.getFromMemory();
        assertEquals("Ann Lee", app.name);
        assertEquals("ann@example.com", app.email);
        assertEquals(mobile, app.mobile);
        assertEquals(1, app.isRegistered);
        // The same mobile registers again under the id the server gave the app.
        assertEquals(Jobs.register("Ann Lee", mobile), app.uid);
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.findViewById(R.id.register).isEnabled());
    }

    @Test
    public void eachFormRuleGivesItsMessageAndSendsNothing() {
        Locale.setDefault(new Locale("en", "AU"));
        RegistrationActivity a = form();
        // Each row is a name, email, prefix and mobile that break one rule, plus the toast that
        // rule must give. Terms stay unchecked in every row, so getting the rule's message shows
        // that the rule is checked before the terms.
        String[][] cases = {
                {"", "ann@example.com", "+61", "0412345678", "Please provide your name"},
                {"Ann", "ann@example.com", "+61", "0412345678", "Please provide a valid name"},
                {"AnnLee", "ann@example.com", "+61", "0412345678", "Please enter name in format: first name surname."},
                {"Ann Lee", "a@b.com", "+61", "0412345678", "Please enter a valid email."},
                {"Ann Lee", "ann.example.com", "+61", "0412345678", "Please ensure your email is valid."},
                {"Ann Lee", "ann@example.com", "+", "0412345678", "Please provide your Country Code"},
                {"Ann Lee", "ann@example.com", "+61", "0412345", "Please provide a valid mobile number"},
                {"Ann Lee", "ann@example.com", "+61", "0112345678", "Please provide a valid mobile number"},
        };
        for (String[] c : cases) {
            register(a, c[0], c[1], c[2], c[3], false);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // Every field is valid and only the terms are unchecked, so only the terms message can
        // appear.
        register(a, "Ann Lee", "ann@example.com", "+61", "0412345678", false);
        assertEquals("Please Accept the Terms And Condition", ShadowToast.getTextOfLatestToast());
        // Nothing was sent: no progress dialog, the button stays on, no screen opened.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(a.findViewById(R.id.register).isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aServerRefusalShowsTheMessageAndClearsTheSavedProfile() throws Exception {
        String mobile = Jobs.newMobile();
        // A profile under uid 5 is saved first, so the test can show that the refusal wipes it.
        Jobs.signIn("5", "Ann Lee", mobile);
        Locale.setDefault(new Locale("en", "AU"));
        RegistrationActivity a = form();
        // The refusing server must take the same port the app reads from R.string.url.
        int port = Uri.parse(a.getString(R.string.url)).getPort();
        // The real API server is stopped first to free that port.
        ApiServer.start(port).stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Every path gets the same 200 reply with error_no 1; the request body is read in full
        // before the reply is written.
        refusing.createContext("/", exchange -> {
            byte[] reply = "{\"error_no\":\"1\",\"message\":\"Name and mobile are required\"}".getBytes();
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusing.start();
        // The finally block stops the refusing server and restarts the real one even when the wait
        // throws, so later tests find the API server running.
        try {
            register(a, "Ann Lee", "ann@example.com", "+61", "0" + mobile.substring(3), true);
            // The register button turns on again once the refusal has been handled.
            Jobs.waitFor(() -> a.findViewById(R.id.register).isEnabled());
        } finally {
            refusing.stop(0);
            Jobs.startServer();
        }
        assertEquals(a.getString(R.string.error_failed_to_register), ShadowToast.getTextOfLatestToast());
        AppDelegate app = (AppDelegate) a.getApplication();
        app.getFromMemory();
        // After an error_no reply the name is empty, the registered flag is 0 and uid is null, and
        // no screen is started.
        assertEquals("", app.name);
        assertEquals(0, app.isRegistered);
        assertNull(app.uid);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theTermsTextOpensTheTermsDialogWhoseBackClosesIt() {
        RegistrationActivity a = form();
        a.findViewById(R.id.tvTerms).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Clicking tvTerms must show a TermsDialog whose InfoView holds the terms string.
        assertTrue(terms instanceof TermsDialog && terms.isShowing());
        TextView info = terms.findViewById(R.id.InfoView);
        assertEquals(a.getString(R.string.terms), info.getText().toString());
        // The info layout's font, loaded from assets (a missing file would have thrown).
        assertNotEquals(Typeface.DEFAULT, info.getTypeface());
        // The dialog's own back view dismisses it.
        terms.findViewById(R.id.back).performClick();
        assertFalse(terms.isShowing());
    }
}
