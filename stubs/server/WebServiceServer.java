// Stands in for the app's web service (interfaces/WebServiceMethods, Retrofit 1, reached through
// api/ApiClient and api/FallbackApiClient), which can't be had here. JDK only; state is kept in memory.
// Start: java stubs/server/WebServiceServer.java <port> [code lifetime in seconds, default 900]
// (port 0 takes a free port; the first line printed names it). It listens on 127.0.0.1 only:
// primary base URL http://127.0.0.1:<port>/api, fallback base URL http://127.0.0.1:<port>/fallback/api.
// Mail it would send (codes, recovery confirmation), feedback and gold-user requests go to standard output.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WebServiceServer {
    static final String EMAIL_TAKEN = "Email is already taken by another user";

    static class User { String id, token, name, email, securityCode, answer; int verified; Question question; }
    static class Question { String id, question; User owner; }
    static class Code { String code, email; long expires; }
    /** An error answer: HTTP status and {"status":"failed","message":...}, the shape of appinfo/ApiErrorResponse. */
    static class Failed extends RuntimeException {
        final int status;
        Failed(int status, String message) { super(message); this.status = status; }
    }
    interface Routes { String answer(String method, String path, Map<String, String> query, Map<String, String> form) throws Exception; }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, Question> questions = new HashMap<>();
    static final Map<String, Code> codes = new HashMap<>(); // key: "recovery" or "uninstall" + user id
    static final Set<String> goldUsers = new HashSet<>();
    static final SecureRandom random = new SecureRandom();
    static long codeLifetimeMillis;

    public static void main(String[] args) throws IOException {
        codeLifetimeMillis = 1000 * (args.length > 1 ? Long.parseLong(args[1]) : 900);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/api/", ex -> handle(ex, "/api", WebServiceServer::primary));
        server.createContext("/fallback/api/", ex -> handle(ex, "/fallback/api", WebServiceServer::fallback));
        server.start(); // one dispatcher thread: requests are handled one at a time
        int port = server.getAddress().getPort();
        System.out.println("Listening on port " + port + ": primary http://127.0.0.1:" + port + "/api, fallback http://127.0.0.1:" + port + "/fallback/api");
    }

    static void handle(HttpExchange ex, String base, Routes routes) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().substring(base.length());
        int status = 200;
        String json;
        try {
            json = routes.answer(method, path, parse(ex.getRequestURI().getRawQuery()), parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            if (json == null) throw new Failed(404, "No such endpoint");
        } catch (Failed e) {
            status = e.status;
            json = "{\"status\":\"failed\",\"message\":" + str(e.getMessage()) + "}";
        } catch (Exception e) {
            status = 500;
            json = "{\"status\":\"failed\",\"message\":" + str(e.toString()) + "}";
        }
        System.out.println(method + " " + base + path + " -> " + status);
        byte[] bytes = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** Primary base: users, security questions, recovery and prevent-uninstall codes. */
    static String primary(String method, String path, Map<String, String> q, Map<String, String> f) throws Exception {
        String id = path.substring(path.lastIndexOf('/') + 1);
        switch (method + " " + path.replaceAll("^(/[^/]+)/[^/]+$", "$1/{id}")) {
            case "POST /user_rest": return createUser(q);
            case "PUT /user_rest/{id}": return updateUser(user(id, q), q);
            case "POST /secret_questions": return createQuestion(q);
            case "PUT /code/{id}": return sendCode("recovery", user(id, q), q.get("email"), q.get("lang_code"));
            case "POST /recoverycode": return checkCode("recovery", user(f.get("id"), q), f.get("email"), f.get("sequrity_code"));
            case "POST /prevent-uninstall": return sendCode("uninstall", user(q.get("id"), q), q.get("email"), q.get("lang_code"));
            case "POST /prevent-uninstall-check": return checkCode("uninstall", user(f.get("id"), q), f.get("email"), f.get("uninstall_code"));
            case "POST /recovery-success/{id}": return recoverySuccess(user(id, q), f.get("email"), q.get("lang_code"));
            default: return null;
        }
    }

    /** Fallback base: feedback and gold-user requests, all form fields, no token. */
    static String fallback(String method, String path, Map<String, String> q, Map<String, String> f) {
        boolean feedback = path.equals("/bearlock/feedback/");
        if (!method.equals("POST") || !feedback && !path.equals("/gold-user/")) return null;
        String email = f.get("email"), device = "device: " + f.get("device_manufacturer") + " " + f.get("device_model") + ", "
                + f.get("device_resolution") + " " + f.get("device_density") + ", " + f.get("device_language") + ", "
                + f.get("device_os") + " " + f.get("device_os_version") + ", app " + f.get("app_version_name");
        if (feedback) {
            if (blank(f.get("message"))) return serverResponse(false, "The message is empty");
            System.out.println("--- feedback from " + email + "\n" + f.get("message") + "\n" + device + "\n---");
            return serverResponse(true, "Thank you for your feedback");
        }
        if (blank(email) || !email.contains("@")) return serverResponse(false, "An e-mail address is needed to join");
        if (!goldUsers.add(email.toLowerCase())) return serverResponse(false, "This e-mail address has already joined");
        System.out.println("--- gold user joined: " + f.get("name") + " <" + email + ">\n" + device + "\n---");
        return serverResponse(true, "Welcome to the Gold Users Club");
    }

    /** b is the token of an existing user (then that user is returned, renamed); absent or unknown, a new user is made. */
    static String createUser(Map<String, String> q) throws Exception {
        String email = q.get("email");
        if (blank(email) || !sha1(email).equals(q.get("c"))) throw new Failed(400, "Bad request");
        User u = byToken(q.get("b")), owner = byEmail(email);
        if (owner != null && owner != u) throw new Failed(409, EMAIL_TAKEN);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(users.size() + 1);
            u.token = String.format("%032x", new BigInteger(128, random));
            users.put(u.id, u);
        }
        u.email = email;
        u.name = q.get("name");
        return json(u);
    }

    /** Sets each value given; the question must be one this user created. A new e-mail is no longer verified. */
    static String updateUser(User u, Map<String, String> q) {
        String email = q.get("email"), questionId = q.get("secret_question_id");
        User owner = email == null ? null : byEmail(email);
        if (owner != null && owner != u) throw new Failed(409, EMAIL_TAKEN);
        Question question = questionId == null ? u.question : questions.get(questionId);
        if (questionId != null && (question == null || question.owner != u)) throw new Failed(400, "Unknown secret question");
        if (email != null && !email.equalsIgnoreCase(u.email)) u.verified = 0;
        if (email != null) u.email = email;
        if (q.get("name") != null) u.name = q.get("name");
        if (q.get("sequrity_code") != null) u.securityCode = q.get("sequrity_code");
        if (q.get("secret_question_answer") != null) u.answer = q.get("secret_question_answer");
        u.question = question;
        return json(u);
    }

    static String createQuestion(Map<String, String> q) {
        User u = byToken(q.get("b"));
        if (u == null) throw new Failed(401, "Invalid token");
        if (blank(q.get("question"))) throw new Failed(400, "The question is empty");
        Question question = new Question();
        question.id = String.valueOf(questions.size() + 1);
        question.question = q.get("question");
        question.owner = u;
        questions.put(question.id, question);
        return json(question);
    }

    /** Makes a fresh six-digit code (replacing any earlier one of this kind) and mails it to the user's address. */
    static String sendCode(String kind, User u, String email, String lang) {
        if (email == null || !email.equalsIgnoreCase(u.email)) return "{\"status\":\"failed\",\"message\":\"Not the user's e-mail\"}";
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.email = email;
        c.expires = System.currentTimeMillis() + codeLifetimeMillis;
        codes.put(kind + u.id, c);
        mail(email, lang, kind.equals("recovery") ? "Your recovery code" : "Confirm your e-mail to prevent uninstall",
                "Your code is " + c.code + ". It is valid for " + codeLifetimeMillis / 1000 + " seconds.");
        return "{\"status\":\"success\"}";
    }

    /** verified: 1 right (the code is used up), 0 wrong or none sent to this address, -1 right but expired. */
    static String checkCode(String kind, User u, String email, String entered) {
        Code c = codes.get(kind + u.id);
        int verified = c == null || !c.code.equals(entered) || !c.email.equalsIgnoreCase(email) ? 0
                : System.currentTimeMillis() > c.expires ? -1 : 1;
        if (verified == 1) {
            codes.remove(kind + u.id);
            if (kind.equals("uninstall")) u.verified = 1;
        }
        return "{\"verified\":" + verified + "}";
    }

    static String recoverySuccess(User u, String email, String lang) {
        if (email == null || !email.equalsIgnoreCase(u.email)) return "{\"sent\":0}";
        mail(email, lang, "Your code was reset", "The lock code of your app was reset through e-mail recovery.");
        return "{\"sent\":1}";
    }

    /** The user with this id, if b is its token. */
    static User user(String id, Map<String, String> q) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Failed(404, "User not found");
        if (!u.token.equals(q.get("b"))) throw new Failed(401, "Invalid token");
        return u;
    }

    static User byToken(String token) {
        for (User u : users.values()) if (u.token.equals(token)) return u;
        return null;
    }

    static User byEmail(String email) {
        for (User u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    static void mail(String to, String lang, String subject, String body) {
        System.out.println("--- mail to " + to + " (language " + lang + "): " + subject + "\n" + body + "\n---");
    }

    static String json(User u) {
        return "{\"id\":" + str(u.id) + ",\"token\":" + str(u.token) + ",\"name\":" + str(u.name) + ",\"email\":" + str(u.email)
                + ",\"verified\":" + u.verified + ",\"sequrity_code\":" + str(u.securityCode)
                + ",\"secret_question_id\":" + str(u.question == null ? null : u.question.id)
                + ",\"secret_question_answer\":" + str(u.answer) + ",\"secret_questions\":" + (u.question == null ? "null" : json(u.question)) + "}";
    }

    static String json(Question q) {
        return "{\"id\":" + str(q.id) + ",\"question\":" + str(q.question) + "}";
    }

    static String serverResponse(boolean success, String message) {
        return "{\"success\":" + success + ",\"message\":" + str(message) + "}";
    }

    static String str(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return values;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String sha1(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(UTF_8)));
    }
}
