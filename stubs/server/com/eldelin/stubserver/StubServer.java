// Stand-in for the app's REST/OAuth2 server, which can't be had here. Written from the app's calls:
// it keeps accounts, tokens, levels and registered products in memory, seeded from accounts.json,
// and answers https://api.service.example/app/service/v1/... on 127.0.0.1:443 with the error codes
// the app maps. Runs and tests reach it through the hosts file and trust store in surefire's argLine.
package com.eldelin.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String BASE = "/app/service/v1/";
    private static HttpsServer server;

    private static JsonObject seed;
    private static Map<String, JsonObject> accounts;     // by lower-case email
    private static Map<String, Token> tokens;            // by access or refresh token
    private static Set<String> registeredSerials;
    private static int nextId;

    private static final class Token {
        final String access = UUID.randomUUID().toString();
        final String refresh = UUID.randomUUID().toString();
        final Integer accountId;
        long issued = System.currentTimeMillis();
        final long expires;

        Token(Integer accountId, long seconds) {
            this.accountId = accountId;
            this.expires = issued + seconds * 1000L;
        }
    }

    /** Starts the server once for this JVM, with the data of the seed file. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        reset();
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        final char[] pass = "stubpass".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-key.p12"))) {
            keyStore.load(in, pass);
        }
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, pass);
        // Under Robolectric, Conscrypt stands first among the providers; the server's engine is the JDK's.
        final Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            final SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        server.createContext(BASE, StubServer::handle);
        server.start();
    }

    /** Puts every account, token, level and product back as the seed file has them. */
    public static synchronized void reset() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("stub.data", "stubs/server/accounts.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        accounts = new HashMap<>();
        tokens = new HashMap<>();
        registeredSerials = new HashSet<>();
        nextId = 1;
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            final JsonObject account = e.getAsJsonObject().deepCopy();
            account.addProperty("pwd", hash(account.get("password").getAsString()));
            account.addProperty("pwdChanged", 0L);
            accounts.put(account.get("email").getAsString().toLowerCase(), account);
            nextId = Math.max(nextId, account.get("id").getAsInt() + 1);
        }
    }

    /** Changes an account's password as the server's own site would; older tokens then answer 455. */
    public static synchronized void changePassword(String email, String password) {
        final JsonObject account = accounts.get(email.toLowerCase());
        account.addProperty("password", password);
        account.addProperty("pwd", hash(password));
        account.addProperty("pwdChanged", System.currentTimeMillis() + 1);
    }

    /** Sets an account's points, as products registered elsewhere would. */
    public static synchronized void setPoints(String email, int points) {
        accounts.get(email.toLowerCase()).addProperty("points", points);
    }

    /** Sets an account's state: active, disabled or deleted. */
    public static synchronized void setState(String email, String state) {
        accounts.get(email.toLowerCase()).addProperty("state", state);
    }

    private static final class Answer extends Exception {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Answer unauthorized(String code) {
        final JsonObject body = new JsonObject();
        body.addProperty("error", code);
        return new Answer(401, body);
    }

    private static Answer failure(int errorCode) {
        final JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("errorcode", errorCode);
        return new Answer(200, body);
    }

    private static Answer success(JsonObject data) {
        final JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("errorcode", 0);
        if (data != null) {
            body.add("data", data);
        }
        return new Answer(200, body);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            synchronized (StubServer.class) {
                answer = route(exchange.getRequestURI().getPath().substring(BASE.length()), exchange);
            }
        } catch (Answer a) {
            answer = a;
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Answer(500, new JsonObject());
        }
        final byte[] bytes = new Gson().toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Answer route(String path, HttpExchange exchange) throws IOException, Answer {
        final Map<String, String> form = form(exchange);
        switch (path) {
            case "oauth/token":
                return token(form);
            case "oauth/onlyregister":
                bearer(exchange, false);
                return register(form);
            case "password":
                bearer(exchange, false);
                return forgotPassword(form);
            case "details":
                return success(details(account(bearer(exchange, true))));
            case "score":
                return success(score(account(bearer(exchange, true))));
            case "levels":
                bearer(exchange, false);
                final JsonObject levels = new JsonObject();
                levels.add("levels", seed.getAsJsonArray("levels"));
                return success(levels);
            case "product":
                return product(account(bearer(exchange, true)), form);
            case "update":
                return update(bearer(exchange, true), form);
            default:
                return new Answer(404, new JsonObject());
        }
    }

    private static Answer token(Map<String, String> form) throws Answer {
        final JsonObject client = seed.getAsJsonObject("client");
        if (!client.get("id").getAsString().equals(form.get("client_id"))
                || !client.get("secret").getAsString().equals(form.get("client_secret"))) {
            throw unauthorized("invalid_client");
        }
        final Token token;
        switch (String.valueOf(form.get("grant_type"))) {
            case "password": {
                final JsonObject account = accounts.get(String.valueOf(form.get("username")).toLowerCase());
                checkState(account);
                if (!account.get("password").getAsString().equals(form.get("password"))) {
                    throw unauthorized("450");
                }
                token = issue(account.get("id").getAsInt());
                break;
            }
            case "client_credentials":
                token = issue(null);
                break;
            case "refresh_token": {
                final Token old = tokens.get("r:" + form.get("refresh_token"));
                if (old == null) {
                    throw unauthorized("invalid_grant");
                }
                if (old.accountId != null) {
                    checkAccount(old);
                }
                tokens.remove("a:" + old.access);
                token = issue(old.accountId);
                token.issued = old.issued;
                // Not rotated: the client keeps the refresh token it sent, which now leads here.
                tokens.put("r:" + form.get("refresh_token"), token);
                break;
            }
            default:
                throw unauthorized("unsupported_grant_type");
        }
        final JsonObject body = new JsonObject();
        body.addProperty("access_token", token.access);
        if ("password".equals(form.get("grant_type"))) {
            // Only a password grant issues a refresh token; a refresh reply and a client grant have none.
            body.addProperty("refresh_token", token.refresh);
        }
        body.addProperty("token_type", "bearer");
        body.addProperty("expires_in", (token.expires - System.currentTimeMillis()) / 1000L);
        return new Answer(200, body);
    }

    private static Token issue(Integer accountId) {
        final Token token = new Token(accountId, seed.get("tokenSeconds").getAsLong());
        tokens.put("a:" + token.access, token);
        tokens.put("r:" + token.refresh, token);
        return token;
    }

    /** The request's bearer token, which must be alive and, when asked, belong to an account. */
    private static Token bearer(HttpExchange exchange, boolean needsAccount) throws Answer {
        final String header = exchange.getRequestHeaders().getFirst("Authorization");
        final Token token = header == null ? null : tokens.get("a:" + header.replaceFirst("^Bearer ", ""));
        if (token == null || token.expires < System.currentTimeMillis() || (needsAccount && token.accountId == null)) {
            throw unauthorized("invalid_token");
        }
        if (token.accountId != null) {
            checkAccount(token);
        }
        return token;
    }

    private static void checkAccount(Token token) throws Answer {
        final JsonObject account = byId(token.accountId);
        checkState(account);
        if (account.get("pwdChanged").getAsLong() > token.issued) {
            throw unauthorized("455");
        }
    }

    private static void checkState(JsonObject account) throws Answer {
        if (account == null) {
            throw unauthorized("470");
        }
        switch (account.get("state").getAsString()) {
            case "deleted":
                throw unauthorized("480");
            case "disabled":
                throw unauthorized("490");
            default:
        }
    }

    private static JsonObject byId(int id) {
        for (JsonObject account : accounts.values()) {
            if (account.get("id").getAsInt() == id) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject account(Token token) {
        return byId(token.accountId);
    }

    private static JsonObject details(JsonObject account) {
        final JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "email", "name", "surname", "businessname", "vat", "city", "province", "phone", "pwd"}) {
            if (account.has(key)) {
                data.add(key, account.get(key));
            }
        }
        return data;
    }

    private static JsonObject score(JsonObject account) {
        final JsonObject data = new JsonObject();
        data.add("points", account.get("points"));
        data.add("productnumber", account.get("products"));
        return data;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean isEmail(String email) {
        return email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    }

    /** Checks the account fields of a register or update form: 460 missing, 462 email format, 461 email in use. */
    private static void checkFields(Map<String, String> form, JsonObject self, String... required) throws Answer {
        for (String key : required) {
            if (isBlank(form.get(key))) {
                throw failure(460);
            }
        }
        if (!isEmail(form.get("email"))) {
            throw failure(462);
        }
        final JsonObject owner = accounts.get(form.get("email").toLowerCase());
        if (owner != null && owner != self) {
            throw failure(461);
        }
    }

    private static void copyFields(Map<String, String> form, JsonObject account) {
        account.addProperty("email", form.get("email"));
        for (String[] pair : new String[][]{{"name", "name"}, {"surname", "surname"}, {"business", "businessname"},
                {"vat", "vat"}, {"city", "city"}, {"province", "province"}, {"phone", "phone"}}) {
            if (form.get(pair[0]) != null) {
                account.addProperty(pair[1], form.get(pair[0]));
            } else {
                account.remove(pair[1]);
            }
        }
    }

    private static Answer register(Map<String, String> form) throws Answer {
        checkFields(form, null, "email", "password", "name", "surname");
        final JsonObject account = new JsonObject();
        account.addProperty("id", nextId++);
        copyFields(form, account);
        account.addProperty("password", form.get("password"));
        account.addProperty("pwd", hash(form.get("password")));
        account.addProperty("pwdChanged", 0L);
        account.addProperty("state", "active");
        account.addProperty("points", 0);
        account.addProperty("products", 0);
        accounts.put(form.get("email").toLowerCase(), account);
        return success(null);
    }

    /** 460 no email, 461 malformed email, 462 no account with it. */
    private static Answer forgotPassword(Map<String, String> form) throws Answer {
        final String email = form.get("email");
        if (isBlank(email)) {
            throw failure(460);
        }
        if (!isEmail(email.trim())) {
            throw failure(461);
        }
        if (!accounts.containsKey(email.trim().toLowerCase())) {
            throw failure(462);
        }
        return success(null);
    }

    private static Answer update(Token token, Map<String, String> form) throws Answer {
        final JsonObject account = account(token);
        checkFields(form, account, "email", "name", "surname");
        accounts.remove(account.get("email").getAsString().toLowerCase());
        copyFields(form, account);
        accounts.put(form.get("email").toLowerCase(), account);
        final String password = form.get("password");
        if (password != null && !password.isEmpty()) {
            changePassword(form.get("email"), password);
            // The session that changed the password stays valid; every other one answers 455.
            token.issued = account.get("pwdChanged").getAsLong();
        }
        return success(null);
    }

    /** 463 serial already registered, 464 not a product code, 465 a code the catalogue rejects. */
    private static Answer product(JsonObject account, Map<String, String> form) throws Answer {
        if (!account.get("email").getAsString().equalsIgnoreCase(String.valueOf(form.get("email")))
                || !account.get("pwd").getAsString().equals(form.get("pwd"))) {
            throw unauthorized("455");
        }
        final String serial = form.get("serial");
        int points;
        try {
            new SimpleDateFormat("dd/MM/yyyy").parse(String.valueOf(form.get("date")));
            points = Integer.parseInt(String.valueOf(form.get("points")));
        } catch (ParseException | NumberFormatException e) {
            throw failure(464);
        }
        if (isBlank(serial) || isBlank(form.get("model")) || isBlank(form.get("signature"))) {
            throw failure(464);
        }
        JsonObject known = null;
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("serial").getAsString().equals(serial)) {
                known = e.getAsJsonObject();
            }
        }
        if (known == null || !known.get("model").getAsString().equals(form.get("model"))
                || known.get("points").getAsInt() != points) {
            throw failure(465);
        }
        if (!registeredSerials.add(serial)) {
            throw failure(463);
        }
        account.addProperty("points", account.get("points").getAsInt() + points);
        account.addProperty("products", account.get("products").getAsInt() + 1);
        return success(score(account));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        final Map<String, String> form = new HashMap<>();
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String hash(String password) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
