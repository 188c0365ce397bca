/*
 * Receives checkPermission's outcome: all requested permissions granted, or not.
 */
package com.syvotec.huoqing.PermissionGroup;

public interface PermissionCheckEvent {

    void permissionSuccess();//权限成功

    void permissionFailed();//权限失败
}
