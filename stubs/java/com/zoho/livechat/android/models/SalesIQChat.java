/*
 * Stand-in for the support-chat SDK, which isn't served: a conversation as the chat screen and the
 * in-memory conversation store keep it.
 */
package com.zoho.livechat.android.models;

/** A conversation of the visitor with the support team. */
public class SalesIQChat {
    /** What a conversation is. */
    public enum ChatType {
        Chat
    }
    /** The conversation's id. */
    private String convID;
    /** The chat's id; the store's key. */
    private String chid;
    /** The visitor the chat belongs to. */
    private String visitorid;
    /** When the chat was opened. */
    private long time;
    /** 1 waiting for an operator, 2 with an operator, 3 missed, 4 ended, 5 question sent, 6 question withdrawn, 7 waiting for the form. */
    private int status;
    private ChatType type;
    private String deptid;
    private String departmentName;
    private String attenderid;
    private String attenderName;
    private String attenderEmail;
    private String attenderImgkey;
    /** Text typed but not sent. */
    private String draft;
    /** The visitor's first question. */
    private String question;
    private int unreadCount;
    private int queuePosition;
    private long queueStartTime;
    /** Seconds of waiting per queue position. */
    private long queueEndTime;
    private long timerStartTime;
    private int timerEndTime;
    private long waitingTimerStartTime;
    private long lastmsgtime;
    private String rchatid;
    private String visitid;
    private String pkid;
    private boolean botAttender;
    /** True when the chat was started by a trigger, not by the visitor. */
    private boolean triggeredChat;
    private boolean callEnabledForAttender;
    /** True once the chat's older messages have been loaded. */
    private boolean topSyncCompleted;

    public SalesIQChat(String convID, String chid, String visitorid, long time, int status, ChatType type) {
        this.convID = convID;
        this.chid = chid;
        this.visitorid = visitorid;
        this.time = time;
        this.status = status;
        this.type = type;
        this.lastmsgtime = time;
    }

    /** True while the visitor waits in the operators' queue. */
    public boolean canShowQueue() {
        return queuePosition > 0 && status != 2 && status != 3 && status != 4;
    }

    /** True when the queue can be shown with its waiting time. */
    public boolean canShowQueueLayout() {
        return canShowQueue() && queueEndTime > 0;
    }

    public String getConvID() {
        return convID;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(String visitorid) {
        this.visitorid = visitorid;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ChatType getType() {
        return type;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getAttenderid() {
        return attenderid;
    }

    public void setAttenderid(String attenderid) {
        this.attenderid = attenderid;
    }

    public String getAttenderName() {
        return attenderName;
    }

    public void setAttenderName(String attenderName) {
        this.attenderName = attenderName;
    }

    public String getAttenderEmail() {
        return attenderEmail;
    }

    public void setAttenderEmail(String attenderEmail) {
        this.attenderEmail = attenderEmail;
    }

    public String getAttenderImgkey() {
        return attenderImgkey;
    }

    public void setAttenderImgkey(String attenderImgkey) {
        this.attenderImgkey = attenderImgkey;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public long getQueueStartTime() {
        return queueStartTime;
    }

    public void setQueueStartTime(long queueStartTime) {
        this.queueStartTime = queueStartTime;
    }

    public long getQueueEndTime() {
        return queueEndTime;
    }

    public long getTimerStartTime() {
        return timerStartTime;
    }

    public void setTimerStartTime(long timerStartTime) {
        this.timerStartTime = timerStartTime;
    }

    public int getTimerEndTime() {
        return timerEndTime;
    }

    public void setTimerEndTime(int timerEndTime) {
        this.timerEndTime = timerEndTime;
    }

    public long getWaitingTimerStartTime() {
        return waitingTimerStartTime;
    }

    public long getLastmsgtime() {
        return lastmsgtime;
    }

    public void setLastmsgtime(long lastmsgtime) {
        this.lastmsgtime = lastmsgtime;
    }

    public String getRchatid() {
        return rchatid;
    }

    public void setRchatid(String rchatid) {
        this.rchatid = rchatid;
    }

    public String getVisitid() {
        return visitid;
    }

    public String getPkid() {
        return pkid;
    }

    public boolean isBotAttender() {
        return botAttender;
    }

    public void setBotAttender(boolean botAttender) {
        this.botAttender = botAttender;
    }

    public boolean isTriggeredChat() {
        return triggeredChat;
    }

    public void setTriggeredChat(boolean triggeredChat) {
        this.triggeredChat = triggeredChat;
    }

    public boolean isCallEnabledForAttender() {
        return callEnabledForAttender;
    }

    public boolean isTopSyncCompleted() {
        return topSyncCompleted;
    }

    public void setTopSyncCompleted(boolean topSyncCompleted) {
        this.topSyncCompleted = topSyncCompleted;
    }
}
