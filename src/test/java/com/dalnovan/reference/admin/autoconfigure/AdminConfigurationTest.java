/*
 * Checks what the admin context is made of: runtime properties that reach the admin's environment
 * only, a blJmxNamingBean that exists only when jmx.app.name is set, and controller classes that
 * admin.servlet.registration.additional.classes adds to the admin servlet. Each test starts a full
 * admin on free ports through AdminTest.start and closes it with try-with-resources.
 */
package com.dalnovan.reference.admin.autoconfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.dalnovan.reference.admin.autoconfigure.AdminTest.Browser;

public class AdminConfigurationTest {

    /**
     * An empty configuration, started in the same JVM as a non-web application, shows that the
     * admin's properties don't leak into other contexts.
     */
    @Configuration
    public static class OtherApplication {
    }

    @Test
    public void runtimePropertiesAreLoadedForTheAdminOnly() throws Exception {
        try (ConfigurableApplicationContext admin = AdminTest.start(new Class<?>[0], new String[0]);
                ConfigurableApplicationContext other = new SpringApplicationBuilder(OtherApplication.class).web(false).run()) {
            assertEquals("admin", admin.getEnvironment().getProperty("server.ssl.key-alias"));
            assertNull(other.getEnvironment().getProperty("server.ssl.key-alias"));
            // No jmx.app.name was given here, so the admin defines no blJmxNamingBean at all.
            assertFalse(admin.containsBean("blJmxNamingBean"));
        }
    }

    @Controller
    public static class ExtraController {

        @RequestMapping("/extra.css")
        @ResponseBody
        public String extra() {
            return "extra";
        }

    }

    @Test
    public void additionalClassesJoinTheAdminServlet() throws Exception {
        try (ConfigurableApplicationContext context = AdminTest.start(new Class<?>[0], new String[0],
                "--admin.servlet.registration.additional.classes=" + ExtraController.class.getName())) {
            // Fetched without logging in; the body can only come from ExtraController, so the
            // class named in the property was registered with the admin servlet.
            assertEquals("extra", new Browser(context).send("/extra.css", null).body);
        }
    }

    @Test
    public void unknownAdditionalClassStopsTheStart() throws Exception {
        try {
            // close runs only if the start wrongly succeeds; the failure arrives wrapped, so the
            // test searches the whole cause chain for ClassNotFoundException instead of checking
            // the top exception's type.
            AdminTest.start(new Class<?>[0], new String[0], "--admin.servlet.registration.additional.classes=com.example.Missing").close();
            // AssertionError is an Error, not a RuntimeException, so the catch below never
            // swallows it.
            throw new AssertionError("the start should fail");
        } catch (RuntimeException e) {
            assertTrue(ExceptionUtils.indexOfThrowable(e, ClassNotFoundException.class) >= 0);
        }
    }

    @Test
    public void jmxNamingBeanIsTheJmxAppName() throws Exception {
        try (ConfigurableApplicationContext context = AdminTest.start(new Class<?>[0], new String[] { "jmx.app.name=shop" })) {
            assertEquals("shop", context.getBean("blJmxNamingBean"));
        }
    }

}
