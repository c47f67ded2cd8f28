/*
 * Bottom sheet that lists protocol names and hands the chosen one back to its caller. The caller
 * passes the names to the constructor and registers an OnDataReceivedListener. onCreateView builds
 * the list adapter with this sheet as its click listener, and a click forwards the protocol string
 * to that listener and closes the sheet.
 */
package com.ixmetec.dvpn.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixmetec.dvpn.adapter.ProtocolRvAdapter;
import com.ixmetec.dvpn.databinding.BottomSheetFragmentBinding;
import com.ixmetec.dvpn.interfaces.ProtocolClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetFragment extends BottomSheetDialogFragment implements ProtocolClickListener {
    private BottomSheetFragmentBinding binding;
    private ProtocolRvAdapter adapter;
    private String[] protocols;
    private OnDataReceivedListener onDataReceivedListener;

    public BottomSheetFragment(String[] protocols) {
        this.protocols = protocols;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        if (mDialog.getWindow() != null) {
            // Darkens the screen behind the sheet by 70 percent.
            mDialog.getWindow().setDimAmount(0.7f);
        }
        return mDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetFragmentBinding.inflate(inflater, container, false);
        setupProtocolRv(protocols);


        return binding.getRoot();
    }

    private void setupProtocolRv(String[] protocols) {
        adapter = new ProtocolRvAdapter(protocols, this);
        binding.protocolRv.setHasFixedSize(true);
        binding.protocolRv.setAdapter(adapter);
    }


    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        this.onDataReceivedListener = listener;
    }

    /**
     * The listener is called without a null check, so it must be set before any click. Dismissing
     * after the callback closes the sheet once a choice has been delivered.
     */
    @Override
    public void onProtocolClickedItem(String protocol) {
        onDataReceivedListener.onDataReceived(protocol);
        dismiss();
    }

    public interface OnDataReceivedListener {
        void onDataReceived(String data);
    }

}
