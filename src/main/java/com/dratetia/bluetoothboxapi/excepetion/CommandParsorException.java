/*
 * Checked exception that carries only a message; the consumption record parser throws it when a
 * reply cannot be parsed.
 */
package com.dratetia.bluetoothboxapi.excepetion;

public class CommandParsorException extends Exception {
    public CommandParsorException(String message) {
        super(message);
    }
}
