/*
 * Contract for renaming nodes in source, keyed by old path to new.
 */
package com.calnelor.apollo.jx;

import java.util.Map;

public interface IPathRename {
    String rename(String source, Map<String, String> oldAndNew);
}
