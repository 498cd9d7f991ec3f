/*
 * Callback that receives one message as a single string.
 */
package com.evrara.utils;

public interface MessageListener {
    void messageReceived(String message);
}
