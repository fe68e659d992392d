/*
 * Sets up the admin web application after the framework's own admin auto-configuration: it loads
 * the email, shared and admin XML bean definitions through FrameworkXmlBeanDefinitionReader,
 * imports AdminSecurityConfig and reads adminAutoConfig.properties. It registers one dispatcher
 * servlet, named admin and mapped to the root path, whose own annotation-configured context starts
 * from ServletAdminConfiguration plus any classes named in a property. It also gives the embedded
 * Tomcat an extra plain connector on http.server.port.
 */
package com.dalnovan.reference.admin.autoconfigure;

import com.dalnovan.admin.autoconfigure.ServletAdminConfiguration;
import com.dalnovan.reference.bootstrap.StringFactoryBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.connector.Connector;
import org.apache.commons.lang.ArrayUtils;
import org.dalnovan.common.exception.ExceptionHelper;
import org.dalnovan.common.extensibility.FrameworkXmlBeanDefinitionReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.embedded.EmbeddedServletContainerFactory;
import org.springframework.boot.context.embedded.ServletRegistrationBean;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

@Configuration
@AutoConfigureAfter(com.dalnovan.admin.autoconfigure.AdminAutoConfiguration.class)
@ImportResource(locations = { "classpath:/applicationContext-email.xml",
        "classpath:/applicationContext.xml",
        "classpath:/admin/ref/applicationContext-admin.xml"
}, reader = FrameworkXmlBeanDefinitionReader.class)
@Import(AdminSecurityConfig.class)
@PropertySource("classpath:/config/adminAutoConfig.properties")
public class AdminAutoConfiguration {

    // Defined only when jmx.app.name is set in the environment.
    @Bean
    @ConditionalOnProperty("jmx.app.name")
    public StringFactoryBean blJmxNamingBean() {
        return new StringFactoryBean();
    }

    @Bean
    public ServletRegistrationBean blAdminServletRegistrationBean(
            @Value("${admin.servlet.registration.additional.classes:}") String[] additionalServletRegistrationClasses
    ) {
        DispatcherServlet dispatcherServlet = new DispatcherServlet();
        AnnotationConfigWebApplicationContext applicationContext = new AnnotationConfigWebApplicationContext();
        List<Class<?>> registerClasses = new ArrayList<>();
        registerClasses.add(ServletAdminConfiguration.class);
        // The default empty property gives an empty array, so only ServletAdminConfiguration is
        // registered; a value such as a,b is split on commas, and each name is loaded and
        // registered after it in list order.
        if (!ArrayUtils.isEmpty(additionalServletRegistrationClasses)) {
            try {
                for (String clazz : additionalServletRegistrationClasses) {
                    registerClasses.add(Class.forName(clazz));
                }
            } catch (ClassNotFoundException e) {
                // A single unloadable name fails creation of this bean; the ClassNotFoundException
                // is passed through ExceptionHelper.refineException before being thrown.
                throw ExceptionHelper.refineException(e);
            }
        }
        applicationContext.register(registerClasses.toArray(new Class[registerClasses.size()]));
        dispatcherServlet.setApplicationContext(applicationContext);
        ServletRegistrationBean servletRegistrationBean = new ServletRegistrationBean(dispatcherServlet, "/");
        servletRegistrationBean.setName("admin");
        // Load-on-startup 1 makes the container initialise the servlet, and with it the context
        // built above, at startup rather than on the first request.
        servletRegistrationBean.setLoadOnStartup(1);

        return servletRegistrationBean;
    }

    @Bean
    public EmbeddedServletContainerFactory tomcatEmbeddedServletContainerFactory(
            @Value("${http.server.port:8081}") int httpServerPort) {
        TomcatEmbeddedServletContainerFactory tomcat = new TomcatEmbeddedServletContainerFactory();
        // Added beside the connector Tomcat already opens on server.port, so the application
        // listens on both ports.
        tomcat.addAdditionalTomcatConnectors(createStandardConnector(httpServerPort));
        return tomcat;
    }

    private Connector createStandardConnector(int port) {
        Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
        connector.setPort(port);
        return connector;
    }

}
