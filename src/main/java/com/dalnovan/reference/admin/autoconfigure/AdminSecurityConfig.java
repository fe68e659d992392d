/*
 * Secures the admin application with Spring Security: form login against the admin user details
 * service and password encoder, URL access decided by two expression voters, one for PERMISSION_
 * and one for ROLE_ authorities, optional HTTPS enforcement, and method-level checks decided by
 * two prefix-based role voters. The nested configuration classes create the entry point, handlers,
 * user details service, security filter and decision managers, which the outer class and the
 * method-security class then inject by bean name. Two externally defined filter chains, also
 * looked up by name, are inserted at fixed points in the chain.
 */
package com.dalnovan.reference.admin.autoconfigure;

import com.dalnovan.reference.bootstrap.PostSecurityFilterChainWrapper;
import com.dalnovan.reference.bootstrap.PreSecurityFilterChainWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.Filter;

import org.dalnovan.common.extensibility.FrameworkXmlBeanDefinitionReader;
import org.dalnovan.openadmin.security.BroadleafAdminAuthenticationFailureHandler;
import org.dalnovan.openadmin.security.BroadleafAdminAuthenticationSuccessHandler;
import org.dalnovan.openadmin.server.security.service.AdminUserDetailsServiceImpl;
import org.dalnovan.openadmin.web.filter.AdminSecurityFilter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.channel.ChannelProcessingFilter;
import org.springframework.security.web.access.expression.DefaultWebSecurityExpressionHandler;
import org.springframework.security.web.access.expression.WebExpressionVoter;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.security.web.authentication.switchuser.SwitchUserFilter;

/**
 * Class responsible for configuring Admin project security
 *
 */
@Configuration
@EnableWebSecurity
@ImportResource(locations = { "classpath:/admin/ref/applicationContext-admin-filter.xml" }, reader = FrameworkXmlBeanDefinitionReader.class)
@ComponentScan({ "org.dalnovan.profile.web.core.security", "org.dalnovan.core.web.order.security" })
public class AdminSecurityConfig extends WebSecurityConfigurerAdapter {

    @Value("${asset.server.url.prefix.internal}")
    protected String assetServerUrlPrefixInternal;

    @Value("${http.server.port}")
    protected int httpPort;

    // HTTPS port that http.server.port is mapped to when a secure channel is required.
    @Value("${server.port}")
    protected int httpsPort;

    // Defaults to true, which makes every request require HTTPS; false instead requires plain HTTP
    // for every request, so HTTPS requests are redirected to the mapped HTTP port.
    @Value("${enforce.secure:true}")
    protected boolean enforceSecure;

    @Resource(name = "adminAuthenticationEntryPoint")
    protected LoginUrlAuthenticationEntryPoint entryPoint;

    @Resource(name = "blAdminAuthenticationSuccessHandler")
    protected AuthenticationSuccessHandler successHandler;

    @Resource(name = "blAdminAuthenticationFailureHandler")
    protected AuthenticationFailureHandler failureHandler;

    @Resource(name = "blAdminLogoutSuccessHandler")
    protected LogoutSuccessHandler logoutSuccessHandler;

    // Looked up by bean name and wrapped in PreSecurityFilterChainWrapper before it is added to
    // the chain; blPostSecurityFilterChain below is wrapped the same way with
    // PostSecurityFilterChainWrapper.
    @Resource(name = "blPreSecurityFilterChain")
    protected Filter preSecurityFilterChain;

    @Resource(name = "blSecurityFilter")
    protected Filter securityFilter;

    @Resource(name = "blWebAccessDecisionManager")
    protected AccessDecisionManager webAccessDecisionManager;

    @Resource(name = "blPostSecurityFilterChain")
    protected Filter postSecurityFilterChain;

    @Resource(name = "blAdminUserDetailsService")
    protected UserDetailsService adminUserDetailsService;

    @Resource(name = "blPasswordEncoder")
    protected PasswordEncoder passwordEncoder;

    // Turns on @PreAuthorize/@PostAuthorize and @Secured checks and swaps the default method
    // decision manager for the one defined in the nested class.
    @EnableGlobalMethodSecurity(prePostEnabled = true, securedEnabled = true)
    public static class MethodSecurityConfiguration extends GlobalMethodSecurityConfiguration {

        @Configuration
        public static class MethodDependencyConfiguration {

            @Bean
            protected AffirmativeBased blMethodAccessDecisionManager() {
                List<AccessDecisionVoter<? extends Object>> methodVoters = new ArrayList<AccessDecisionVoter<? extends Object>>(2);

                RoleVoter permissionVoter = new RoleVoter();
                permissionVoter.setRolePrefix("PERMISSION_");
                methodVoters.add(permissionVoter);

                RoleVoter roleVoter = new RoleVoter();
                roleVoter.setRolePrefix("ROLE_");
                methodVoters.add(roleVoter);

                return new AffirmativeBased(methodVoters);
            }

        }

        @Resource(name = "blMethodAccessDecisionManager")
        protected AccessDecisionManager methodAccessDecisionManager;

        @Override
        protected AccessDecisionManager accessDecisionManager() {
            return methodAccessDecisionManager;
        }

    }

    /**
     * Creates the beans involved for properly configuring authentication and access control
     *
     */
    @Configuration
    public static class DependencyConfiguration {

        /**
         * Forwards unauthenticated requests to /login on the server instead of redirecting, so the
         * browser keeps the URL it asked for.
         */
        @Bean
        protected LoginUrlAuthenticationEntryPoint adminAuthenticationEntryPoint() {
            LoginUrlAuthenticationEntryPoint entryPoint = new LoginUrlAuthenticationEntryPoint("/login");
            entryPoint.setUseForward(true);
            return entryPoint;
        }

        @Bean
        protected UserDetailsService blAdminUserDetailsService() {
            return new AdminUserDetailsServiceImpl();
        }

        @Bean
        protected Filter blSecurityFilter() {
            return new AdminSecurityFilter();
        }

        /**
         * Both voters evaluate the same expressions, differing only in the prefix hasRole adds
         * when the role lacks it. hasRole('PERMISSION_OTHER_DEFAULT') is checked as is by the
         * first voter but as ROLE_PERMISSION_OTHER_DEFAULT by the second, and
         * hasRole('ROLE_ANONYMOUS') the other way round, so each rule is met through the voter
         * whose prefix it carries; AffirmativeBased grants if either voter does.
         */
        @Bean
        protected AffirmativeBased blWebAccessDecisionManager() {
            List<AccessDecisionVoter<? extends Object>> accessVoters = new ArrayList<AccessDecisionVoter<? extends Object>>(2);

            WebExpressionVoter permissionVoter = new WebExpressionVoter();
            DefaultWebSecurityExpressionHandler permissionDefaultExpressionHandler = new DefaultWebSecurityExpressionHandler();
            permissionDefaultExpressionHandler.setDefaultRolePrefix("PERMISSION_");
            permissionVoter.setExpressionHandler(permissionDefaultExpressionHandler);
            accessVoters.add(permissionVoter);

            WebExpressionVoter roleVoter = new WebExpressionVoter();
            DefaultWebSecurityExpressionHandler roleDefaultExpressionHandler = new DefaultWebSecurityExpressionHandler();
            roleDefaultExpressionHandler.setDefaultRolePrefix("ROLE_");
            roleVoter.setExpressionHandler(roleDefaultExpressionHandler);
            accessVoters.add(roleVoter);

            return new AffirmativeBased(accessVoters);
        }

        @Bean
        protected AuthenticationFailureHandler blAdminAuthenticationFailureHandler() {
            // Failed logins are sent back to /login with login_error=true.
            return new BroadleafAdminAuthenticationFailureHandler("/login?login_error=true");
        }

        @Bean
        protected AuthenticationSuccessHandler blAdminAuthenticationSuccessHandler() {
            BroadleafAdminAuthenticationSuccessHandler handler = new BroadleafAdminAuthenticationSuccessHandler();
            handler.setDefaultTargetUrl("/loginSuccess");
            // With this false, /loginSuccess is used only when no other target is determined for
            // the request.
            handler.setAlwaysUseDefaultTargetUrl(false);
            return handler;
        }

    }

    // Ignored paths skip the whole Spring Security filter chain, including the channel check and
    // the pre and post filter chains, so static files are served without login and no security
    // context is set up for them.
    @Override
    public void configure(WebSecurity web) throws Exception {
        web.ignoring()
                .antMatchers("/**/*.css")
                .antMatchers("/**/*.js")
                .antMatchers("/img/**")
                .antMatchers("/fonts/**")
                .antMatchers("/**/" + assetServerUrlPrefixInternal + "/**")
                .antMatchers("/favicon.ico")
                .antMatchers("/robots.txt");
    }

    // Passwords are checked by loading the admin user through blAdminUserDetailsService and
    // comparing with blPasswordEncoder.
    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        auth
                .userDetailsService(adminUserDetailsService)
                .passwordEncoder(passwordEncoder);
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Session IDs are never appended to URLs. With enforceSecure, a plain-HTTP request is
        // redirected through the port map: 80 to 443, 8080 to 8443, and httpPort to httpsPort, so
        // http.server.port 8081 with server.port 8443 goes to 8443. Logout at /adminLogout.htm
        // leaves the HTTP session valid. The pre chain runs before ChannelProcessingFilter,
        // blSecurityFilter before form-login processing, and the post chain after
        // SwitchUserFilter.
        http
                .antMatcher("/**").sessionManagement().enableSessionUrlRewriting(false).and()
                .exceptionHandling().authenticationEntryPoint(entryPoint)
                .and()
                .formLogin()
                    .permitAll()
                    .successHandler(successHandler)
                    .failureHandler(failureHandler)
                    .loginProcessingUrl("/login_admin_post")
                    .usernameParameter("j_username")
                    .passwordParameter("j_password")
                .and()
                .authorizeRequests()
                    .antMatchers("/sendResetPassword", "/forgotUsername", "/forgotPassword", "/resetPassword")
                    .access("hasRole('ROLE_ANONYMOUS')")
                    .antMatchers("/**/*", "/*")
                    .access("hasRole('PERMISSION_OTHER_DEFAULT')")
                    .anyRequest()
                    .authenticated()
                    .accessDecisionManager(webAccessDecisionManager).and()
                .requiresChannel()
                    .anyRequest()
                    .requires(enforceSecure ? "REQUIRES_SECURE_CHANNEL" : "REQUIRES_INSECURE_CHANNEL")
                    .and()
                .logout()
                    .invalidateHttpSession(false)
                    .logoutUrl("/adminLogout.htm")
                    .logoutSuccessHandler(logoutSuccessHandler)
                .and()
                .portMapper()
                    .http(80).mapsTo(443)
                    .http(8080).mapsTo(8443)
                    .http(httpPort).mapsTo(httpsPort)
                .and()
                .addFilterBefore(new PreSecurityFilterChainWrapper(preSecurityFilterChain), ChannelProcessingFilter.class)
                .addFilterBefore(securityFilter, UsernamePasswordAuthenticationFilter.class)
                .addFilterAfter(new PostSecurityFilterChainWrapper(postSecurityFilterChain), SwitchUserFilter.class);
    }

}
