/*
 * Client side of a JSON-over-UDP command channel bound to a fixed local port. init opens the
 * socket and starts two threads: ListerTh receives datagrams and hands each to a pool task, and
 * SnyTh periodically sends CMD_SnyChannel and stores the host:port reply. sendCmdWaitReturn tags
 * each outgoing request with a random ID and waits for the matching reply, which the receive task
 * puts into retrunValueCache. Incoming requests run through cmdHander, and their results are
 * cached by request ID in handleEndCache, so a repeated request is answered without running the
 * command again. init must run before any send.
 */
package com.dalbetra.service;

import com.google.gson.Gson;
import com.dalbetra.bean.HandleCacheModle;
import com.dalbetra.bean.MsgModel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UDPServer
{
  public int LocalProt = 0;
  public String ServerIp;
  public int ServerPort;
  public String wapIp;
  public int wapPort;
  public String IMIDCard;
  public String IMToken;
  public DatagramSocket socket = null;
  private ListerTh listerTh = null;
  private SnyTh synTh = null;
  /**
   * Request ID to reply value for calls still waiting in sendCmdWaitReturn; a placeholder string
   * marks an ID that has no reply yet.
   */
  private Map retrunValueCache = null;
  /**
   * Request ID to HandleCacheModle for received requests. The entry holds a marker while the
   * command runs and its result afterwards, plus the last time the ID was seen.
   */
  private Map handleEndCache = null;

  public InetAddress serverAddr = null;
  public DatagramPacket packet = null;

  /**
   * Total wait in ms before sendCmdWaitReturn gives up.
   */
  private int ResponseOutTime = 28000;

  /**
   * Age in ms after which handled-request entries are purged.
   */
  private int RequestCacheOutTime = 30000;

  ExecutorService receiveHanderThreadPool = Executors.newCachedThreadPool();
  public IcmdHandler cmdHander = null;
  private static final String TAG = "UDPServer";

  public UDPServer(String ServerIp, int ServerPort, String IMIDCard, String IMToken, int LocalProt)
  {
    this.ServerIp = ServerIp;
    this.ServerPort = ServerPort;
    this.IMIDCard = IMIDCard;
    this.IMToken = IMToken;
    this.LocalProt = LocalProt;
  }

  public void init() throws SocketException, IOException {
    this.socket = new DatagramSocket(this.LocalProt);
    this.retrunValueCache = Collections.synchronizedMap(new HashMap());
    this.handleEndCache = new ConcurrentHashMap();
    this.serverAddr = InetAddress.getByName(this.ServerIp);

    if (this.listerTh == null) {
      this.listerTh = new ListerTh();
      this.listerTh.start();
    }
    if (this.synTh == null) {
      this.synTh = new SnyTh();
      this.synTh.start();
    }
  }

  public void disposable() {
    if (this.listerTh != null) {
      // The threads stop only at their next loop check. Closing the socket below makes a blocked
      // receive throw, which lets ListerTh reach that check.
      this.listerTh.isRun = false;
      this.listerTh = null;
    }
    if (this.synTh != null) {
      this.synTh.isRun = false;
      this.synTh = null;
    }
    if (this.socket != null) {
      this.socket.close();
      this.socket.disconnect();
      this.socket = null;
    }
  }

  /**
   * Each datagram is sent on its own new thread, so the call returns before sending and socket
   * errors land in SendDataTH.exception instead of being thrown.
   */
  public void send(InetAddress Ip, int port, byte[] bytes) throws IOException { SendDataTH sth = new SendDataTH(Ip, port, bytes);
    sth.start(); }

  public void send(InetAddress Ip, int port, MsgModel msg) throws IOException
  {
    String msgJson = new Gson().toJson(msg);
    byte[] bytes = msgJson.getBytes("utf-8");
    send(Ip, port, bytes);
  }

  public void send(InetAddress Ip, int port, String msg) throws IOException {
    byte[] bytes = msg.getBytes("utf-8");
    send(Ip, port, bytes);
  }

  public void send(byte[] bytes) throws IOException {
    send(this.serverAddr, this.ServerPort, bytes);
  }

  public void send(MsgModel msg) throws IOException {
    send(this.serverAddr, this.ServerPort, msg);
  }

  class SnyTh extends Thread {
    public boolean isRun = true;

    SnyTh() {  } 
    public void run() {
      while (this.isRun)
        try {
          // Blocks up to 28 seconds. On success the thread waits 20 seconds before the next sync,
          // but after an exception it loops again at once.
          Object reply = UDPServer.this.sendCmdWaitReturn("CMD_SnyChannel", UDPServer.this.IMToken);
          // The reply is expected as host:port; a reply without a colon throws here and is caught
          // below.
          String[] IpPort = reply.toString().split(":");
          UDPServer.this.wapIp = IpPort[0];
          UDPServer.this.wapPort = Integer.parseInt(IpPort[1]);
          Thread.sleep(20000L);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
    }
  }

  public Object sendCmdWaitReturn(String cmd, Object value) throws Exception
  {
    return sendCmdWaitReturn(this.serverAddr, this.ServerPort, cmd, value);
  }

  public Object sendCmdWaitReturn(InetAddress Ip, int port, String cmd, Object value) throws Exception
  {
    String requestId = UUID.randomUUID().toString();

    MsgModel msg = new MsgModel();
    msg.SIC = this.IMIDCard;
    msg.C = cmd;
    msg.R = requestId;
    msg.V = value;

    // outTime counts elapsed ms in 100 ms steps. The message goes out at 0, 1000, 3000 and every
    // further 3000 up to 27000, 11 sends in all, before the wait ends at 28000 and throws.
    int outTime = 0;
    String flag = "!@#$%^&*()";
    // The placeholder marks this ID as pending; ReceiveHander stores a reply only for IDs already
    // present in the map.
    this.retrunValueCache.put(requestId, flag);

    do
    {
      if ((outTime % 3000 == 0) || (outTime == 1000)) {
        send(Ip, port, msg);
      }
      Thread.sleep(100L);
      outTime += 100;
      // Any value other than the placeholder, including null, counts as the reply; the entry is
      // removed before returning so the map doesn't grow.
      if (!flag.equals(this.retrunValueCache.get(requestId))) {
        Object v = this.retrunValueCache.get(requestId);
        this.retrunValueCache.remove(requestId);
        return v;
      }
    }while (outTime < this.ResponseOutTime);

    this.retrunValueCache.remove(requestId);
    throw new Exception("等待超时");
  }

  class ListerTh extends Thread
  {
    public boolean isRun = true;

    ListerTh()
    {
    }

    public void run()
    {
      while (this.isRun)
        try {
          // Datagrams longer than 2000 bytes are truncated to the buffer size.
          DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
          UDPServer.this.socket.receive(p);
          UDPServer.ReceiveHander h = new UDPServer.ReceiveHander(p);
          UDPServer.this.receiveHanderThreadPool.execute(h);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
    }
  }

  class ReceiveHander
    implements Runnable
  {
    DatagramPacket packet;

    public ReceiveHander(DatagramPacket packet)
    {
      this.packet = packet;
    }

    public void run() {
      MsgModel msgModel = null;
      HandleCacheModle cacheModle = null;
      try {
        InetAddress ip;
        int port;
        byte[] data = new byte[this.packet.getLength()];
        System.arraycopy(this.packet.getData(), 0, data, 0, data.length);

        ip = this.packet.getAddress();
        port = this.packet.getPort();

        try
        {
          String msgStr = new String(data, 0, data.length, "UTF-8").trim();
          Gson gson = new Gson();

          msgModel = gson.fromJson(msgStr, MsgModel.class);
        } catch (Exception e) {
          // Data that isn't valid JSON goes to the handler raw, with a null command, and gets no
          // reply.
          if (UDPServer.this.cmdHander != null) {
            UDPServer.this.cmdHander.Execute(UDPServer.this, ip, port, null, data);
          }
          return;
        }
        MsgModel retrunmsg = new MsgModel();
        retrunmsg.SIC = UDPServer.this.IMIDCard;
        retrunmsg.RIC = msgModel.SIC;
        retrunmsg.R = msgModel.R;

        // A message with no command is a reply. Its value is stored only if its request ID is
        // still pending, so late or unknown replies are dropped.
        if ((msgModel.C == null) || (msgModel.C.isEmpty()))
        {
          if ((msgModel.R != null) && (!msgModel.R.isEmpty()) && 
            (UDPServer.this.retrunValueCache.get(msgModel.R) != null)) {
            UDPServer.this.retrunValueCache.put(msgModel.R, msgModel.V);
          }

          return;
        }
        if ((msgModel.R != null) && (!msgModel.R.isEmpty())) {
          Object handled = UDPServer.this.handleEndCache.get(msgModel.R);
          // A repeated request ID refreshes the entry's time. While the marker is still set the
          // command is running and the duplicate is dropped; otherwise the cached result is sent
          // back without running the command again.
          if (handled != null) {
            ((HandleCacheModle)handled).setRunTime(System.currentTimeMillis());
            if ((((HandleCacheModle)handled).getValue() instanceof String)) {
              String str = ((HandleCacheModle)handled).getValue().toString();
              if (str.equals("!#!@#@!"))
                return;
            }
            retrunmsg.V = ((HandleCacheModle)handled).getValue();
            UDPServer.this.send(ip, port, retrunmsg);
            return;
          }
          // The marker is inserted before execution so that retransmissions arriving while the
          // command runs are recognised.
          cacheModle = new HandleCacheModle(System.currentTimeMillis(), "!#!@#@!");
          UDPServer.this.handleEndCache.put(msgModel.R, cacheModle);

          
          // Entries not seen for 30,000 ms or more are purged on each new request; keys are
          // collected first and removed afterwards.
          List<Object> removeKeys = new ArrayList();
          for (Object key : UDPServer.this.handleEndCache.keySet()) {
            Object entry = UDPServer.this.handleEndCache.get(key);
            if (System.currentTimeMillis() - ((HandleCacheModle)entry).getRunTime() >= UDPServer.this.RequestCacheOutTime) {
              removeKeys.add(key);
            }
          }
          for (Object key : removeKeys) {
            UDPServer.this.handleEndCache.remove(key);
          }
        }

        if (UDPServer.this.cmdHander == null) {
          return;
        }
        retrunmsg.V = UDPServer.this.cmdHander.Execute(UDPServer.this, ip, port, msgModel.C, msgModel.V);
        // Only requests that carried a request ID get a reply; the result is cached after sending
        // so later duplicates receive the same value.
        if (cacheModle != null) {
          UDPServer.this.send(ip, port, retrunmsg);
          cacheModle.setValue(retrunmsg.V); } return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // On failure the entry is removed, so a retransmission runs the command again instead of
        // being dropped as in progress.
        if (cacheModle != null) {
          UDPServer.this.handleEndCache.remove(msgModel.R);
        }
      }
    }
  }

  class SendDataTH extends Thread {
    byte[] msg;
    int ipPort;
    InetAddress ipAddress = null;
    public Exception exception = null;

    public SendDataTH(InetAddress ip, int port, byte[] msgBytes) {
      this.ipAddress = ip;
      this.ipPort = port;
      this.msg = msgBytes;
    }

    public void run() { 
      try {
        DatagramPacket p = new DatagramPacket(this.msg, this.msg.length, this.ipAddress, this.ipPort);
        UDPServer.this.socket.send(p);
      } catch (Exception ex) {
        this.exception = ex;
      }
    }
  }
}
