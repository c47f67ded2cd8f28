/*
 * Binds the account page: six text views for account details and a back arrow whose click reaches
 * AccountFragment.backFragment. The constructor finds the views by id and tags the arrow's
 * listener with source id 1. _internalCallbackOnClick maps that id to the fragment call, but only
 * after setFragmentAccount has supplied a fragment.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.generated.callback.OnClickListener;
import com.ixmetec.dvpn.ui.AccountFragment;

/**
 * Binding of layout fragment_account in the data-binding generator's form: views the code uses,
 * the fragmentAccount variable and its click expressions.
 */
public class FragmentAccountBinding extends ViewDataBinding implements OnClickListener.Listener {
    public final ImageView arrowBack;
    /**
     * The text views get no values here; the code that holds the binding has to fill them.
     */
    public final TextView apTvUsername;
    public final TextView apTvCreateDate;
    public final TextView apTvFirstDate;
    public final TextView apTvExpDate;
    public final TextView apTvRemainDaysStatus;
    public final TextView apTvRemainDevice;
    private AccountFragment mFragmentAccount;

    public FragmentAccountBinding(View root) {
        super(root);
        arrowBack = root.findViewById(R.id.arrow_back);
        apTvUsername = root.findViewById(R.id.ap_tv_username);
        apTvCreateDate = root.findViewById(R.id.ap_tv_create_date);
        apTvFirstDate = root.findViewById(R.id.ap_tv_first_date);
        apTvExpDate = root.findViewById(R.id.ap_tv_exp_date);
        apTvRemainDaysStatus = root.findViewById(R.id.ap_tv_remain_days_status);
        apTvRemainDevice = root.findViewById(R.id.ap_tv_remain_device);
        // Tag 1 must match the single case in _internalCallbackOnClick, otherwise the arrow's
        // click is ignored.
        arrowBack.setOnClickListener(new OnClickListener(this, 1));
    }

    /**
     * The field is read again on every click, so setting a different fragment later redirects the
     * arrow.
     */
    public void setFragmentAccount(AccountFragment fragmentAccount) {
        mFragmentAccount = fragmentAccount;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        AccountFragment fragmentAccount = mFragmentAccount;
        // A null fragment makes the back arrow do nothing instead of throwing.
        if (fragmentAccount == null) return;
        switch (sourceId) {
            case 1:
                fragmentAccount.backFragment();
                break;
        }
    }
}
