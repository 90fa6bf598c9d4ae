package com.zenvotec.unicampus.shared;

/**
 * A screen that hands its server calls to an AsyncTaskManager and reads each reply here.
 */
public interface ITaskCompleteListener
{
	void onTaskComplete(TaskBase<?, ?> task);
}
