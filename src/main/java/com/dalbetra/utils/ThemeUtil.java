/*
 * Applies the saved theme to an activity by mapping the stored number to a style.
 */
package com.dalbetra.utils;

import android.app.Activity;

import com.galronia.weishibao.R;

/**
 * 功能： 根据本地保存的设置切换应用的主题
 */

public class ThemeUtil {
    private static int theme;// 本地存的主题 THEME_DEFAULT=0 默认主题，THEME_PINK=1样式二
    public final static int THEME_DEFAULT = 0;
    public final static int THEME_PINK = 1;

    public static void changeToTheme(Activity activity) {
        // Reads the stored string with default "0"; a non-numeric value makes parseInt throw
        // NumberFormatException. setTheme affects only views inflated afterwards, so call this
        // before setContentView.
        theme= Integer.parseInt(FileUtil.getPreferencesString("themeStyle","theme",String.valueOf(THEME_DEFAULT)));
        switch (theme) {
            case THEME_DEFAULT:
                activity.setTheme(R.style.BlueThemeStyle);
                break;
            case THEME_PINK:
                activity.setTheme(R.style.RedThemeStyle);
                break;
            // Any number other than 0 or 1 falls back to the blue style, the same as the default.
            default:
                activity.setTheme(R.style.BlueThemeStyle);
        }
    }
}
