/*
 * Holds one RFCOMM connection to a Bluetooth device and exchanges Gson-encoded JSON text over it.
 * sendCmdWaitReturn wraps a command in a MsgModel and sends it through SendMsg. It then polls the
 * input stream until the collected bytes parse as a MsgModel, and returns that message's V. Both
 * send paths are synchronized on the instance, so a request and its reply do not interleave with
 * another send. A failure or timeout closes the socket through disposable and clears isLinked, and
 * nothing here reconnects it.
 */
package com.dalbetra.bluetoothset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.google.gson.Gson;
import com.dalbetra.bean.MsgModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BlueSocket {

    private static  final String Tag="BlueSocket";


    private BluetoothDevice device;
    private BluetoothSocket socket;

    private Gson gson = new Gson();
    /**
     * Set only after connect succeeds, and cleared by disposable and by both failure paths.
     */
    public boolean isLinked = false ;

    /**
     * The constructor connects before returning, so every instance that exists has an open RFCOMM
     * link. If connect() fails, the socket is closed, the exception propagates and no object is
     * created.
     */
    public BlueSocket(BluetoothDevice device) throws Exception {
        this.device = device;
        // PRIVATE_UUID is the standard Serial Port Profile UUID.
        socket = this.device.createRfcommSocketToServiceRecord(BlueUtils.PRIVATE_UUID);
        try {
            socket.connect();
        } catch (IOException ex) {
            socket.close();
            throw ex;
        }
        isLinked = true;
    }


    public void disposable() throws IOException {
        if(socket != null){
            socket.close();
        }
        if(isLinked){
            isLinked = false;
        }
    }

    public synchronized void SendMsg(Object msg) throws IOException {
        try {
            String str = gson.toJson(msg);
            byte[] data = str.getBytes("utf-8");
            socket.getOutputStream().write(data);
        }catch (IOException ex){
            disposable();
            isLinked = false;
            throw  ex;
        }
    }


    /*
     *
     * 向服务器端发送命令，并等待对方回复一个消息
     *
     * */
    public synchronized Object sendCmdWaitReturn(String senderId, String cmd, Object value) throws Exception {

        try{

            String requestId = UUID.randomUUID().toString();

            MsgModel msg = new MsgModel();
            msg.SIC = senderId;
            msg.C = cmd;
            msg.R = requestId;
            msg.V = value;
            SendMsg(msg);

            InputStream input = socket.getInputStream();
            byte[] data = new byte[10240];
            int count;
            String result = "";
            ByteArrayOutputStream received = new ByteArrayOutputStream();

            int ms = 0;

            while (true) {
                Thread.sleep(10);
                ms += 10;
                // ms counts only the 10 ms sleeps and not time spent in read, so the limit comes
                // after 2000 polling rounds. The timeout exception lands in the catch below and
                // closes the socket.
                if(ms >= 20000){
                    throw new Exception(" Request timed out");
                }
                // Checking available() keeps read from blocking when no bytes have arrived, so the
                // timeout check keeps running.
                if(input.available() < 1)
                    continue;
                count = input.read(data);
                if (count > 0) {
                    byte[] tempdata = new byte[count];
                    for (int i = 0; i < count; i++) {
                        tempdata[i] = data[i];
                    }
                    received.write(tempdata, 0, count);
                    // The whole buffer is decoded again on each chunk, so a multi-byte UTF-8
                    // character split across two reads decodes correctly once its last bytes
                    // arrive.
                    result = new String(received.toByteArray(), "utf-8");
                    MsgModel rmsg ;
                    try{
                        // Keep reading until the buffered text parses as a complete message
                        rmsg = new Gson().fromJson(result, MsgModel.class);
                    }catch (Exception ex){
                        continue;
                    }

                    return rmsg.V;
                }
            }
        }
        catch (Exception ex){
            disposable();
            isLinked = false;
            throw  ex;
        }
    }

    private class RequestThread extends Thread {

    }
}
