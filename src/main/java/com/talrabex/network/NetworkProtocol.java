/*
 * Transport that sends an encoded payload and reports a numeric id.
 */
package com.talrabex.network;

import android.content.Context;

import java.io.IOException;

public interface NetworkProtocol
{
    int getId();
    
    SendResult send(Context p0, String p1) throws IOException;
}
