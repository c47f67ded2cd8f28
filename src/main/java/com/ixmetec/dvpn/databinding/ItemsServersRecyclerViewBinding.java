/*
 * Binds one group row of the server list: the group's image, name and server count, an expand
 * icon, a container layout and a nested RecyclerView, nationalRv. Each row thus carries a list of
 * its own.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.R;

/**
 * Binding of layout items_servers_recycler_view in the data-binding generator's form: views the code uses.
 */
public class ItemsServersRecyclerViewBinding extends ViewDataBinding {
    public final ImageView ilsServerImage;
    public final TextView ilsServerName;
    public final TextView txtNumServer;
    public final ImageView imgMoreServers;
    public final LinearLayout linearLayout;
    /**
     * No adapter is set here, so the nested list stays empty until the code that binds the row
     * gives it one.
     */
    public final RecyclerView nationalRv;

    public ItemsServersRecyclerViewBinding(View root) {
        super(root);
        ilsServerImage = root.findViewById(R.id.ils_server_image);
        ilsServerName = root.findViewById(R.id.ils_server_name);
        txtNumServer = root.findViewById(R.id.txtNumServer);
        imgMoreServers = root.findViewById(R.id.imgMoreServers);
        linearLayout = root.findViewById(R.id.linearLayout);
        nationalRv = root.findViewById(R.id.nationalRv);
    }
}
