/*
 * Contract for turning a source string using a TransformConfig plan.
 */
package com.calnelor.apollo.jx;

import com.calnelor.apollo.jx.bean.TransformConfig;

public interface IJXService {
    String transform(String source, TransformConfig transformConfig);
}
