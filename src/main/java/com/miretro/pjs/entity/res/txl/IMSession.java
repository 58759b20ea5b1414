/*
 * Serializable summary of one chat session among recent contacts: the latest record's id, type,
 * text or image, both parties' names and ids, its time and an unread count. Only session id,
 * record id and record type have setters, so only those three can change after the object is
 * received. getFormUidStr gives the sender id as text.
 */
package com.miretro.pjs.entity.res.txl;

import java.io.Serializable;

/**
 * 投信链-最近联系人-获取会话详情列表接口-会话信息实体类
 */
public class IMSession implements Serializable{
	
	private static final long serialVersionUID = 8899612117046128102L;

	private String sessionId;
	
	private int recordId;
	
	private int recordType;
	
	private String message;
	
	private String image;
	
	private String createTime;
	
	private String fromUser;
	
	private String toUser;
	
	private int fromUid;
	
	private int toUid;
	
	private int unread;
	
	public String getSessionId() {
		return sessionId;
	}

	public int getRecordId() {
		return recordId;
	}

	public int getRecordType() {
		return recordType;
	}

	public String getMessage() {
		return message;
	}

	public String getImage() {
		return image;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getFromUser() {
		return fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public int getFromUid() {
		return fromUid;
	}
	
	/**
	 * Decimal text of fromUid, e.g. 7 gives "7".
	 */
	public String getFormUidStr() {
		return fromUid+"";
	}

	public int getToUid() {
		return toUid;
	}
	
	public int getUnread() {
		return unread;
	}

	/**
	 * The setters below cover the session and record identity only; names, ids, content and unread
	 * stay as received.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	
}
