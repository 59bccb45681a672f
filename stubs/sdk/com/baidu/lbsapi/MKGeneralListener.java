/* Stand-in for the Baidu panorama SDK's MKGeneralListener: told by BMapManager.init whether the key check passed (0 = yes). */
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int error);
}
