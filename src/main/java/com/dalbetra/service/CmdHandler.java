/*
 * Maps incoming UDP command names to ICmd objects and runs them with the command's value. Each
 * command object is created once and reused for later calls with the same name, and its return
 * value is handed back to the caller.
 */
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

	/**
	 * Command name to its ICmd instance; the table is created lazily on the first Execute call.
	 */
	private java.util.Hashtable<String, Object> instanceCacheHashtable = null;

  @Override
  public Object Execute(UDPServer server, InetAddress fromIP, int fromPort, String Cmd, Object cmdValue) {
	 Log.e(TAG,"命令=="+Cmd+"命令参数=="+cmdValue);
    if (instanceCacheHashtable == null) {
      instanceCacheHashtable = new java.util.Hashtable<String, Object>();
    }

    if (instanceCacheHashtable.get(Cmd) != null) {
      ICmd cached = (ICmd)instanceCacheHashtable.get(Cmd);
      return cached.Execute(cmdValue);
    }
    Object cmdTask = null;
    try {
			switch (Cmd) {
			case "CMD_Authorization":
				cmdTask = new CmdJobGet();
				break;

			case "CMD_Logout":
				cmdTask = new CmdLogOut();
				break;
			case "CMD_UserDevicesChange":
				cmdTask = new CmdDevicesChange();
				break;

			default:
				cmdTask = null;
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    

    // Unknown names return null and are not cached, so the switch runs again on every such call.
    if (cmdTask == null) {
      return null;
    }
    instanceCacheHashtable.put(Cmd, cmdTask);
    return ((ICmd)cmdTask).Execute(cmdValue);
  }
}
