package com.welravel.cloudwifi.activities.devices.info.rename;

import com.welravel.cloudwifi.events.StatusMessageEvent;
import com.welravel.cloudwifi.util.AppUtils;
import com.squareup.otto.Bus;

/**
 * Handles the rename logic on the client
 * and presents values to views after validation.
 */
public final class RenamePresenter {

    private final RenameView view;
    private final Bus bus;

    public RenamePresenter(RenameView view, Bus bus) {
        this.view = view;
        this.bus = bus;
    }

    /**
     * A valid name is posted to the bus and the dialog closes; an invalid one keeps the dialog
     * open and shows the length message.
     */
    public void submitName(final String s) {
        if (AppUtils.isValidDeviceName(s)) {
            bus.post(new StatusMessageEvent(s));
            view.closeDialog();
        } else {
            view.showInvalidLength();
        }
    }

}
