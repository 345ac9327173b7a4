package com.welravel.android.shared.accountmanager.library.callbacks;

/**
 * The result of an Account Deletion is reported through this callback interface.
 */
public interface RemoveAccountCallback {

    /**
     * Callback that returns the result when all the relevant user accounts are asked to be deleted
     *
     * @param status
     */
    void accountRemoveRequestCompleted(boolean status);
}
