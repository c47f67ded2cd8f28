/*
 * Dialog fragment that shows one string resource, passed as an int id, and closes when its button
 * is pressed.
 */
package com.ixmetec.dvpn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixmetec.dvpn.R;

public class CustomDialogFragment extends DialogFragment {

    private int info;

    // The system makes the fragment again after a restore through this constructor; info then
    // comes from the arguments.
    public CustomDialogFragment() {
    }

    /**
     * The id is also stored in the arguments so it is still available after the fragment is
     * recreated.
     */
    public CustomDialogFragment(int info) {
        this.info = info;
        Bundle arguments = new Bundle();
        arguments.putInt("info", info);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_custom_dialog, container, false);

        TextView textView = view.findViewById(R.id.txtInfoDialog);
        Button button = view.findViewById(R.id.button);

        // Reading from the arguments rather than the field covers restored instances.
        // requireArguments throws if no arguments were set, and the int must be a string resource
        // id, since setText(int) looks it up.
        info = requireArguments().getInt("info");
        textView.setText(info);

        button.setOnClickListener(v -> dismiss());

        return view;
    }

}
