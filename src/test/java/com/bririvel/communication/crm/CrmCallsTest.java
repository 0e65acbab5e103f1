/*
 * Runs LoginCalls and CrmUserCalls end to end against a CrmStandInServer. Before each test the
 * server is started and its base URL is put into the ApiUrl.BASE_URL_PROPERTY system property;
 * after the test the server is stopped and the property is cleared. call() passes an Outcome in as
 * the ValueProvider and waits through AppHost until one of its callbacks marks it done. Values a
 * user would get from a mail or a captcha image are read from the server's log with lastLogged.
 * One test walks the successful path, and the other checks that each failure arrives as its own
 * exception type.
 */
package com.bririvel.communication.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bririvel.communication.common.ApiUrl;
import com.bririvel.communication.common.SessionManager;
import com.bririvel.communication.common.ValueProvider;
import com.bririvel.communication.common.data.Response;
import com.bririvel.communication.common.exception.ApiGoneException;
import com.bririvel.communication.common.exception.BadRequestException;
import com.bririvel.communication.common.exception.ConflictException;
import com.bririvel.communication.common.exception.ConnectionException;
import com.bririvel.communication.common.exception.NotFoundException;
import com.bririvel.communication.common.exception.UnauthorizedException;
import com.bririvel.communication.crm.crmuser.CrmUserCalls;
import com.bririvel.communication.crm.crmuser.data.request.RegisterUser;
import com.bririvel.communication.crm.crmuser.data.response.Captcha;
import com.bririvel.communication.crm.login.LoginCalls;
import com.bririvel.communication.crm.login.data.response.LoginResult;
import com.bririvel.crmstub.CrmStandInServer;
import com.bririvel.elements.android.app.gtag2.AppHost;

import org.junit.Rule;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * LoginCalls and CrmUserCalls against the CRM stand-in. The helpers are public for the login
 * screen's test, which registers its user the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmCallsTest {

    @Rule
    public final AppHost host = new AppHost();
    /**
     * JUnit creates a new instance for each test method, so each test gets its own server object
     * and its own log.
     */
    private final CrmStandInServer server = new CrmStandInServer(0);

    @Before
    public void startServer() throws IOException {
        server.start();
        // Clearing this in stopServer keeps a later test from seeing the URL of a stopped server.
        System.setProperty(ApiUrl.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiUrl.BASE_URL_PROPERTY);
    }

    @Test
    public void newUserRegistersConfirmsLogsInAndResetsThePassword() {
        final Context context = host.app();
        // The explicit type argument is needed: an implicitly typed lambda gives no hint for T, so
        // cb would otherwise be a ValueProvider<Object>, which getCaptcha does not take.
        final Captcha captcha = CrmCallsTest.<Captcha>call(host, cb -> new CrmUserCalls(context).getCaptcha(cb)).value();
        final byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // The image's first four bytes must equal png; copyOf pads a shorter image with zeros, so
        // that case fails too.
        assertArrayEquals(png, Arrays.copyOf(captcha.getImage(), 4));

        registerConfirmedUser(host, server, "ann@example.org", "secret1");
        final LoginResult login = logIn("ann@example.org", "secret1").value();
        // The login stores the returned reefssid as the session's reef id, which the next line
        // checks.
        assertNotNull(login.getReefssid());
        assertEquals(login.getReefssid(), SessionManager.getInstance(context).getReefId(context));

        assertEquals(StatusCode.ok, CrmCallsTest.<Response>call(host, cb -> new CrmUserCalls(context).forgotPassword("ann@example.org", cb))
                .value().getStatus());
        // The new password is taken from the last mail logged for ann, so this login only passes
        // with the password that forgotPassword produced.
        assertNotNull(logIn("ann@example.org", lastLogged(server, "mail to ann@example.org: new password: ")).value());
    }

    @Test
    public void eachCallAnswersAFailureWithItsType() {
        final Context context = host.app();
        // bob is registered first so that registering the same address again below answers with a
        // conflict.
        registerConfirmedUser(host, server, "bob@example.org", "secret2");

        // An empty email is refused, and the BadRequestException carries the server's own Response
        // with its status and message.
        final BadRequestException badRequest = (BadRequestException) register(host, server, "", "secret3").failure;
        assertEquals(StatusCode.error, badRequest.getResponse().getStatus());
        assertEquals("missing field: email", badRequest.getResponse().getMessage());
        assertEquals(ConflictException.class, register(host, server, "bob@example.org", "secret3").failure.getClass());

        assertEquals(NotFoundException.class, confirm(host, "no-such-code").failure.getClass());
        // registerConfirmedUser has already used this code, so confirming with it again gives
        // ApiGoneException and not NotFoundException.
        final String usedCode = lastLogged(server, "mail to bob@example.org: activation code: ");
        assertEquals(ApiGoneException.class, confirm(host, usedCode).failure.getClass());
        assertEquals(NotFoundException.class,
                CrmCallsTest.<Response>call(host, cb -> new CrmUserCalls(context).forgotPassword("nobody@example.org", cb)).failure.getClass());

        final Outcome<LoginResult> refused = logIn("bob@example.org", "wrong");
        // A wrong password arrives through onAuthorizationFailure, not onFailure.
        assertNotNull(refused.unauthorized);
        // A refused login leaves no session behind.
        assertNull(SessionManager.getInstance(context).getReefId(context));

        // Once the server is stopped every call fails to connect; the next two calls show that
        // both login and captcha calls map this to ConnectionException.
        server.stop();
        assertEquals(ConnectionException.class, logIn("bob@example.org", "secret2").failure.getClass());
        assertEquals(ConnectionException.class,
                CrmCallsTest.<Captcha>call(host, cb -> new CrmUserCalls(context).getCaptcha(cb)).failure.getClass());
    }

    private Outcome<LoginResult> logIn(String email, String password) {
        return call(host, cb -> new LoginCalls(host.app()).loginUserToCrm(email, password, cb));
    }

    /**
     * Registers through CrmUserCalls with a new captcha answered from the stand-in's log.
     */
    public static Outcome<Response> register(AppHost host, CrmStandInServer server, String email, String password) {
        final CrmUserCalls calls = new CrmUserCalls(host.app());
        // Each registration asks for a new captcha, and its answer is read from the log line
        // written for that challenge id.
        final String challenge = CrmCallsTest.<Captcha>call(host, calls::getCaptcha).value().getCaptchaId();
        // Everything except email and password is fixed, so all registered users share these
        // details.
        final RegisterUser user = new RegisterUser(JsonSalutation.Ms, "Ann", "Lee", email, password, "en", true,
                JsonGender.female, challenge, lastLogged(server, "captcha " + challenge + " answer: "), "DE", false,
                "app");
        return call(host, cb -> calls.registerUser(cb, user));
    }

    public static Outcome<Response> confirm(AppHost host, String activationCode) {
        return call(host, cb -> new CrmUserCalls(host.app()).confirmUserRegistration(activationCode, cb));
    }

    /**
     * Registers a user and confirms it with the activation code of its mail.
     */
    public static void registerConfirmedUser(AppHost host, CrmStandInServer server, String email, String password) {
        assertEquals(StatusCode.ok, register(host, server, email, password).value().getStatus());
        final String code = lastLogged(server, "mail to " + email + ": activation code: ");
        assertEquals(StatusCode.ok, confirm(host, code).value().getStatus());
    }

    /**
     * The rest of the stand-in's last log line that starts with the prefix.
     */
    public static String lastLogged(CrmStandInServer server, String prefix) {
        // Searching from the end returns the newest matching line, so a second mail to the same
        // address wins over the first.
        final List<String> log = server.getLog();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith(prefix)) {
                return log.get(i).substring(prefix.length());
            }
        }
        // An AssertionError fails the test and names the prefix that was never logged.
        throw new AssertionError("not logged: " + prefix);
    }

    /**
     * Makes the call and waits for its answer, which Retrofit hands over on the main looper.
     */
    public static <T> Outcome<T> call(AppHost host, Consumer<ValueProvider<T>> call) {
        final Outcome<T> outcome = new Outcome<>();
        // The call only starts the request; the answer comes later, on the main looper.
        call.accept(outcome);
        host.await(() -> outcome.done, 5000);
        return outcome;
    }

    /**
     * The answer of one call: the value, the authorization failure or the failure.
     */
    public static final class Outcome<T> implements ValueProvider<T> {
        /**
         * Each callback sets done only after storing its result, and the fields are public so
         * tests can read failure or unauthorized directly.
         */
        public boolean done;
        public T value;
        public UnauthorizedException unauthorized;
        public Exception failure;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onAuthorizationFailure(UnauthorizedException e) {
            unauthorized = e;
            done = true;
        }

        @Override
        public void onFailure(Exception e) {
            failure = e;
            done = true;
        }

        /**
         * The value of a call that succeeded.
         */
        public T value() {
            // A failed call is rethrown with its exception as the cause; assertTrue(done) catches
            // a call that never answered, whose value would still be null.
            if (failure != null || unauthorized != null) {
                throw new AssertionError("call failed", failure != null ? failure : unauthorized);
            }
            assertTrue(done);
            return value;
        }
    }
}
