package com.ixmetec.dvpn.interfaces;

public interface ChangeServerImage {
    /**
     * Fires when the change-server control is clicked; it carries no arguments.
     */
    void onChangeServerClicked();
}
