// Stand-in for the outside framework's admin auto-configuration, which can't be had: empty, since
// this project only orders its own auto-configuration after it.
package com.dalnovan.admin.autoconfigure;

import org.springframework.context.annotation.Configuration;

@Configuration
public class AdminAutoConfiguration {
}
