/* Stand-in for the Baidu panorama SDK's BMapManager: the engine manager; the stand-in has no key to check and reports success. */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }
}
