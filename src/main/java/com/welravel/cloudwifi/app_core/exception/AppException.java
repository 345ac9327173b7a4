/*
 * Checked error carrying only a message, which callers must declare or catch.
 */
package com.welravel.cloudwifi.app_core.exception;

public final class AppException extends Throwable {

    public AppException(String msg) {
        super(msg);
    }
}
