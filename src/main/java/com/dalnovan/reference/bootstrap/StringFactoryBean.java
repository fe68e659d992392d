/*
 * Spring injects jmx.app.name into the field before getObject is called; since isSingleton is
 * true, the container caches that first string and reuses it for every lookup of the bean.
 */
package com.dalnovan.reference.bootstrap;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Value;

/**
 * Makes the application's JMX name, the jmx.app.name property, a String bean.
 */
public class StringFactoryBean implements FactoryBean<String> {

    @Value("${jmx.app.name}")
    protected String jmxAppName;

    @Override
    public String getObject() {
        return jmxAppName;
    }

    @Override
    public Class<?> getObjectType() {
        return String.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

}
