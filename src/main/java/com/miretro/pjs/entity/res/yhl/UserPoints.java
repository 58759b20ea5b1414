/*
 * Holds a status code and a point total; the points are returned as text.
 */
package com.miretro.pjs.entity.res.yhl;

public class UserPoints
{
	private int status;
	private int points;
	public String getPoints()
	{
		return String.valueOf(points);
	}
	public int getStatus()
	{
		return status;
	}
}
