/*
 * Holds an AssetManager, Context and web-service timeout in static fields: instance setters write
 * them and static getters read them, so values set through any instance are shared.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.content.res.AssetManager;

public class ObjectAssetManager {
	static AssetManager m_assetManager;
	static Context m_context;
	static int nWebserviceTimeout;

	public void put(AssetManager assetManager)
	{
		m_assetManager = assetManager;
	}
	
	public static AssetManager getAssetManager()
	{
		return m_assetManager;
	}
	/**
	 * Returns 0 until putWebServiceTimeout has run.
	 */
	public static int getWebServiceTimeout()
	{
		return nWebserviceTimeout;
	}
	
	public void putWebServiceTimeout(int timeout)
	{
		nWebserviceTimeout= timeout;
	}

	public void putContext(Context context) 
	{
		m_context=context;		
	}
	public static Context getContext() {		
		return m_context;
	}
}
