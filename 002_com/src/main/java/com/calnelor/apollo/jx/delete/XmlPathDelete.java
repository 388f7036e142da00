/*
 * Declares a class with no fields or methods.
 */
package com.calnelor.apollo.jx.delete;

public class XmlPathDelete {

}
