/*
 * Binds the bottom sheet that holds the protocol list and exposes its RecyclerView as protocolRv.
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
 * Binding of layout bottom_sheet_fragment in the data-binding generator's form: views the code uses.
 */
public class BottomSheetFragmentBinding extends ViewDataBinding {
    public final RecyclerView protocolRv;

    public BottomSheetFragmentBinding(View root) {
        super(root);
        protocolRv = root.findViewById(R.id.protocolRv);
    }

    /**
     * Goes through DataBindingUtil, which asks DataBinderMapperImpl for bottom_sheet_fragment and
     * so reaches the constructor above. attachToRoot means the same as in LayoutInflater.inflate.
     */
    public static BottomSheetFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_fragment, root, attachToRoot);
    }
}
