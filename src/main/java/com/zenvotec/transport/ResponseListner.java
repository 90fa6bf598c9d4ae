package com.zenvotec.transport;

/**
 * Hears the reply of a CoomunicationTask request: the reply body and the case number the caller
 * gave the task.
 */
public interface ResponseListner
{
	void onTaskComplete(String result, int m_Case) throws Exception;
}
