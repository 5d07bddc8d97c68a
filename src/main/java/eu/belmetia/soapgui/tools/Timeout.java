/*
 * Tracks a wall-clock deadline in milliseconds, starting when the object is created.
 */
package eu.belmetia.soapgui.tools;

import java.util.Date;

public class Timeout {
	long startInMs;
	long timeoutInMs;
	public Timeout( long timeoutInMs)
	{
		this.timeoutInMs = timeoutInMs;
		this.startInMs = new Date().getTime();
	}
	public boolean isOut()
	{
		// The comparison is strict: with 2000, isOut is still false at exactly 2000 ms elapsed and
		// true from 2001.
		if( (startInMs + timeoutInMs) < new Date().getTime() )
		{
			return true;
		}
		return false;
	}
	
		
}
