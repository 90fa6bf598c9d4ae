/*
 * Controls one background WorkerThreadUnicap that polls the server, using UnicapSemaphore to wake
 * it and bStopRunning to end its loop. startWorkerThread must run first: it creates the settings,
 * GPS tracker and web client the worker reads, starts the thread and signals it. startJob and
 * setEvent wake a waiting worker, and stopJobs sets the stop flag and wakes it so the loop can
 * end. UpdateLogs and UpdateSessionExpired forward to the owning MessengerService.
 */
package com.zenvotec.unicampus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.zenvotec.unicampus.GPSTracker;
import com.zenvotec.unicampus.MessengerService;

public class UnicampusJobManager 
{
	 AppSettings m_appSettings;
	 GPSTracker gps = null;
	    
	 /**
	  * volatile so the worker thread sees changes made from callers' threads.
	  */
	 volatile boolean bStopRunning 	= false;
	 
	 
	 String m_strUrl;
	 UnicapSemaphore unicapSemaphore= new UnicapSemaphore();
	 /**
	  * A Java Thread can be started only once; after this one terminates, startWorkerThread skips
	  * start and the worker stays stopped for this manager's lifetime.
	  */
	 WorkerThreadUnicap workerUnicap = new WorkerThreadUnicap(this); 
	 String m_strFileName,m_strReferenceNo="";
	 KYCWSClient m_client;
	 BroadcastReceiver ReceverDeliver,ReceverSent;
	 MessengerService dad = null;
	 
	 public UnicampusJobManager(MessengerService dad)
	 {
		 this.dad =dad;
	 }
	 public synchronized void startJob() 
	    {
		 bStopRunning	= false;
		 try {
			 if(dad.bOnline)
			 {
			   Thread.State sta = workerUnicap.getState();
		          // Only a worker blocked in one of the semaphore waits is signalled; a running
		          // worker finishes its pass first.
		          if(sta.equals(Thread.State.WAITING)||sta.equals(Thread.State.TIMED_WAITING)){
		            unicapSemaphore.setEvent();
			          }
			 }
			}catch(Exception m_Exception)
			{
            Log.e("Catch",m_Exception.toString());	
			}
	    }
	
	 public synchronized void startWorkerThread(Context context) 
	    {
		       try{
		        Boolean btru	= workerUnicap.isAlive();
		        Log.e("Worker Alive",btru.toString());
		        Thread.State sta = workerUnicap.getState();
		        Log.e("Thread State",sta.toString());
		        if(!btru)
		        {   m_appSettings = new AppSettings(context);
		        	gps = new GPSTracker(context);
		        	 m_strUrl 		= m_appSettings.getAppSetting("SettingURL");
		             m_client = new KYCWSClient(m_strUrl);
		        	if(!sta.equals(Thread.State.TERMINATED))
				    workerUnicap.start();
		        }	
		          // Signalled even when already alive, so a waiting worker runs a pass right away.
		          unicapSemaphore.setEvent();
		       }catch (Exception m_Exception) 
		   		{
		   	Log.e("Catch",m_Exception.toString());
			   }  
	    }
    
	  public void setEvent(){
		  bStopRunning		= false;
		  Thread.State sta = workerUnicap.getState();
		  if(sta.equals(Thread.State.WAITING)||sta.equals(Thread.State.TIMED_WAITING))
				unicapSemaphore.setEvent();	  
	  }
	  /**
	   * Unless the worker is waiting, blocks the calling thread until some other thread calls setEvent.
	   */
	  public void resetEvent(){
		  try{
			  Thread.State sta = workerUnicap.getState();
			  if(!sta.equals(Thread.State.WAITING)&&!sta.equals(Thread.State.TIMED_WAITING)){
				  unicapSemaphore.resetEvent();
				  unicapSemaphore.waitEvent();  
			  }
			  
			}
		  catch(InterruptedException e){
			  e.printStackTrace();
		  }
	  }
	  
	 /**
	  * Sets bStopRunning and wakes the worker so it can see the flag.
	  */
	 public synchronized void stopJobs()
	    { 
	    	bStopRunning	= true;
	    	// A worker that never started or has ended gets no signal, but the flag is still set.
	    	if(workerUnicap.isAlive())
	    	{
	    		try
	    		{
	    		unicapSemaphore.setEvent();
	    		
	    		}catch(Exception mException){}
	    		
	    	}
	    }
	 
	 
	 public void UpdateLogs(){
		  dad.sendMessageToLogsClient();
	 }
	 
	 public void UpdateSessionExpired(){
		  dad.SessionExpired();
	 }
	 
	  
}
