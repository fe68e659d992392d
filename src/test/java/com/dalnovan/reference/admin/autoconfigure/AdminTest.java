package com.dalnovan.reference.admin.autoconfigure;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class AdminTest {

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the admin as a caller does, with server.port and http.server.port given as args. */
    static ConfigurableApplicationContext start(Class<?>[] sources, String[] properties, String... args) throws IOException {
        String[] ports = { "--server.port=" + freePort(), "--http.server.port=" + freePort() };
        return new Admin(sources, properties, ArrayUtils.addAll(ports, args)).run();
    }

    static HttpURLConnection open(ConfigurableApplicationContext context, String path) throws IOException {
        URL url = new URL("http://localhost:" + context.getEnvironment().getProperty("http.server.port") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "text/html");
        return connection;
    }

    @Test
    public void plainHttpIsRedirectedToTheSamePathOnHttps() throws Exception {
        try (ConfigurableApplicationContext context = start(new Class<?>[0], new String[0])) {
            HttpURLConnection connection = open(context, "/catalog?page=2");
            assertEquals(302, connection.getResponseCode());
            assertEquals("https://localhost:" + context.getEnvironment().getProperty("server.port") + "/catalog?page=2",
                    connection.getHeaderField("Location"));
        }
    }

}
