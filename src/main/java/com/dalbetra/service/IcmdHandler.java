/*
 * Handler UDPServer calls for each received command; its result becomes the reply value.
 */
package com.dalbetra.service;

import java.net.InetAddress;

public interface IcmdHandler
{
  public abstract Object Execute(UDPServer server, InetAddress fromIP, int fromPort, String Cmd, Object cmdValue);
}
