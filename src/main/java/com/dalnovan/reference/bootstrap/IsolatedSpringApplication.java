/*
 * Every run builds and starts a new Spring Boot context from the fields as they stand at that
 * moment, so a subclass may set the protected fields before calling it.
 */
package com.dalnovan.reference.bootstrap;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs a Spring application of its own on the given sources. The given "key=value" properties are
 * its default properties, so the arguments override them.
 */
public class IsolatedSpringApplication {

    protected Class<?>[] sources;

    protected String[] properties;

    protected String[] args;

    public IsolatedSpringApplication() {
        this(new Class<?>[0], new String[0], new String[0]);
    }

    public IsolatedSpringApplication(Class<?>[] sources, String[] properties, String[] args) {
        this.sources = sources;
        this.properties = properties;
        this.args = args;
    }

    public ConfigurableApplicationContext run() {
        // The cast hands the classes over as the whole varargs array, one source per class, rather
        // than as one single element.
        return new SpringApplicationBuilder((Object[]) sources).properties(properties).run(args);
    }

}
