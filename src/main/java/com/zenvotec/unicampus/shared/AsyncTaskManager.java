package com.zenvotec.unicampus.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs a screen's tracked task behind a cancellable progress dialog, and hands the task
 * to the screen's listener when it finishes or is cancelled. The task survives a configuration
 * change through retainTask and handleRetainedTask.
 */
public class AsyncTaskManager implements DialogInterface.OnCancelListener
{
	Context m_context;
	ITaskCompleteListener m_listener;
	ProgressDialog m_progressDialog;
	TaskBase<?, ?> m_task;

	public AsyncTaskManager(Context context, ITaskCompleteListener listener)
	{
		m_context = context;
		m_listener = listener;
	}

	public void setupTask(TaskBase<?, ?> task)
	{
		m_task = task;
		showProgress();
		m_task.setManager(this);
		m_task.execute();
	}

	/**
	 * Drops the task being tracked: it still runs to the end, but its reply no longer reaches the
	 * listener. Only the task set up next reports back.
	 */
	public void resetTask()
	{
		if (m_task != null)
		{
			m_task.setManager(null);
		}
		dismissProgress();
		m_task = null;
	}

	public Object retainTask()
	{
		dismissProgress();
		if (m_task != null)
		{
			m_task.setManager(null);
		}
		return m_task;
	}

	public void handleRetainedTask(Object instance)
	{
		if (instance instanceof TaskBase)
		{
			m_task = (TaskBase<?, ?>) instance;
			if (!m_task.m_bDone)
			{
				showProgress();
			}
			m_task.setManager(this);
		}
	}

	void onTaskDone(TaskBase<?, ?> task)
	{
		dismissProgress();
		m_listener.onTaskComplete(task);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (m_task != null)
		{
			m_task.cancel(true);
		}
	}

	private void showProgress()
	{
		try
		{
			m_progressDialog = new ProgressDialog(m_context);
			m_progressDialog.setMessage("Please wait...");
			m_progressDialog.setCancelable(true);
			m_progressDialog.setOnCancelListener(this);
			m_progressDialog.show();
		}
		catch (Exception e)
		{
			// A context that cannot show a dialog runs the task without one.
			m_progressDialog = null;
		}
	}

	private void dismissProgress()
	{
		if (m_progressDialog != null && m_progressDialog.isShowing())
		{
			try
			{
				m_progressDialog.dismiss();
			}
			catch (Exception e)
			{
				// The window may already be gone.
			}
		}
		m_progressDialog = null;
	}
}
