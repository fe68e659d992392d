/*
 * Helpers shared by the admin tests, plus one test of the HTTP-to-HTTPS redirect. start gives each
 * admin two fresh ports, and Browser and open talk to the running admin without following
 * redirects, so tests can assert on each 302 and its Location header.
 */
package com.dalnovan.reference.admin.autoconfigure;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.StreamUtils;

public class AdminTest {

    static int freePort() throws IOException {
        // Port 0 makes the OS pick a free port; the socket closes on return, leaving the port free
        // for the admin to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the admin as a caller does, with server.port and http.server.port given as args. */
    static ConfigurableApplicationContext start(Class<?>[] sources, String[] properties, String... args) throws IOException {
        // Two separate calls give the HTTPS port (server.port) and the plain HTTP port
        // (http.server.port); the caller's args are placed after these two.
        String[] ports = { "--server.port=" + freePort(), "--http.server.port=" + freePort() };
        return new Admin(sources, properties, ArrayUtils.addAll(ports, args)).run();
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Without this, HttpURLConnection would follow the 302 itself and the tests could not see
        // the status or Location.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "text/html");
        return connection;
    }

    /** Speaks plain HTTP to the admin as a browser does, keeping the session cookie, without following redirects. */
    static class Browser {

        final String base;

        String cookie;

        int status;

        String location;

        String body;

        Browser(ConfigurableApplicationContext context) {
            base = "http://localhost:" + context.getEnvironment().getProperty("http.server.port");
        }

        Browser send(String path, String form) throws IOException {
            HttpURLConnection connection = open(base + path);
            // Sends back the session cookie from an earlier response, so a series of calls acts as
            // one logged-in browser.
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                // Writing a body makes HttpURLConnection send a POST; with form null, the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            location = connection.getHeaderField("Location");
            String setCookie = connection.getHeaderField("Set-Cookie");
            // Keeps only name=value, so "JSESSIONID=abc; Path=/; HttpOnly" becomes
            // "JSESSIONID=abc". Only one Set-Cookie header is read, and a response without one
            // keeps the old cookie.
            cookie = setCookie == null ? cookie : setCookie.split(";")[0];
            // For 4xx and 5xx responses getInputStream throws, so the error stream is read
            // instead; that stream can be null, which gives an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : StreamUtils.copyToString(in, StandardCharsets.UTF_8);
            return this;
        }

        String csrf() {
            // (?s) lets .* cross line breaks, and the greedy leading .* captures the last hidden
            // _csrf input. When the body has no such input, the whole body is returned unchanged.
            return body.replaceAll("(?s).*name=\"_csrf\" value=\"([^\"]+)\".*", "$1");
        }

    }

    @Test
    public void plainHttpIsRedirectedToTheSamePathOnHttps() throws Exception {
        try (ConfigurableApplicationContext context = start(new Class<?>[0], new String[0])) {
            // No enforce.secure=false here, so the plain HTTP request is expected to be
            // redirected.
            Browser browser = new Browser(context).send("/catalog?page=2", null);
            assertEquals(302, browser.status);
            // The path and the query string survive the redirect unchanged; only the scheme and
            // the port change, to server.port.
            assertEquals("https://localhost:" + context.getEnvironment().getProperty("server.port") + "/catalog?page=2",
                    browser.location);
        }
    }

}
