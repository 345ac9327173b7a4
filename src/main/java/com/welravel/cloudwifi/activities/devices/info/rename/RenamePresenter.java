package com.welravel.cloudwifi.activities.devices.info.rename;

import com.welravel.cloudwifi.events.StatusMessageEvent;
import com.squareup.a.b_2;

/**
 * Handles the rename logic on the client
 * and presents values to views after validation.
 */
public final class RenamePresenter {

    private final RenameView view;
    private final b_2 bus;

    public RenamePresenter(RenameView view, b_2 bus) {
        this.view = view;
        this.bus = bus;
    }

    /**
     * A valid name is posted to the bus and the dialog closes; an invalid one keeps the dialog
     * open and shows the length message.
     */
    public void submitName(final String s) {
        if (com.google.b.a.a_2.a(s)) {
            bus.c(new StatusMessageEvent(s));
            view.closeDialog();
        } else {
            view.showInvalidLength();
        }
    }

}
