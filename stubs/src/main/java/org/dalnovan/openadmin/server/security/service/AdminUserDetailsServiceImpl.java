// Stand-in for the outside framework's admin user store, which can't be had: the users and their
// BCrypt-encoded passwords are read from admin-users.properties on the classpath.
package org.dalnovan.openadmin.server.security.service;

import java.io.IOException;
import java.util.Properties;

import org.dalnovan.common.exception.ExceptionHelper;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;

public class AdminUserDetailsServiceImpl extends InMemoryUserDetailsManager {

    public AdminUserDetailsServiceImpl() {
        super(loadUsers());
    }

    private static Properties loadUsers() {
        try {
            return PropertiesLoaderUtils.loadAllProperties("admin-users.properties");
        } catch (IOException e) {
            throw ExceptionHelper.refineException(e);
        }
    }

}
