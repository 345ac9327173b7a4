/*
 * Dialog asking for a new device name. Continue passes the typed text to RenamePresenter, which
 * validates it, posts it on the bus and calls closeDialog, or else calls showInvalidLength; Cancel
 * calls closeDialog directly. The keyboard opens with focus on the input when the dialog starts
 * and is hidden before the dialog is dismissed.
 */
package com.welravel.cloudwifi.activities.devices.info.rename;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseDialogFragment;

public final class RenameDeviceDialog extends BaseDialogFragment implements RenameView {

    EditText nameInput;
    RenamePresenter presenter;
    private Button continueButton, cancelButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder uses a Holo-themed context, so the dialog's look does not follow the
        // activity theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo));
        presenter = new RenamePresenter(this, getBus());
        // Inflated with no parent because the builder's setView attaches it to the dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.rename_device_dialog, null);
        nameInput = (EditText) view.findViewById(R.id.device_register_name);
        continueButton = (Button) view.findViewById(R.id.register_continue_button);
        cancelButton = (Button) view.findViewById(R.id.register_cancel_button);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes to the presenter unchanged; validation happens there.
                presenter.submitName(nameInput.getText().toString());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });



        builder.setView(view);
        // With setCancelable(false) the back key does not dismiss the dialog, so it closes only
        // through its own buttons. The fragment's flag is the one set, since DialogFragment puts
        // it on the dialog over the builder's.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prevent dialog from closing when clicking outside it
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        nameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though the focus was requested from code rather than
        // by a touch.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void showInvalidLength() {
        Toast.makeText(getActivity(), R.string.register_device_incorrect_length, Toast.LENGTH_LONG).show();
    }

    @Override
    public void closeDialog() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the input's window token before dismissing, while that
        // window still exists.
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        // Unlike dismiss, this does not throw if the activity has already saved its state.
        dismissAllowingStateLoss();
    }
}
