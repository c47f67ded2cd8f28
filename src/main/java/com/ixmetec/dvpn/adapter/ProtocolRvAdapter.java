/*
 * Shows a list of protocol names, one clickable text per row, and passes the tapped name straight
 * to the BottomSheetFragment given at construction. The adapter keeps no record of which protocol
 * was chosen.
 */
package com.ixmetec.dvpn.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.ItemsProtocolRecViewBinding;
import com.ixmetec.dvpn.ui.BottomSheetFragment;

public class ProtocolRvAdapter extends RecyclerView.Adapter<ProtocolRvAdapter.ProtocolRvViewHolder> {

    private String[] protocols;
    /**
     * Held as the concrete fragment type, so only a BottomSheetFragment can receive the taps.
     */
    private BottomSheetFragment listener;

    public ProtocolRvAdapter(String[] protocols, BottomSheetFragment listener) {
        this.protocols = protocols;
        this.listener = listener;
    }



    @NonNull
    @Override
    public ProtocolRvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemsProtocolRecViewBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.items_protocol_rec_view,
                parent,
                false
        );
        return new ProtocolRvViewHolder(binding);
    }


    @Override
    public void onBindViewHolder(@NonNull ProtocolRvViewHolder holder, int position) {
        holder.bind(protocols[position]);
    }

    @Override
    public int getItemCount() {
        return protocols.length;
    }

    class ProtocolRvViewHolder extends RecyclerView.ViewHolder {
        private ItemsProtocolRecViewBinding binding;

        public ProtocolRvViewHolder(ItemsProtocolRecViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(String protocol) {
            binding.txtProtocolType.setText(protocol);
            // Only the text view takes the tap, and it reports the same string that it shows.
            binding.txtProtocolType.setOnClickListener(view -> {
                listener.onProtocolClickedItem(protocol);
            });
            binding.executePendingBindings();
        }
    }
}
