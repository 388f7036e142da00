package com.calnelor.apollo.client.base.transport.feedback;

public abstract class AbstractPrototype {
}
