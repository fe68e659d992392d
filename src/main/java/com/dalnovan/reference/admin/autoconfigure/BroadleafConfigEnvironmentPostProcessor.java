/*
 * Runs the inherited environment post-processing, with admin/ref/runtime-properties/ as the
 * location getConfigLocation returns, only when Admin is one of the application's sources;
 * otherwise the environment is left untouched.
 */
package com.dalnovan.reference.admin.autoconfigure;

import org.dalnovan.bootstrap.AbstractBroadleafConfigEnvironmentPostProcessor;
import org.springframework.boot.SpringApplication;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Order value is 200 below lowest precedence, so this runs ahead of post-processors left at the
 * lowest precedence.
 */
@Order(Ordered.LOWEST_PRECEDENCE - 200)
public class BroadleafConfigEnvironmentPostProcessor extends AbstractBroadleafConfigEnvironmentPostProcessor {

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        boolean applicable = false;
        for (Object source : application.getSources()) {
            if (Admin.class.equals(source)) {
                applicable = true;
            }
        }
        if (applicable) {
            super.postProcessEnvironment(environment, application);
        }
    }

    @Override
    protected String getConfigLocation() {
        return "admin/ref/runtime-properties/";
    }
}
