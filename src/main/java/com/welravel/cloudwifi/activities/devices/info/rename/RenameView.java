/*
 * Callbacks RenamePresenter uses: reject an invalid name, or close the dialog.
 */
package com.welravel.cloudwifi.activities.devices.info.rename;

public interface RenameView {
    void showInvalidLength();
    void closeDialog();
}
