/*
 * Single-method contract mapping a sealed message event to an untyped result.
 */
package com.calnelor.apollo.janus.standalone.tcp;

import com.calnelor.janus.framework.event.SealedMessageEvent;

public interface ICmdHandler {
    Object Handle(SealedMessageEvent sealedMessageEvent);
}
