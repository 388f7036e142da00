/*
 * Contract for removing the nodes at the given paths from source.
 */
package com.calnelor.apollo.jx;

import java.util.Set;

public interface IPathDelete {
    String delete(String source, Set<String> JsonPathSet);
}
