package com.dalbetra.service;

import java.net.InetAddress;

public interface IcmdHandler
{
  public abstract Object Execute(UDPServer paramUDPServer, InetAddress paramInetAddress, int paramInt, String paramString, Object paramObject);
}
