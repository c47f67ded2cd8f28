/*
 * Binds one row of a server list: a holder layout, a selection image, the server's name, a ping
 * text and a signal icon. All are found by id, and no listeners are attached.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetec.dvpn.R;

/**
 * Binding of layout items_servers_natoinal_rec_view in the data-binding generator's form: views the code uses.
 */
public class ItemsServersNatoinalRecViewBinding extends ViewDataBinding {
    public final LinearLayout ilsServerHolder;
    public final ImageView imgOnServer;
    public final TextView txtNationalServer;
    /**
     * Like the other fields, it comes from findViewById, which gives null when the layout lacks
     * the id. A renamed id therefore shows up as a NullPointerException wherever the field is
     * first used.
     */
    public final TextView txtPingV2ray;
    public final ImageView ilsServerSignal;

    public ItemsServersNatoinalRecViewBinding(View root) {
        super(root);
        ilsServerHolder = root.findViewById(R.id.ils_server_holder);
        imgOnServer = root.findViewById(R.id.imgOnServer);
        txtNationalServer = root.findViewById(R.id.txtNationalServer);
        txtPingV2ray = root.findViewById(R.id.txtPingV2ray);
        ilsServerSignal = root.findViewById(R.id.ils_server_signal);
    }
}
