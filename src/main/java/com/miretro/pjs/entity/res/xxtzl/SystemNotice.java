/*
 * Read-only record of one system notice: a numeric id, its text and its time, kept as a string,
 * with getters but no setters.
 */
package com.miretro.pjs.entity.res.xxtzl;

public class SystemNotice
{
	private int noticeId;
	private String notice;
	private String noticeTime;
	public int getNoticeId()
	{
		return noticeId;
	}
	public String getNotice()
	{
		return notice;
	}
	public String getNoticeTime()
	{
		return noticeTime;
	}
}
