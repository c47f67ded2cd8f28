/*
 * Maps a layout resource id to a new binding object built over an already inflated view.
 * DataBindingUtil calls it whenever it inflates or binds a layout. getDataBinder compares the id
 * against each of the fourteen known layouts in turn and constructs the matching binding class.
 * That class's constructor looks up the layout's views and wires any click listeners. An id that
 * matches none ends in an exception, never in a null result.
 */
package androidx.databinding;

import android.view.View;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.ActivityLoginBinding;
import com.ixmetec.dvpn.databinding.ActivityMainBinding;
import com.ixmetec.dvpn.databinding.ActivityWelcomeBinding;
import com.ixmetec.dvpn.databinding.BottomSheetFragmentBinding;
import com.ixmetec.dvpn.databinding.BottomSheetServersFragmentBinding;
import com.ixmetec.dvpn.databinding.DrawerLayuotBinding;
import com.ixmetec.dvpn.databinding.FragmentAccountBinding;
import com.ixmetec.dvpn.databinding.FragmentHelpBinding;
import com.ixmetec.dvpn.databinding.FragmentHomeBinding;
import com.ixmetec.dvpn.databinding.FragmentSettingBinding;
import com.ixmetec.dvpn.databinding.ItemsHelpRecViewBinding;
import com.ixmetec.dvpn.databinding.ItemsProtocolRecViewBinding;
import com.ixmetec.dvpn.databinding.ItemsServersNatoinalRecViewBinding;
import com.ixmetec.dvpn.databinding.ItemsServersRecyclerViewBinding;

/**
 * The app's generated mapper from a layout id to its binding class, which DataBindingUtil asks.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Each check is an equality test against an R.layout constant, and the first match wins. A new
     * layout needs both a binding class and a line here; without the line, inflating it through
     * DataBindingUtil reaches the throw below.
     */
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        if (layoutId == R.layout.activity_login) return new ActivityLoginBinding(view);
        if (layoutId == R.layout.activity_main) return new ActivityMainBinding(view);
        if (layoutId == R.layout.activity_welcome) return new ActivityWelcomeBinding(view);
        if (layoutId == R.layout.bottom_sheet_fragment) return new BottomSheetFragmentBinding(view);
        if (layoutId == R.layout.bottom_sheet_servers_fragment) return new BottomSheetServersFragmentBinding(view);
        if (layoutId == R.layout.drawer_layuot) return new DrawerLayuotBinding(view);
        if (layoutId == R.layout.fragment_account) return new FragmentAccountBinding(view);
        if (layoutId == R.layout.fragment_help) return new FragmentHelpBinding(view);
        if (layoutId == R.layout.fragment_home) return new FragmentHomeBinding(view);
        if (layoutId == R.layout.fragment_setting) return new FragmentSettingBinding(view);
        if (layoutId == R.layout.items_help_rec_view) return new ItemsHelpRecViewBinding(view);
        if (layoutId == R.layout.items_protocol_rec_view) return new ItemsProtocolRecViewBinding(view);
        if (layoutId == R.layout.items_servers_natoinal_rec_view) return new ItemsServersNatoinalRecViewBinding(view);
        if (layoutId == R.layout.items_servers_recycler_view) return new ItemsServersRecyclerViewBinding(view);
        // Reached for any layout id that has no line above. The message carries the numeric id so
        // it can be looked up in R.
        throw new IllegalArgumentException("The tag for this layout is unknown: " + layoutId);
    }
}
