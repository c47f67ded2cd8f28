/*
 * Settings screen that shows two switches backed by the private "settings_data" preferences and
 * handles the drawer, account, info and logout actions. onCreateView must run first, because it
 * creates the ApiUtils instance that logoutOnClick uses. Both switch listeners share one Editor
 * that is also created there. Values are stored as the strings "True" and "False", not as
 * booleans, so any code reading these keys must compare strings.
 */
package com.ixmetec.dvpn.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.FragmentSettingBinding;
import com.ixmetec.dvpn.utils.ApiUtils;

public class SettingFragment extends Fragment {

    private FragmentSettingBinding settingBinding;
    private ApiUtils apiUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        settingBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting, container, false);
        // Exposes this fragment to the layout so its binding expressions can call the public
        // methods below.
        settingBinding.setFragmentSetting(this);

        apiUtils = new ApiUtils(requireContext(), requireActivity());

        SharedPreferences prefs = requireContext().getSharedPreferences("settings_data", Context.MODE_PRIVATE);
        // One editor serves both listeners; each tap writes one key and applies it.
        SharedPreferences.Editor editor = prefs.edit();

        // A missing key reads as "False", so the switch starts off; any stored value other than
        // exactly "False" turns it on.
        settingBinding.sKillswitch.setChecked(!prefs.getString("KillSwitch", "False").equals("False"));
        settingBinding.sAutoreconnect.setChecked(!prefs.getString("AutoConnect", "False").equals("False"));

        // The click listener runs after the tap has toggled the switch, so isChecked gives the new
        // state. The setChecked calls above do not fire it, so restoring the state writes nothing
        // back.
        settingBinding.sKillswitch.setOnClickListener(v -> {
            if (settingBinding.sKillswitch.isChecked()) {
                editor.putString("KillSwitch", "True");
            } else {
                editor.putString("KillSwitch", "False");
            }
            // apply commits in the background, and the listener does not wait for the write.
            editor.apply();
        });

        settingBinding.sAutoreconnect.setOnClickListener(v -> {
            if (settingBinding.sAutoreconnect.isChecked())
                editor.putString("AutoConnect", "True");
            else editor.putString("AutoConnect", "False");
            editor.apply();
        });

        // Return the root view.
        return settingBinding.getRoot();
    }


    /**
     * Casts the host activity, so this works only when the fragment sits in MainActivity; any
     * other host throws ClassCastException.
     */
    public void openDrawer() {
        ((MainActivity) requireActivity()).openDrawer();
    }

    public void logoutOnClick() {
        SharedPreferences prefs = requireContext().getSharedPreferences("settings_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The dialog is not cancelable, so only the two buttons close it.
        new AlertDialog.Builder(requireContext(), R.style.darkDialogs)
                .setTitle("خروج از حساب")
                .setMessage("آیا میخواید از این اکانت در این دستگاه خارج شوید؟")
                .setPositiveButton("خروج", (dialogInterface, i) -> {
                    if (apiUtils != null) {
                        apiUtils.delDevice();
                    } else
                        Log.e("SettingFragment", "apiUtils is null");

                    // Clears every key in settings_data, including both switch flags, before
                    // leaving for the login screen.
                    editor.clear().apply();

                    try {
                        // Any exception from stopping the VPN is logged and swallowed, so logout
                        // still reaches the login screen.
                        apiUtils.stopVPNFromFragment();

                    } catch (Exception e) {
                        Log.e("OpenvpnThread", e.toString());
                    }

                    startActivity(new Intent(requireContext(), LoginActivity.class));

                    // Finishing the host removes it from the back stack, so Back from the login
                    // screen does not return here.
                    requireActivity().finish();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .setCancelable(false)
                .show();
    }

    public void accountOnClick() {
        NavHostFragment.findNavController(this).navigate(R.id.action_settingFragment_to_accountFragment);
    }

    /**
     * Picks the hint text from type: 1 gives the remote kill switch hint, 2 auto reconnect and 3
     * kill switch. Any other type passes resource id 0 to the dialog.
     */
    public void infoOnClick(int type) {
        int messageResource;
        switch (type) {
            case 1:
                messageResource = R.string.remote_kill_switch_hint;
                break;
            case 2:
                messageResource = R.string.auto_reconnect_hint;
                break;
            case 3:
                messageResource = R.string.kill_switch_hint;
                break;
            default:
                messageResource = 0;
                break;
        }
        new CustomDialogFragment(messageResource).show(getChildFragmentManager(), "CustomDialog");
    }
}
