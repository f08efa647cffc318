package com.synenor.metrolpay.pci.metrol.Utils;

import java.io.File;

/**
 * root 检测：系统中是否有 su
 */
public class Root {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    public boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
