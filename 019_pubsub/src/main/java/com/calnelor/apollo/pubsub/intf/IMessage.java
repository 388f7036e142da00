package com.calnelor.apollo.pubsub.intf;

public interface IMessage {

	Object getMessage();
}
