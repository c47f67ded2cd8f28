/*
 * Holds the sign-in screen's views and routes their clicks to a LoginActivity. The constructor
 * finds six views by id and gives four of them an OnClickListener tagged with a number from 1 to
 * 4. A click comes back through _internalCallbackOnClick, which switches on that number to call
 * the matching activity method. Clicks do nothing until setActivityLogin has supplied the
 * activity.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.generated.callback.OnClickListener;
import com.ixmetec.dvpn.ui.LoginActivity;

/**
 * Binding of layout activity_login in the data-binding generator's form: views the code uses,
 * the activityLogin variable and its click expressions.
 */
public class ActivityLoginBinding extends ViewDataBinding implements OnClickListener.Listener {
    public final EditText laEtUsername;
    public final EditText laEtPassword;
    public final ImageView passwordVisibilityImageView;
    public final Button btnIn;
    public final TextView laAccBuyAccount;
    public final TextView laAccFreeAccount;
    private LoginActivity mActivityLogin;

    public ActivityLoginBinding(View root) {
        super(root);
        laEtUsername = root.findViewById(R.id.la_et_username);
        laEtPassword = root.findViewById(R.id.la_et_password);
        passwordVisibilityImageView = root.findViewById(R.id.passwordVisibilityImageView);
        btnIn = root.findViewById(R.id.btnIn);
        laAccBuyAccount = root.findViewById(R.id.la_acc_buyAccount);
        laAccFreeAccount = root.findViewById(R.id.la_acc_freeAccount);
        // The second argument is the source id handed back to _internalCallbackOnClick: 1 sign in,
        // 2 password visibility, 3 buy account, 4 free account. Changing one here needs the same
        // change in the switch below.
        btnIn.setOnClickListener(new OnClickListener(this, 1));
        passwordVisibilityImageView.setOnClickListener(new OnClickListener(this, 2));
        laAccBuyAccount.setOnClickListener(new OnClickListener(this, 3));
        laAccFreeAccount.setOnClickListener(new OnClickListener(this, 4));
    }

    /**
     * May be called at any time after construction, because the callback reads the field at click
     * time. The most recently set activity is the one that gets called.
     */
    public void setActivityLogin(LoginActivity activityLogin) {
        mActivityLogin = activityLogin;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        LoginActivity activityLogin = mActivityLogin;
        // A click that arrives before setActivityLogin, or after it was given null, is dropped
        // without effect.
        if (activityLogin == null) return;
        switch (sourceId) {
            case 1:
                activityLogin.loginOnClick();
                break;
            case 2:
                activityLogin.showPassOnClick();
                break;
            case 3:
                activityLogin.buyAcOnClick();
                break;
            case 4:
                activityLogin.freeAcOnClick();
                break;
        }
    }
}
