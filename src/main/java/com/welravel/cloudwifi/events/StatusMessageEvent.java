package com.welravel.cloudwifi.events;


/**
 * Bus event: a text from a dialog, such as a new device name.
 */
public class StatusMessageEvent {

    private final String message;

    /**
     * The text is passed on as given, with no trimming or checks.
     */
    public StatusMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
