package com.welravel.cloudwifi.events;


/**
 * Bus event: the server refused the token.
 */
public class InvalidOauthTokenEvent {

    /**
     * The message is not stored, so subscribers learn only that the token was refused.
     */
    public InvalidOauthTokenEvent(String message) {
    }
}
