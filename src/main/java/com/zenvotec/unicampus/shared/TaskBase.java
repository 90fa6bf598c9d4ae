package com.zenvotec.unicampus.shared;

import android.os.AsyncTask;

/**
 * A background task run by an AsyncTaskManager, which is told when it finishes or is cancelled.
 * The result is read with get().
 */
public abstract class TaskBase<Params, Result> extends AsyncTask<Params, Void, Result>
{
	AsyncTaskManager m_manager;
	boolean m_bDone = false;

	void setManager(AsyncTaskManager manager)
	{
		m_manager = manager;
		if (m_bDone && m_manager != null)
		{
			m_manager.onTaskDone(this);
		}
	}

	@Override
	protected void onPostExecute(Result result)
	{
		done();
	}

	@Override
	protected void onCancelled()
	{
		done();
	}

	private void done()
	{
		m_bDone = true;
		if (m_manager != null)
		{
			m_manager.onTaskDone(this);
		}
	}
}
