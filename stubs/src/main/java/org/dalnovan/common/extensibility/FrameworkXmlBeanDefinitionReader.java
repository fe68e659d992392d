// Stand-in for the outside framework's XML bean definition reader, which can't be had: a plain XmlBeanDefinitionReader.
package org.dalnovan.common.extensibility;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

public class FrameworkXmlBeanDefinitionReader extends XmlBeanDefinitionReader {

    public FrameworkXmlBeanDefinitionReader(BeanDefinitionRegistry registry) {
        super(registry);
    }

}
