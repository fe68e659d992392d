// Stand-in for the outside framework's admin servlet configuration, which can't be had.
package com.dalnovan.admin.autoconfigure;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@Configuration
@EnableWebMvc
public class ServletAdminConfiguration {
}
