/*
 * Single-flag event built on wait and notify: setEvent raises the flag and wakes one waiter,
 * waitEvent blocks until it is raised, the timed wait returns after at most the timeout, and both
 * waits clear the flag on exit.
 */
package com.zenvotec.unicampus.shared;

class UnicapSemaphore
{
private boolean signal = false;
public synchronized void setEvent() { this.signal = true; notify(); }
public synchronized void resetEvent() { this.signal = false; }
public synchronized void waitEvent() throws InterruptedException
{
	try
	{
	    while(!this.signal) wait();
	}
	catch(Exception e)
	{}
	finally
	{
		this.signal = false;
	}
}
public synchronized void waitEventForTime(long i) throws InterruptedException
{
	try
	{
	    if(!this.signal) wait(i);
	}
	catch(Exception e)
	{}
	finally
	{
		this.signal = false;
	}
}
}
