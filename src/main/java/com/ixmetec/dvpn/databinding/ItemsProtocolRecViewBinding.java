package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetec.dvpn.R;

/**
 * Binding of layout items_protocol_rec_view in the data-binding generator's form: views the code uses.
 */
public class ItemsProtocolRecViewBinding extends ViewDataBinding {
    public final TextView txtProtocolType;

    /**
     * One text view per protocol row. No listeners are set here.
     */
    public ItemsProtocolRecViewBinding(View root) {
        super(root);
        txtProtocolType = root.findViewById(R.id.txtProtocolType);
    }
}
