package com.dalbetra.service;

import android.util.Log;

import com.dalbetra.cmdTask.CmdDevicesChange;
import com.dalbetra.cmdTask.CmdJobGet;
import com.dalbetra.cmdTask.CmdLogOut;

import java.net.InetAddress;
import java.util.Hashtable;

public class CmdHandler implements IcmdHandler {
	private String TAG ="CmdHandler";

	public static Object cmd_v = null;

	private java.util.Hashtable<String, Object> instanceCacheHashtable = null;

  @Override
  public Object Execute(UDPServer server, InetAddress fromIP, int fromPort, String Cmd, Object cmdValue) {
	 Log.e(TAG,"命令=="+Cmd+"命令参数=="+cmdValue);
    if (instanceCacheHashtable == null) {
      instanceCacheHashtable = new java.util.Hashtable<String, Object>();
    }

    if (instanceCacheHashtable.get(Cmd) != null) {
      ICmd i = (ICmd)instanceCacheHashtable.get(Cmd);
      return i.Execute(cmdValue);
    }
    Object obj = null;
    try {
			switch (Cmd) {
			case "CMD_Authorization":
				obj = new CmdJobGet();
				break;

			case "CMD_Logout":
				obj = new CmdLogOut();
				break;
			case "CMD_UserDevicesChange":
				obj = new CmdDevicesChange();
				break;

			default:
				obj = null;
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    

    if (obj == null) {
      return null;
    }
    instanceCacheHashtable.put(Cmd, obj);
    return ((ICmd)obj).Execute(cmdValue);
  }
}
