/*
 * replace returns null for any input without reading body, xmlTemp or path.
 */
package com.calnelor.apollo.jx.utils;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class XmlPathUtil {

    public static String replace(String body, String xmlTemp, String path) throws IOException, SAXException, ParserConfigurationException {
        String result = null;
        return result;
    }

}
