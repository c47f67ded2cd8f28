package com.ixmetec.dvpn.utils;

import android.os.Build;

import java.io.File;

/**
 * Root checks of the Android device: a build signed with test keys, or an su binary in one of the
 * device's system paths.
 */
public class CheckRoot {
    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/data/local/su", "/su/bin/su"};

    /**
     * True only when the build tags contain test-keys. A null Build.TAGS counts as not rooted.
     */
    public boolean isDeviceRooted() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public boolean checkRootMethod2() {
        for (String path : SU_PATHS) {
            // Any one existing path is enough. The array order only decides which path is checked
            // first.
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
