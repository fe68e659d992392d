/*
 * Built on a Filter instance, DelegatingFilterProxy forwards each doFilter call straight to that
 * delegate, with no bean lookup by name.
 */
package com.dalnovan.reference.bootstrap;

import javax.servlet.Filter;

import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * Hands every request to the wrapped filter chain. HttpSecurity orders filters by class, so this
 * class of its own places the chain after the switch-user filter.
 */
public class PostSecurityFilterChainWrapper extends DelegatingFilterProxy {

    public PostSecurityFilterChainWrapper(Filter delegate) {
        super(delegate);
    }

}
