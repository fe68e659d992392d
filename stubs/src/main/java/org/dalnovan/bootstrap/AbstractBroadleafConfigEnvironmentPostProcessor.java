// Stand-in for the outside framework's environment post-processor, which can't be had: it loads
// common.properties from the subclass's folder, and nothing else.
package org.dalnovan.bootstrap;

import java.io.IOException;

import org.dalnovan.common.exception.ExceptionHelper;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.io.support.ResourcePropertySource;

public abstract class AbstractBroadleafConfigEnvironmentPostProcessor implements EnvironmentPostProcessor {

    /**
     * Adds classpath:{config location}common.properties as the lowest-precedence property source.
     */
    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        try {
            environment.getPropertySources().addLast(
                    new ResourcePropertySource("classpath:" + getConfigLocation() + "common.properties"));
        } catch (IOException e) {
            throw ExceptionHelper.refineException(e);
        }
    }

    protected abstract String getConfigLocation();

}
