/*
 * Checks Android runtime permissions for an Activity, requests the missing ones, and returns
 * whether all were already granted.
 */
package com.dalbetra.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class MPermission {
    /**
     * 请求权限（单个）
     * */
    public static boolean requestPermission(Activity activity, String permission){
        return requestPermission(activity, new String[]{permission});
    }

    /**
     * 请求权限（批量）
     * */
    public static boolean requestPermission(Activity activity, String[] permissions){
        // Before API 23 permissions are granted at install time, so nothing is checked.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        List<String> permissionList = new ArrayList<>();
        for(int i = 0; i < permissions.length; i++){
            String permission = permissions[i];
            int isHas = activity.checkSelfPermission(permission);
            if(isHas != PackageManager.PERMISSION_GRANTED){
                permissionList.add(permission);
            }
        }
        if(permissionList.size() == 0){
            return true;
        }

        // Only the missing permissions are requested, with request code 1000; the answer arrives
        // later in the activity's onRequestPermissionsResult, so false means pending, not denied.
        activity.requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1000);

        return false;

    }

}
