/*
 * Launches the admin application as an IsolatedSpringApplication whose auto-configuration leaves
 * out the site setup, Thymeleaf, Velocity, the default dispatcher servlet, Web MVC and management
 * web security.
 */
package com.dalnovan.reference.admin.autoconfigure;

import com.dalnovan.reference.bootstrap.IsolatedSpringApplication;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;

@EnableAutoConfiguration(excludeName = {
        "com.dalnovan.reference.autoconfigure.SiteAutoConfiguration",
        "org.springframework.boot.autoconfigure.thymeleaf.ThymeleafAutoConfiguration",
        "org.springframework.boot.autoconfigure.velocity.VelocityAutoConfiguration",
        "org.springframework.boot.autoconfigure.web.DispatcherServletAutoConfiguration",
        "org.springframework.boot.autoconfigure.web.WebMvcAutoConfiguration",
        "org.springframework.boot.actuate.autoconfigure.ManagementWebSecurityAutoConfiguration"
})
public class Admin extends IsolatedSpringApplication {

    public Admin() {
        super();
    }

    public Admin(Class<?>[] additionalSources, String[] properties, String[] args) {
        // Admin.class is inserted at index 0, ahead of any caller-supplied sources; the
        // environment post-processor in this package acts only when Admin is among the
        // application's sources.
        super(ArrayUtils.add(additionalSources, 0, Admin.class), properties, args);
    }

    public static void main(String[] args) {
        new Admin(new Class<?>[0], new String[0], args).run();
    }

}
