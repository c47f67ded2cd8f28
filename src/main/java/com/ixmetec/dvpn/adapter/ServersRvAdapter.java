/*
 * Shows server groups in a RecyclerView. Each row gives a group label, an image and a server
 * count, and holds a nested list of that group's servers. Every bind builds a new
 * NationalRvAdapter for the nested list, passing the shared listener, selected server and
 * connectionSteps, and then collapses the row. The arrow expands or hides the nested list.
 */
package com.ixmetec.dvpn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.ItemsServersRecyclerViewBinding;
import com.ixmetec.dvpn.interfaces.ServerListAdapterCallbacks;
import com.ixmetec.dvpn.model.Server;
import com.ixmetec.dvpn.ui.BottomSheetServersFragment;

import java.util.List;

public class ServersRvAdapter extends RecyclerView.Adapter<ServersRvAdapter.ServersRvViewHolder> {

    private final ServerListAdapterCallbacks listener;
    /**
     * Each entry is a list of three. Index 0 is the label, shown through toString, index 1 is an
     * Integer drawable resource id, and index 2 is the List of Server. Other types at these
     * indexes throw ClassCastException in bind.
     */
    private List<List<Object>> extractedValues;
    private Server selectedServer;
    private final int connectionSteps;

    /**
     * The fragment is stored as ServerListAdapterCallbacks and passed down to every nested
     * adapter, so server taps inside any group reach it.
     */
    public ServersRvAdapter(List<List<Object>> listArray, BottomSheetServersFragment listener, Server server, int connectionSteps) {
        this.extractedValues = listArray;
        this.selectedServer = server;
        this.listener = listener;
        this.connectionSteps = connectionSteps;
    }



    @NonNull
    @Override
    public ServersRvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemsServersRecyclerViewBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.items_servers_recycler_view,
                parent,
                false
        );
        return new ServersRvViewHolder(binding);
    }


    @Override
    public void onBindViewHolder(@NonNull ServersRvViewHolder holder, int position) {
        holder.bind(extractedValues.get(position));
    }

    @Override
    public int getItemCount() {
        return extractedValues.size();
    }

    class ServersRvViewHolder extends RecyclerView.ViewHolder {
        private NationalRvAdapter adapter;
        private ItemsServersRecyclerViewBinding binding;

        public ServersRvViewHolder(ItemsServersRecyclerViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(List<Object> servers) {
            List<Server> serverList = (List<Server>) servers.get(2);
            binding.ilsServerImage.setImageResource((Integer) servers.get(1));
            binding.ilsServerName.setText(servers.get(0).toString());

            // For example, a group of 3 servers shows "3 locations".
            binding.txtNumServer.setText(serverList.size()+" locations");
            // The nested adapter is rebuilt on every bind, replacing the one a recycled row held
            // before.
            setupNationalRv(serverList, listener, selectedServer);
            // A row starts collapsed, whichever group it showed before.
            binding.linearLayout.setVisibility(View.GONE);
            binding.imgMoreServers.setImageResource(R.drawable.ic_arrow_right2);
            // Toggles only the nested list's visibility and the arrow icon, and leaves the nested
            // adapter as built above.
            binding.imgMoreServers.setOnClickListener(view -> {
                if (binding.linearLayout.getVisibility() == View.VISIBLE){
                    binding.linearLayout.setVisibility(View.GONE);
                    binding.imgMoreServers.setImageResource(R.drawable.ic_arrow_right2);
                }else{
                    binding.linearLayout.setVisibility(View.VISIBLE);
                    binding.imgMoreServers.setImageResource(R.drawable.ic_arrow_up);
                }
            });
            binding.executePendingBindings();
        }

        private void setupNationalRv(List<Server> serverList, ServerListAdapterCallbacks listener, Server selectedServer) {
            adapter = new NationalRvAdapter(serverList, listener, selectedServer, connectionSteps);
            binding.nationalRv.setAdapter(adapter);
        }
    }
}
