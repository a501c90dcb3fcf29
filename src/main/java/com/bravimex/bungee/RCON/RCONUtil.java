/*
 * Sends one command line to a game server over RCON, using either an explicit address, port and
 * password or an rconData record. Any failure is printed and swallowed, so callers never see an
 * exception.
 */
package com.bravimex.bungee.RCON;

import com.bravimex.bungee.objects.rconData;

public class RCONUtil {
	
	public static void performCommand(String ip, int port, String password, String Command)
	{
		try 
		{
			RCON r = new RCON(ip, port, password.toCharArray());
			r.send(Command);
			System.out.print("RCON OUT: " + Command);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void performCommand(rconData rd, String Command)
	{
		String[] ip = rd.getRCONIp().split(" ");
		try 
		{
			RCON r = new RCON(ip[0], Integer.parseInt(ip[1]), rd.getRCONPassword().toCharArray());
			r.send(Command);
			System.out.print("RCON OUT: " + Command);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
