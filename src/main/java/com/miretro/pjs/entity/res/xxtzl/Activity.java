/*
 * Read-only record of one activity: a numeric id, its text and its time, kept as a string, with
 * getters but no setters.
 */
package com.miretro.pjs.entity.res.xxtzl;

public class Activity
{
	private int activityId;
	private String activity;
	private String activityTime;
	public int getActivityId()
	{
		return activityId;
	}
	public String getActivity()
	{
		return activity;
	}
	public String getActivityTime()
	{
		return activityTime;
	}
}
