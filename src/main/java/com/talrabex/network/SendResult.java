/*
 * Outcome of one send; defaults to failure with an empty message.
 */
package com.talrabex.network;

public final class SendResult
{
    boolean success;
    String message;
    
    SendResult() {
        super();
        this.success = false;
        this.message = "";
    }
}
