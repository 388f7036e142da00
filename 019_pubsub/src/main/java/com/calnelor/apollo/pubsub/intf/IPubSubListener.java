package com.calnelor.apollo.pubsub.intf;

/**
 * 节点异常监听
 */
public interface IPubSubListener {

	enum PubSubStatus {
		PASSWORD_ERRROR, CONNECTED_FAILED, OPERATION_FAILED
	}

	void onError(PubSubStatus status, String msg);
}
