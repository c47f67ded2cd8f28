/*
 * Binds one row of the help list: a question text with its icon, the answer text and the two
 * LinearLayouts around them. All are found by id, and no listeners are attached, so the code that
 * holds the row handles any clicks.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetec.dvpn.R;

/**
 * Binding of layout items_help_rec_view in the data-binding generator's form: views the code uses.
 */
public class ItemsHelpRecViewBinding extends ViewDataBinding {
    /**
     * A field stays null if the row's layout lacks its id, because findViewById returns null.
     */
    public final LinearLayout llHelp;
    public final TextView txtQuestion;
    public final ImageView imgHelp;
    public final LinearLayout llQuestion;
    public final TextView txtAnswer;

    public ItemsHelpRecViewBinding(View root) {
        super(root);
        llHelp = root.findViewById(R.id.llHelp);
        txtQuestion = root.findViewById(R.id.txtQuestion);
        imgHelp = root.findViewById(R.id.imgHelp);
        llQuestion = root.findViewById(R.id.llQuestion);
        txtAnswer = root.findViewById(R.id.txtAnswer);
    }
}
