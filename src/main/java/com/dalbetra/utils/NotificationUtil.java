/*
 * Posts and cancels status-bar notifications through the system NotificationManager. The three
 * showNotification overloads build the same auto-cancelling notification with default sound,
 * vibration and lights, and differ in what a tap does (nothing, launch a caller-supplied Intent,
 * or launch LoginActivity) and in LED color. Posting with an ID that is already showing replaces
 * that notification, and clearNotification or clearAllNotification remove them. The public static
 * ID fields are shared mutable state; the Intent overload records its ID in
 * CANCLENOTIFICATION_FEED_ID so it can be cancelled later.
 */
package com.dalbetra.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.galronia.weishibao.R;
import com.dalbetra.activity.LoginActivity;

public class NotificationUtil {

    private static final String TAG="NotificationUtil";

    // 通知栏显示通知的ID = EXE通知
    public static int NOTIFICATION_CARDS_ID = 1;
    // 通知栏显示通知的ID = Activity通知
    public static int NOTIFICATION_ACTIVITY_ID = 2;
    // FEED 显示通知的ID
    public static int NOTIFICATION_FEED_ID = 10;
    //记录添加的FEED的ID 用来消除通知栏里的通知
    public static int CANCLENOTIFICATION_FEED_ID;

    /**
     * 不添加点击事件
     *
     * @param context
     * @param notificationID
     * @param title
     * @param content
     */
    public static void showNotification(Context context, int notificationID, String title, String content) {
        // 1.获取一个通知管理器
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2.获取通知对象
        Notification notification = new Notification.Builder(context)
                .setContentTitle(title)                                        // 点开后的标题
                .setContentText(content)                                        // 点开后的内容
                .setSmallIcon(R.drawable.applogo)                                // 右上角小图标
                .setTicker(content)                                                // 导航栏一闪即逝的内容
                .setWhen(System.currentTimeMillis())                        // 通知产生的后的时间
                .build();
        /**
         * Notification.FLAG_AUTO_CANCEL      该通知能被状态栏的清除按钮给清除掉
         * Notification.FLAG_NO_CLEAR          该通知不能被状态栏的清除按钮给清除掉
         * Notification.FLAG_ONGOING_EVENT     通知放置在正在运行
         * Notification.FLAG_INSISTENT         是否一直进行，比如音乐一直播放，知道用户响应
         */
        notification.flags= Notification.FLAG_AUTO_CANCEL;

        //开启默认的设置
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS;

        //设置灯光
        notification.ledARGB = Color.BLUE;
        // Blue LED kept lit for 5000 ms; the Intent overload uses yellow and the login overload
        // uses red.
        notification.ledOnMS = 5000;

        // 3.设置到通知管理器中
        notificationManager.notify(notificationID, notification);
    }

    /**
     * 添加点击事件，点击后打开传入的Intent
     *
     * @param context
     * @param notificationID
     * @param title
     * @param content
     * @param intent
     */
    public static void showNotification(Context context, int notificationID, String title, String content, Intent intent) {
        // 设置全局变量
        CANCLENOTIFICATION_FEED_ID = notificationID;
        // 1.获取一个通知管理器
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1.1 点击后 消失 打开指定活动
        // 先判断点击后是否打开一个活动
        PendingIntent pendingIntent = null;
        // A tap action is attached only when both content and intent are non-null; otherwise
        // setContentIntent receives null and the notification has no tap action.
        if (content != null && intent != null) {
            // With request code 0 and flags 0, an existing PendingIntent matching this intent is
            // reused with its original extras, so a later call that differs only in extras can
            // still launch the old ones.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0
            );
        }

        // 2.获取通知对象
        Notification notification = new Notification.Builder(context)
                .setContentTitle(title)                                        // 点开后的标题
                .setContentText(content)                                        // 点开后的内容
                .setSmallIcon(R.drawable.applogo)                                // 右上角小图标
                .setTicker(content)                                                // 导航栏一闪即逝的内容
                .setWhen(System.currentTimeMillis())                        // 通知产生的后的时间
                .setContentIntent(pendingIntent)
                .build();
        /**
         * Notification.FLAG_AUTO_CANCEL      该通知能被状态栏的清除按钮给清除掉
         * Notification.FLAG_NO_CLEAR          该通知不能被状态栏的清除按钮给清除掉
         * Notification.FLAG_ONGOING_EVENT     通知放置在正在运行
         * Notification.FLAG_INSISTENT         是否一直进行，比如音乐一直播放，知道用户响应
         */
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        //开启默认的设置
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

        //设置灯光
        notification.ledARGB = Color.YELLOW;
        // Same 5000 ms LED timing as the other overloads, in yellow.
        notification.ledOnMS = 5000;

        // 3.设置到通知管理器中
        notificationManager.notify(notificationID, notification);

    }

    /**
     * 添加点击事件，点击后打开登录界面
     *
     * @param context
     * @param notificationID
     * @param title
     * @param content
     * @param file_info           不为空时才添加点击事件
     */
    public static void showNotification(Context context, int notificationID, String title, String content, String file_info) {
        // 1.1 点击后 消失 打开指定活动
        // 先判断点击后是否打开一个活动
        PendingIntent pendingIntent = null;
        // file_info is only tested for null; its value is not put in the intent, so a tap always
        // opens LoginActivity.
        if (content != null && file_info != null) {
            // The intent always targets LoginActivity.
            Intent intent = new Intent(context, LoginActivity.class);

            // NEW_TASK allows the launch from a notification outside any activity task; CLEAR_TOP
            // brings an existing LoginActivity forward and closes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before creating this
            // one, so taps on older notifications from this overload no longer launch anything.
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // 1.获取一个通知管理器
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 2.获取通知对象
        Notification notification = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.applogo)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .build();

        /**
         * Notification.FLAG_AUTO_CANCEL      该通知能被状态栏的清除按钮给清除掉
         * Notification.FLAG_NO_CLEAR          该通知不能被状态栏的清除按钮给清除掉
         * Notification.FLAG_ONGOING_EVENT     通知放置在正在运行
         * Notification.FLAG_INSISTENT         是否一直进行，比如音乐一直播放，知道用户响应
         */
        notification.flags = Notification.FLAG_AUTO_CANCEL;
                //开启默认的设置
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS;
        //设置灯光
        notification.ledARGB = Color.RED;
        // Red LED for 5000 ms; unlike the other overloads, the ticker shows the title rather than
        // the content.
        notification.ledOnMS = 5000;
        // 3.设置到通知管理器中
        notificationManager.notify(notificationID, notification);
    }

    /**
     * 消除一个通知
     */
    public static void clearNotification(Context context, int notificationID) {
        // Removes only the notification posted with this ID; an ID that is not showing is ignored.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationID);
    }

    /**
     * 消除所有通知
     */
    public static void clearAllNotification(Context context) {
        // Cancels every notification this app has posted, whatever overload or ID created it.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

}
