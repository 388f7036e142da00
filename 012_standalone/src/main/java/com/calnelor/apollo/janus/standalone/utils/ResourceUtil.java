/*
 * Reads values by key from the "config" resource bundle, which is loaded once when the class
 * initializes.
 */
package com.calnelor.apollo.janus.standalone.utils;

import java.util.ResourceBundle;

public class ResourceUtil {

    private  static final ResourceBundle resourceBundle = ResourceBundle.getBundle("config");

    public static String getKey(String key) {
        return resourceBundle.getString(key);
    }
}
