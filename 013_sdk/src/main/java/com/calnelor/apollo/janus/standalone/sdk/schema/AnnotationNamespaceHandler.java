/*
 * Registers a parser for the "annotation" element of a Spring XML namespace, building its bean
 * definitions around the AnnotationBean class.
 */
package com.calnelor.apollo.janus.standalone.sdk.schema;

import com.calnelor.apollo.janus.standalone.sdk.beans.AnnotationBean;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class AnnotationNamespaceHandler extends NamespaceHandlerSupport {

  @Override
  public void init() {
    registerBeanDefinitionParser("annotation",
            new AnnotationBeanDefinitionParser(AnnotationBean.class));
  }

}
