/*
 * Stand-in for the CRM server (the sign-in service the app's com.bririvel.communication client
 * talks to): a small HTTP server on the JDK alone that keeps its users in memory and answers the
 * calls of UserService and CaptchaService the way the client reads them. The mails it would send
 * and the answer of each captcha go to its log instead.
 */
package com.bririvel.crmstub;

import static java.net.HttpURLConnection.HTTP_BAD_METHOD;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_CONFLICT;
import static java.net.HttpURLConnection.HTTP_GONE;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Listens on 127.0.0.1. The paths are those of ApiUrl below the base address that the client's
 * setting {@code crm.url} gives ({@link #getBaseUrl()}):
 * <ul>
 * <li>{@code POST /captcha/receive}: a new challenge, {@code {"status":"ok","id":..,"image":<Base64 PNG>}}.</li>
 * <li>{@code POST /user/register} (form fields of UserService.registerUser): 400 for a missing
 * firstname, lastname, email or password, an e-mail without "@", terms not accepted, a salutation
 * or gender that is not one of the JSON values, or a wrong or unknown captcha (a challenge can be
 * answered once); 409 for an e-mail already registered; else the user is stored unconfirmed and
 * the activation mail is logged.</li>
 * <li>{@code GET /user/confirm?activation_code=}: 400 without a code, 404 for an unknown one, 410
 * for one already used; else the user is confirmed.</li>
 * <li>{@code POST /user/login} (email, password): a new {@code reefssid} for a confirmed user
 * with the right password, 401 otherwise.</li>
 * <li>{@code POST /user/password_forgot} (email): 400 without an e-mail, 404 for an unknown one;
 * else the user gets a new password, sent by the logged mail.</li>
 * <li>{@code GET /user/info}, {@code POST /user/update}: for the user whose session comes as the
 * cookie {@code reefssid}, 401 without a known one. Info answers the profile fields of register
 * (not password, captcha and from); update stores the field of the client's UserInfo,
 * is_legal_confirmed, when it is given, and leaves other fields as they are.</li>
 * </ul>
 * Every answer is JSON with "status" ("ok" or "error") and "message". Other paths answer 404,
 * other methods 405.
 * <p>
 * Log lines that tests read (see {@link #getLog()}):
 * <pre>
 * captcha &lt;id&gt; answer: &lt;answer&gt;
 * mail to &lt;email&gt;: activation code: &lt;code&gt;
 * mail to &lt;email&gt;: new password: &lt;password&gt;
 * </pre>
 * and one line per request, {@code <METHOD> <path> -> <status>}.
 */
public class CrmStandInServer {

    public static final int DEFAULT_PORT = 8642;

    public static final String USER_PATH = "/user";
    public static final String CAPTCHA_PATH = "/captcha";
    public static final String SESSION_COOKIE = "reefssid";

    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String CODE_LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * The fields that info answers; those of {@link #BOOLEAN_FIELDS} as JSON booleans.
     */
    private static final List<String> INFO_FIELDS = Arrays.asList("salutation", "firstname", "lastname",
            "email", "language", "is_legal_confirmed", "gender", "country", "newsletter_flag");
    private static final List<String> BOOLEAN_FIELDS = Arrays.asList("is_legal_confirmed", "newsletter_flag");

    private final int requestedPort;
    private final SecureRandom random = new SecureRandom();
    private final List<String> log = new ArrayList<>();

    // The users, sessions and challenges are guarded by usersLock, apart from the lock of start
    // and stop, which stop holds while it waits for a running handler.
    private final Object usersLock = new Object();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, String> emailByActivationCode = new HashMap<>();
    private final Map<String, String> emailBySession = new HashMap<>();
    private final Map<String, String> captchaAnswers = new HashMap<>();

    private HttpServer server;
    private int port;

    /**
     * @param port the port to listen on; 0 takes a free one, which {@link #getPort()} then tells.
     */
    public CrmStandInServer(int port) {
        this.requestedPort = port;
    }

    /**
     * Runs the stand-in until the process is ended: {@code CrmStandInServer [port]}, port
     * {@value #DEFAULT_PORT} when none is given.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        CrmStandInServer standIn = new CrmStandInServer(port);
        standIn.start();
        standIn.log("CRM stand-in listening at " + standIn.getBaseUrl() + " (client setting crm.url)");
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /**
     * Closes the port at once.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The port that start listens on; it stays readable after stop.
     */
    public synchronized int getPort() {
        return port;
    }

    /**
     * The value for the client's {@code crm.url} setting, e.g. "http://127.0.0.1:8642". After
     * stop it still names the closed port, an address where no server answers.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * A copy of every log line so far, oldest first.
     */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("[crm-stand-in] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String body = readBody(exchange.getRequestBody());
            answer = route(exchange, body);
        } catch (RuntimeException e) {
            answer = Answer.error(HTTP_INTERNAL_ERROR, "internal error: " + e);
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + answer.status);
        byte[] bytes = answer.toJson().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(HttpExchange exchange, String body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        boolean post = method.equals("POST");
        boolean get = method.equals("GET");
        Map<String, String> form = parseForm(body);

        synchronized (usersLock) {
            switch (path) {
                case CAPTCHA_PATH + "/receive":
                    return post ? receiveCaptcha() : notAllowed(method, path);
                case USER_PATH + "/register":
                    return post ? register(form) : notAllowed(method, path);
                case USER_PATH + "/login":
                    return post ? login(form) : notAllowed(method, path);
                case USER_PATH + "/password_forgot":
                    return post ? passwordForgot(form) : notAllowed(method, path);
                case USER_PATH + "/update":
                    return post ? update(sessionOf(exchange), form) : notAllowed(method, path);
                case USER_PATH + "/confirm":
                    return get ? confirm(parseForm(exchange.getRequestURI().getRawQuery())) : notAllowed(method, path);
                case USER_PATH + "/info":
                    return get ? info(sessionOf(exchange)) : notAllowed(method, path);
                default:
                    return Answer.error(HTTP_NOT_FOUND, "no such path: " + path);
            }
        }
    }

    private static Answer notAllowed(String method, String path) {
        return Answer.error(HTTP_BAD_METHOD, method + " not allowed on " + path);
    }

    private Answer receiveCaptcha() {
        String id = randomText(CODE_LETTERS, 16);
        String answer = randomText(CAPTCHA_LETTERS, 5);
        captchaAnswers.put(id, answer);
        log("captcha " + id + " answer: " + answer);
        return Answer.ok("captcha").with("id", id).with("image", Base64.getEncoder().encodeToString(drawCaptcha(answer)));
    }

    private Answer register(Map<String, String> form) {
        for (String field : new String[]{"firstname", "lastname", "email", "password"}) {
            if (isEmpty(form.get(field))) {
                return Answer.error(HTTP_BAD_REQUEST, "missing field: " + field);
            }
        }
        String email = form.get("email");
        if (!email.contains("@")) {
            return Answer.error(HTTP_BAD_REQUEST, "not an e-mail address: " + email);
        }
        if (!"true".equals(form.get("is_legal_confirmed"))) {
            return Answer.error(HTTP_BAD_REQUEST, "terms and conditions not accepted");
        }
        Answer invalid = checkChoices(form);
        if (invalid != null) {
            return invalid;
        }
        // A challenge is used up by the first answer, right or wrong.
        String expected = form.get("challenge_field") == null ? null : captchaAnswers.remove(form.get("challenge_field"));
        if (expected == null || !expected.equalsIgnoreCase(form.get("response_field"))) {
            return Answer.error(HTTP_BAD_REQUEST, "wrong captcha");
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (usersByEmail.containsKey(key)) {
            return Answer.error(HTTP_CONFLICT, "e-mail already registered: " + email);
        }
        User user = new User();
        user.fields.put("salutation", form.get("salutation"));
        user.fields.put("firstname", form.get("firstname"));
        user.fields.put("lastname", form.get("lastname"));
        user.fields.put("email", email);
        user.fields.put("language", form.get("language"));
        user.fields.put("is_legal_confirmed", "true");
        user.fields.put("gender", form.get("gender"));
        user.fields.put("country", form.get("country"));
        user.fields.put("newsletter_flag", String.valueOf("true".equals(form.get("newsletter_flag"))));
        user.fields.put("from", form.get("from"));
        user.password = form.get("password");
        user.activationCode = randomText(CODE_LETTERS, 24);
        usersByEmail.put(key, user);
        emailByActivationCode.put(user.activationCode, key);
        log("mail to " + email + ": activation code: " + user.activationCode);
        return Answer.ok("registered; activation mail sent to " + email);
    }

    private Answer confirm(Map<String, String> query) {
        String code = query.get("activation_code");
        if (isEmpty(code)) {
            return Answer.error(HTTP_BAD_REQUEST, "missing activation_code");
        }
        String key = emailByActivationCode.get(code);
        if (key == null) {
            return Answer.error(HTTP_NOT_FOUND, "unknown activation code");
        }
        User user = usersByEmail.get(key);
        if (user.confirmed) {
            return Answer.error(HTTP_GONE, "activation code already used");
        }
        user.confirmed = true;
        return Answer.ok("registration confirmed");
    }

    private Answer login(Map<String, String> form) {
        String email = form.get("email");
        User user = email == null ? null : usersByEmail.get(email.toLowerCase(Locale.ROOT));
        if (user == null || !user.confirmed || !user.password.equals(form.get("password"))) {
            return Answer.error(HTTP_UNAUTHORIZED, "login refused");
        }
        String session = randomText(CODE_LETTERS, 32);
        emailBySession.put(session, email.toLowerCase(Locale.ROOT));
        return Answer.ok("logged in").with("reefssid", session);
    }

    private Answer passwordForgot(Map<String, String> form) {
        String email = form.get("email");
        if (isEmpty(email)) {
            return Answer.error(HTTP_BAD_REQUEST, "missing field: email");
        }
        User user = usersByEmail.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            return Answer.error(HTTP_NOT_FOUND, "unknown e-mail: " + email);
        }
        user.password = randomText(CODE_LETTERS, 12);
        log("mail to " + user.fields.get("email") + ": new password: " + user.password);
        return Answer.ok("new password sent to " + email);
    }

    private Answer info(String session) {
        User user = userOfSession(session);
        if (user == null) {
            return Answer.error(HTTP_UNAUTHORIZED, "no valid session");
        }
        Answer answer = Answer.ok("user info");
        for (String field : INFO_FIELDS) {
            if (BOOLEAN_FIELDS.contains(field)) {
                answer.withLiteral(field, user.fields.get(field));
            } else {
                answer.with(field, user.fields.get(field));
            }
        }
        return answer;
    }

    private Answer update(String session, Map<String, String> form) {
        User user = userOfSession(session);
        if (user == null) {
            return Answer.error(HTTP_UNAUTHORIZED, "no valid session");
        }
        String legalConfirmed = form.get("is_legal_confirmed");
        if (legalConfirmed != null) {
            user.fields.put("is_legal_confirmed", String.valueOf("true".equals(legalConfirmed)));
        }
        return Answer.ok("user updated");
    }

    /**
     * Salutation and gender, when given, must be one of the values the client's JsonSalutation
     * and JsonGender send.
     */
    private static Answer checkChoices(Map<String, String> form) {
        String salutation = form.get("salutation");
        if (salutation != null && !salutation.equals("Mr") && !salutation.equals("Ms")) {
            return Answer.error(HTTP_BAD_REQUEST, "unknown salutation: " + salutation);
        }
        String gender = form.get("gender");
        if (gender != null && !gender.equals("male") && !gender.equals("female")) {
            return Answer.error(HTTP_BAD_REQUEST, "unknown gender: " + gender);
        }
        return null;
    }

    private User userOfSession(String session) {
        String key = session == null ? null : emailBySession.get(session);
        return key == null ? null : usersByEmail.get(key);
    }

    /**
     * The value of the session cookie, or null when the request has none.
     */
    private static String sessionOf(HttpExchange exchange) {
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders == null) {
            return null;
        }
        for (String header : cookieHeaders) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    /**
     * Draws the answer in black on a white 120x40 image and returns it as PNG.
     */
    private byte[] drawCaptcha(String answer) {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.GRAY);
        for (int i = 0; i < 4; i++) {
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        }
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(answer, 14, 29);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private String randomText(String letters, int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Parses "a=1&b=2" (a form body or a raw query); a later value of a name wins.
     */
    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(name), decode(value));
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One registered user. The profile fields are kept as sent.
     */
    private static class User {
        final Map<String, String> fields = new HashMap<>();
        String password;
        String activationCode;
        boolean confirmed;
    }

    /**
     * An HTTP status with a flat JSON object of "status", "message" and further members.
     */
    private static class Answer {
        final int status;
        final Map<String, String> members = new LinkedHashMap<>();

        private Answer(int status, String statusValue, String message) {
            this.status = status;
            members.put("status", quote(statusValue));
            members.put("message", quote(message));
        }

        static Answer ok(String message) {
            return new Answer(HTTP_OK, "ok", message);
        }

        static Answer error(int status, String message) {
            return new Answer(status, "error", message);
        }

        Answer with(String name, String value) {
            members.put(name, value == null ? "null" : quote(value));
            return this;
        }

        Answer withLiteral(String name, String literal) {
            members.put(name, literal);
            return this;
        }

        String toJson() {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, String> member : members.entrySet()) {
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append(quote(member.getKey())).append(':').append(member.getValue());
            }
            return json.append('}').toString();
        }

        private static String quote(String text) {
            StringBuilder quoted = new StringBuilder("\"");
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '"':
                        quoted.append("\\\"");
                        break;
                    case '\\':
                        quoted.append("\\\\");
                        break;
                    case '\n':
                        quoted.append("\\n");
                        break;
                    case '\r':
                        quoted.append("\\r");
                        break;
                    case '\t':
                        quoted.append("\\t");
                        break;
                    default:
                        if (c < 0x20) {
                            quoted.append(String.format("\\u%04x", (int) c));
                        } else {
                            quoted.append(c);
                        }
                        break;
                }
            }
            return quoted.append('"').toString();
        }
    }
}
