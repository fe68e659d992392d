// Stand-in for the outside framework's admin login failure handler, which can't be had.
package org.dalnovan.openadmin.security;

import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

public class BroadleafAdminAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler {

    public BroadleafAdminAuthenticationFailureHandler(String defaultFailureUrl) {
        super(defaultFailureUrl);
    }

}
