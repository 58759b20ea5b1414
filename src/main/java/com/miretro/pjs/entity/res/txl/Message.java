/*
 * Read-only record of one chat message in a session: sender and receiver names and ids, its mid,
 * record id and type, text, image, remark and creation time, returned exactly as received with no
 * formatting.
 */
package com.miretro.pjs.entity.res.txl;

/**
 * 投信链-聊天-获取会话中聊天记录（详情）列表-返回实体类
 */
public class Message {
	
	private String sessionId;
	
	private int recordId;
	
	private int recordType;
	
	private String fromUser;
	
	private String toUser;
	
	private int fromUid;
	
	private int toUid;
	
	/**
	 * Separate from recordId; both are exposed.
	 */
	private int mid;
	
	private String message;
	
	private String image;
	
	private String remark;
	
	private String createTime;

	public int getMid() {
		return mid;
	}

	public String getMessage() {
		return message;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getFromUid() {
		return fromUid;
	}

	public int getToUid() {
		return toUid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getRecordId() {
		return recordId;
	}

	public int getRecordType() {
		return recordType;
	}

	public String getFromUser() {
		return fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public String getImage() {
		return image;
	}

	public String getRemark() {
		return remark;
	}

}
