// Stand-in for the outside framework's admin login success handler, which can't be had.
package org.dalnovan.openadmin.security;

import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

public class BroadleafAdminAuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {
}
