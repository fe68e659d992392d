/*
 * Drives the admin's security end to end: form login with CSRF tokens, the failure and logout
 * redirects, permission checks on URLs and on @Secured methods, and the redirect from HTTPS to
 * HTTP. Most tests pass enforce.secure=false so that Browser can talk plain HTTP. The
 * SecurityContextHolder is cleared after each test, because the method-security test sets an
 * authentication on the test thread.
 */
package com.dalnovan.reference.admin.autoconfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

import com.dalnovan.reference.admin.autoconfigure.AdminTest.Browser;

public class AdminSecurityTest {

    private static final String[] PLAIN_HTTP = { "enforce.secure=false" };

    @After
    public void clearAuthentication() {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void logInPageAccessAndLogOut() throws Exception {
        try (ConfigurableApplicationContext context = AdminTest.start(new Class<?>[0], PLAIN_HTTP)) {
            // No redirect is followed, yet the body holds j_username, so the anonymous request for
            // /orders is answered in place with the login form.
            Browser browser = new Browser(context).send("/orders", null);
            assertTrue(browser.body.contains("j_username"));
            // The test relies on the failed post leaving this token valid, so the same value
            // serves both login attempts.
            String csrf = browser.csrf();
            browser.send("/login_admin_post", "j_username=admin&j_password=wrong&_csrf=" + csrf);
            assertTrue(browser.location.endsWith("/login?login_error=true"));
            browser.send("/login_admin_post", "j_username=admin&j_password=admin&_csrf=" + csrf);
            // A successful login sends the browser back to /orders, the page it asked for first.
            assertTrue(browser.location.endsWith("/orders"));
            assertTrue(browser.send("/login?login_error=true", null).body.contains("Wrong username or password"));
            // A logged-in admin gets 403 here, while an anonymous visitor gets 404 below.
            assertEquals(403, browser.send("/forgotPassword", null).status);
            // Login replaces the CSRF token, so the logout post uses a fresh one read from the
            // /loginSuccess page.
            browser.send("/adminLogout.htm", "_csrf=" + browser.send("/loginSuccess", null).csrf());
            assertTrue(browser.location.endsWith("/login"));
            // After logout the session is no longer authenticated, so /loginSuccess shows the
            // login form again.
            assertTrue(browser.send("/loginSuccess", null).body.contains("j_username"));

            Browser limited = new Browser(context).send("/orders", null);
            // The user limited logs in with its own session and token but lacks the permission
            // that /orders needs.
            limited.send("/login_admin_post", "j_username=limited&j_password=limited&_csrf=" + limited.csrf());
            assertEquals(403, limited.send("/orders", null).status);
            // Anonymous visitors reach these paths, which have no handler, so both requests give
            // 404 rather than a login form or 403.
            assertEquals(404, new Browser(context).send("/forgotPassword", null).status);
            assertEquals(404, new Browser(context).send("/any/x.css", null).status);
        }
    }

    @Test
    public void httpsIsRedirectedToHttpWhenSecureIsNotEnforced() throws Exception {
        try (ConfigurableApplicationContext context = AdminTest.start(new Class<?>[0], PLAIN_HTTP)) {
            // Trusting the admin's own keystore lets the HTTPS handshake accept its certificate.
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(getClass().getResourceAsStream("/admin/ref/runtime-properties/admin-keystore.p12"), "changeit".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            HttpURLConnection connection = AdminTest.open("https://localhost:" + context.getEnvironment().getProperty("server.port") + "/orders");
            ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
            // open turns redirects off, so the 302 itself is seen and not the page it points to.
            assertEquals(302, connection.getResponseCode());
            // The redirect keeps the path and goes to the plain HTTP port, which is the port
            // Browser.base uses.
            assertEquals(new Browser(context).base + "/orders", connection.getHeaderField("Location"));
        }
    }

    public static class Orders {

        @Secured("PERMISSION_OTHER_DEFAULT")
        public String list() {
            return "orders";
        }

    }

    @Test
    public void securedMethodRunsOnlyWithItsPermission() throws Exception {
        try (ConfigurableApplicationContext context = AdminTest.start(new Class<?>[] { Orders.class }, PLAIN_HTTP)) {
            Orders orders = context.getBean(Orders.class);
            // ROLE_ADMIN alone is not enough; the call needs the PERMISSION_OTHER_DEFAULT
            // authority itself.
            SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("limited", null,
                    AuthorityUtils.createAuthorityList("ROLE_ADMIN")));
            try {
                orders.list();
                // An AssertionError is not an AccessDeniedException, so it escapes the empty catch
                // and fails the test.
                throw new AssertionError("refused without PERMISSION_OTHER_DEFAULT");
            } catch (AccessDeniedException expected) {
            }
            SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", null,
                    AuthorityUtils.createAuthorityList("PERMISSION_OTHER_DEFAULT")));
            assertEquals("orders", orders.list());
        }
    }

}
