/*
 * Checked error whose message is the getError() text of the given PenfoldErrorResponse; a null
 * response fails at construction.
 */
package com.welravel.cloudwifi.app_core.exception;

import com.welravel.cloudwifi.app_core.model.PenfoldErrorResponse;

public final class ErrorResponseException extends Throwable {

    public ErrorResponseException(PenfoldErrorResponse response) {
        super(response.getError());
    }
}
