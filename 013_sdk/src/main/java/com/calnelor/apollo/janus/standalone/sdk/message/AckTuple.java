/*
 * Pairs a status and a message of any types in final public fields; toString renders the pair as
 * "(status, message)".
 */
package com.calnelor.apollo.janus.standalone.sdk.message;

public class AckTuple<A, B> {

    public final A status;
    public final B message;

    public AckTuple(A status, B message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String toString() {
        return "(" + status + ", " + message + ")";
    }

    public A getStatus() {
        return status;
    }

    public B getMessage() {
        return message;
    }
}
