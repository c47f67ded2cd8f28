/*
 * Shows the account's details on one screen by reading values saved in the "settings_data"
 * preferences once, when the view is created, and writing them into the bound text views. Dates go
 * through a Persian-to-ASCII digit conversion, and the device count gets a singular or plural
 * word. The layout binding also gets a reference to this fragment, and backFragment pops the
 * navigation back stack.
 */
package com.ixmetec.dvpn.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.FragmentAccountBinding;
import com.ixmetec.dvpn.utils.Crypto;

public class AccountFragment extends Fragment {

    private FragmentAccountBinding accountBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accountBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_account, container, false);
        // Hands this fragment to the layout's binding variable so binding expressions can refer to
        // it.
        accountBinding.setFragmentAccount(this);

        getInfo();
        return accountBinding.getRoot();
    }

    private void getInfo() {

        SharedPreferences preferences = requireContext().getSharedPreferences("settings_data", Context.MODE_PRIVATE);

        //APUsername
        accountBinding.apTvUsername.setText(Crypto.DecryptThis(preferences.getString("username", "Unknown")));
        // Stored dates may hold Persian digits and are shown with ASCII digits. The username is
        // decrypted first, and the remaining-days text is shown as stored.
        accountBinding.apTvCreateDate.setText(toAsciiDigits(preferences.getString("creation_date", "Unknown")));
        accountBinding.apTvFirstDate.setText(toAsciiDigits(preferences.getString("first_login_date", "Unknown")));
        accountBinding.apTvExpDate.setText(toAsciiDigits(preferences.getString("exp_date", "Unknown")));
        accountBinding.apTvRemainDaysStatus.setText(preferences.getString("remain_days", "1"));
        // The stored count must be an integer string: "1" gives "1 Device", while "3" gives "3
        // Devices" and "0" gives "0 Devices".
        int remDevice = Integer.parseInt(preferences.getString("remain_device", "1"));
        String device_name = remDevice + ((remDevice == 1) ? " Device" : " Devices");
        accountBinding.apTvRemainDevice.setText(device_name);

    }

    public void backFragment() {
        NavHostFragment.findNavController(this).popBackStack();
    }

    /**
     * Maps each Extended Arabic-Indic digit, U+06F0 to U+06F9, to its ASCII digit and leaves other
     * characters alone, so "۱۲/۰۳" becomes "12/03".
     */
    private String toAsciiDigits(String text) {

        return text.replace('۰', '0').replace('۱', '1').replace('۲', '2').replace('۳', '3').replace('۴', '4')
                .replace('۵', '5').replace('۶', '6').replace('۷', '7')
                .replace('۸', '8').replace('۹', '9');
    }
}
