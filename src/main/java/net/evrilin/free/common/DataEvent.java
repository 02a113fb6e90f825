/*
 * Wraps one message string that is set in the constructor and only read afterwards.
 */
package net.evrilin.free.common;

public class DataEvent {
    private String message;

    public DataEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
