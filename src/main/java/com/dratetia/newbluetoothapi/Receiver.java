package com.dratetia.newbluetoothapi;

/**
 * Hears the box's messages. The channel is two lowercase hex digits, data the bytes after it.
 */
public interface Receiver {

    /**
     * No reply came to data after every retry. Returns whether the event was handled.
     */
    boolean onSendTimeout(byte[] data);

    /**
     * A message from the box. A global receiver returns false to leave it to the send in flight.
     */
    boolean onRecv(String channel, byte[] data);
}
