/*
 * Shows the help questions and answers in a RecyclerView through data binding. The layout reaches
 * openDrawer and accountOnClick through the bound fragment variable.
 */
package com.ixmetec.dvpn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.adapter.HelpsRvAdapter;
import com.ixmetec.dvpn.databinding.FragmentHelpBinding;
import com.ixmetec.dvpn.utils.AppData;

import java.util.ArrayList;

public class HelpFragment extends Fragment {

    private FragmentHelpBinding helpBinding;
    private HelpsRvAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_help, container, false);
        // Binding the fragment lets the layout's click handlers call its public methods.
        helpBinding.setFragmentHelp(this);
        // Each inner list of AppData.questionsAndAnswers is handed to the adapter unchanged.
        setupHelpRv(AppData.questionsAndAnswers);
        return helpBinding.getRoot();
    }

    /**
     * requireActivity throws if the fragment is detached, and the cast fails if the host is not
     * MainActivity.
     */
    public void openDrawer() {
        ((MainActivity) requireActivity()).openDrawer();
    }

    public void accountOnClick() {
        NavHostFragment.findNavController(this).navigate(R.id.action_helpFragment_to_accountFragment);
    }

    private void setupHelpRv(ArrayList<ArrayList<String>> qa) {
        adapter = new HelpsRvAdapter(qa);
        helpBinding.helpRv.setAdapter(adapter);
    }
}
