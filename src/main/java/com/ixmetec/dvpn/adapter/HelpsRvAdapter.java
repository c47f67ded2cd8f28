/*
 * Shows a help list in a RecyclerView where each row holds a question and a hidden answer that the
 * user can expand and collapse. Rows are inflated through data binding, and each bind resets the
 * row to collapsed before it wires up the toggles.
 */
package com.ixmetec.dvpn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.ItemsHelpRecViewBinding;

import java.util.ArrayList;

public class HelpsRvAdapter extends RecyclerView.Adapter<HelpsRvAdapter.HelpsRvViewHolder> {

    /**
     * Each inner list holds the question at index 0 and the answer at index 1. An inner list with
     * fewer than two entries throws IndexOutOfBoundsException in bind.
     */
    private ArrayList<ArrayList<String>> questionsAndAnswers;


    public HelpsRvAdapter(ArrayList<ArrayList<String>> questionsAndAnswers) {
        this.questionsAndAnswers = questionsAndAnswers;
    }



    @NonNull
    @Override
    public HelpsRvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemsHelpRecViewBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.items_help_rec_view,
                parent,
                false
        );
        return new HelpsRvViewHolder(binding);
    }


    @Override
    public void onBindViewHolder(@NonNull HelpsRvViewHolder holder, int position) {
        holder.bind(questionsAndAnswers.get(position));
    }

    @Override
    public int getItemCount() {
        return questionsAndAnswers.size();
    }

    class HelpsRvViewHolder extends RecyclerView.ViewHolder {
        private ItemsHelpRecViewBinding binding;

        public HelpsRvViewHolder(ItemsHelpRecViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(ArrayList<String> questionAndAnswer) {
            binding.txtQuestion.setText(questionAndAnswer.get(0));
            binding.txtAnswer.setText(questionAndAnswer.get(1));
            // A row starts collapsed, whichever question it showed before.
            binding.llQuestion.setVisibility(View.GONE);
            binding.imgHelp.setImageResource(R.drawable.ic_arrow3);
            // The arrow and the whole header run the same toggle. A visible answer is hidden and
            // the down arrow shown, and a hidden answer is shown with the up arrow.
            binding.imgHelp.setOnClickListener(view -> {
                if (binding.llQuestion.getVisibility() == View.VISIBLE){
                    binding.llQuestion.setVisibility(View.GONE);
                    binding.imgHelp.setImageResource(R.drawable.ic_arrow3);
                }else{
                    binding.llQuestion.setVisibility(View.VISIBLE);
                    binding.imgHelp.setImageResource(R.drawable.ic_arrow_up_24);
                }
            });
            // This is the same toggle as the arrow's, so a tap anywhere on the header expands or
            // collapses the answer.
            binding.llHelp.setOnClickListener(view -> {
                if (binding.llQuestion.getVisibility() == View.VISIBLE){
                    binding.llQuestion.setVisibility(View.GONE);
                    binding.imgHelp.setImageResource(R.drawable.ic_arrow3);
                }else{
                    binding.llQuestion.setVisibility(View.VISIBLE);
                    binding.imgHelp.setImageResource(R.drawable.ic_arrow_up_24);
                }
            });

            // Applies the binding at once so the row is measured with its new text in this layout
            // pass.
            binding.executePendingBindings();
        }
    }
}
