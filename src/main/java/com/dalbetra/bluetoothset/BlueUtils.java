/*
 * Static helpers around the default BluetoothAdapter, plus shared Bluetooth constants and flags.
 * The name, enable, disable and stop-discovery methods use the adapter field that initBluetooth
 * fills, so initBluetooth must run first. On a device with no Bluetooth that field stays null.
 * isBLESupported and getManager work from a Context and do not need the adapter.
 */
package com.dalbetra.bluetoothset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public class BlueUtils {

    public  static  final  String  CHARATICS = "00001102-0000-1000-8000-00805f9b34fb";

    /**
     * BlueSocket opens its RFCOMM socket with this Serial Port Profile UUID.
     * SERVICE_DEVICE_INFORMATION holds the same UUID text in lower case.
     */
    public static final UUID PRIVATE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private  static BluetoothAdapter bluetoothAdapter;
    /**
     * Starts as NONE, one of the three roles in the enum below.
     */
    public static ServerOrCilent serviceOrCilent = ServerOrCilent.NONE;
    public  static  String BlueToothAddress =null;
    public static String lastblueToothAddress =null;

public static  final String SERVICE_DEVICE_INFORMATION ="00001101-0000-1000-8000-00805f9b34fb";


    /**
     * 判断蓝牙是否处于开启状态
     */
    public static boolean isOpen = false;

    //判断蓝牙连接
    public static enum ServerOrCilent {
        NONE,
        SERVICE,
        CILENT
    }


    /***
     * 是否支持BLE蓝牙
     * @param context
     * @return
     */
    public static boolean isBLESupported(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }


    /**
     * 获取蓝牙管理器
     * @param context
     * @return
     */
    public static BluetoothManager getManager(final Context context) {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }


    /**
     * 初始化蓝牙
     */
    public static void initBluetooth() {
        // getDefaultAdapter returns null when the hardware has no Bluetooth, and then nothing is
        // enabled.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            //如果没开启就开启
            if (!bluetoothAdapter.isEnabled()) {
                // enable() is asynchronous, so isEnabled may still be false right after this call.
                openBluetooth();
            }
        }
    }


    /**
     * 设置蓝牙名称
     */
    public static void setBluetoothName(String name) {
        bluetoothAdapter.setName(name);
    }

    /**
     * 获取蓝牙名称
     */
    public static String getBluetoohName() {
        return bluetoothAdapter.getName();
    }


    /**
     * 开启蓝牙
     */
    public static void openBluetooth() {
        bluetoothAdapter.enable();
    }


    /**
     * 关闭蓝牙
     */
    public static void closeBluetooth() {
        bluetoothAdapter.disable();
    }

    /**
     * 打开其他设备可以发现本机
     */
    public static void openDiscovery(int duration) {
        //可见性最长不能超过5分钟,小于等于0或大于300按0处理
        if (duration <= 0 || duration > 300) {
            // For example, 0, -5 and 301 all become 0, while 120 is kept.
            duration = 0;
        }
        Intent discoveryIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoveryIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
    }

    /**
     * 停止搜索
     */
    public static void stopDiscovery(){
        bluetoothAdapter.cancelDiscovery();
    }

}
