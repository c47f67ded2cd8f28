/*
 * Binds the bottom sheet that holds the server list and exposes its RecyclerView as serverskRv.
 */
package com.ixmetec.dvpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.R;

/**
 * Binding of layout bottom_sheet_servers_fragment in the data-binding generator's form: views the code uses.
 */
public class BottomSheetServersFragmentBinding extends ViewDataBinding {
    public final RecyclerView serverskRv;

    public BottomSheetServersFragmentBinding(View root) {
        super(root);
        serverskRv = root.findViewById(R.id.serverskRv);
    }

    /**
     * Inflates through DataBindingUtil, which looks up bottom_sheet_servers_fragment in
     * DataBinderMapperImpl and calls the constructor above. root and attachToRoot behave as in
     * LayoutInflater.inflate.
     */
    public static BottomSheetServersFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_servers_fragment, root, attachToRoot);
    }
}
