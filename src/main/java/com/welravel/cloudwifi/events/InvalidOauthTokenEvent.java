package com.welravel.cloudwifi.events;


/**
 * Bus event: the server refused the token.
 */
public class InvalidOauthTokenEvent {

    private final String message;

    public InvalidOauthTokenEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
