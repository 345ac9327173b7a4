package com.welravel.cloudwifi.events;

/**
 * Bus event: registering, removing or renaming has ended; show the list again.
 */
public class RegisterFinishedEvent {
}
