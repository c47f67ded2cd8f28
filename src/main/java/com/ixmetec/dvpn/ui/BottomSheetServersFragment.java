/*
 * Bottom sheet for picking a VPN server, fed through static state. setServersLists stores the
 * grouped server lists and the current selection in static fields before the sheet is shown, and
 * onCreateView passes them to the list adapter along with the connection step value from the
 * constructor. When a server is clicked while the VPN is reported connected, the user is asked to
 * confirm first. On going ahead, the server goes to the OnServerReceivedListener, becomes the
 * stored selection, is passed to the hosting context as a navigation item, and the sheet closes.
 */
package com.ixmetec.dvpn.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.adapter.ServersRvAdapter;
import com.ixmetec.dvpn.databinding.BottomSheetServersFragmentBinding;
import com.ixmetec.dvpn.interfaces.NavItemClickListener;
import com.ixmetec.dvpn.interfaces.ServerListAdapterCallbacks;
import com.ixmetec.dvpn.model.Server;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetServersFragment extends BottomSheetDialogFragment implements ServerListAdapterCallbacks {
    private final ServerListAdapterCallbacks listener;
    private final int connectionSteps;
    /**
     * These fields are static, so their values are shared by every instance and survive from one
     * sheet to the next; the next sheet shown marks the server chosen last.
     */
    private static List<List<Object>> serversLists;
    private BottomSheetServersFragmentBinding binding;
    private ServersRvAdapter adapter;
    private Server selectedServer;
    private ArrayList<Server> serverLists;
    private OnServerReceivedListener onServerReceivedListener;
    private static Server selected_Server;

    private NavItemClickListener navItemClickListener;

    /**
     * The context must implement NavItemClickListener, or this cast throws ClassCastException.
     */
    public BottomSheetServersFragment(Context context, int connectionSteps) {
        this.connectionSteps = connectionSteps;
        listener = this;
        navItemClickListener = (NavItemClickListener) context;
    }

    /**
     * Must run before the sheet creates its view, because onCreateView reads serversLists and
     * selected_Server from here.
     */
    public static void setServersLists(Context context, List<List<Object>> servers, Server selectedServer) {
        serversLists = servers;
        selected_Server = selectedServer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setDimAmount(0.7f);
        }
        return mDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BottomSheetServersFragmentBinding.inflate(inflater, container, false);
        setupServersRv(serversLists);
        return binding.getRoot();
    }

    private void setupServersRv(List<List<Object>> serversData) {
        adapter = new ServersRvAdapter(serversData, this, selected_Server, connectionSteps);
        binding.serverskRv.setHasFixedSize(true);
        binding.serverskRv.setAdapter(adapter);
    }

    public interface OnServerReceivedListener {
        void onDataReceived(Server data);
    }

    public void setOnServerReceivedListener(OnServerReceivedListener listener) {
        this.onServerReceivedListener = listener;
    }

    @Override
    public void onServerClicked(Server server) {
        boolean vpnState = new HomeFragment().isVpnConnected();
        // While connected, switching servers needs confirmation; declining closes only the alert
        // and leaves the sheet, Home's server and the stored selection unchanged.
        if(vpnState) {
            new AlertDialog.Builder(requireContext(), R.style.darkDialogs).setTitle("تغییر سرور").setMessage("در حال حاضر اتصال بر قرار می باشد؛ آیا مایل به تغییر سرور هستید؟")
                    .setPositiveButton("بله", (dialog, which) -> {
                        // Both branches follow the same order: the listener gets the server first,
                        // then the static selection is updated for later sheets, then the host
                        // context is told, and the sheet is dismissed last.
                        // onServerReceivedListener must have been set, or this call fails.
                        onServerReceivedListener.onDataReceived(server);
                        selected_Server = server;
                        navItemClickListener.onNavClickedItem(server);
                        dismiss();
                    }).setNegativeButton("خیر", (dialog, which) -> dialog.dismiss()).setCancelable(false).show();
        } else {
            onServerReceivedListener.onDataReceived(server);
            selected_Server = server;
            navItemClickListener.onNavClickedItem(server);
            dismiss();
        }
    }
}
