/*
 * Holds one pushed event message as plain strings, with no parsing or checking of any field; each
 * accessor keeps its field's exact spelling, capital letters and underscores included.
 */
package cn.gallatec.reader.base.vo;

import lombok.Data;

import java.io.Serializable;

@Data
public class MessagePushVO implements Serializable{

    /**
     * JavaBeans introspection turns getToUserName into the property toUserName, while the field
     * itself is ToUserName, so binding by property and binding by field expect different key
     * spellings.
     */
    private String ToUserName;
    private String FromUserName;
    /**
     * Kept as text, so sorting or comparing on it goes by characters, not by time.
     */
    private String CreateTime;
    private String MsgType;
    private String Event;
    private String isrisky;
    /**
     * Holds a JSON document as one unparsed string; callers must parse it themselves.
     */
    private String extra_info_json;
    private String appid;
    private String trace_id;
    /**
     * A string, not a number, so a code such as 0 must be compared as text.
     */
    private String status_code;

    public String getToUserName() {
        return ToUserName;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getMsgType() {
        return MsgType;
    }

    public String getEvent() {
        return Event;
    }

    public String getIsrisky() {
        return isrisky;
    }

    public String getExtra_info_json() {
        return extra_info_json;
    }

    public String getAppid() {
        return appid;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setToUserName(String ToUserName) {
        this.ToUserName = ToUserName;
    }

    public void setFromUserName(String FromUserName) {
        this.FromUserName = FromUserName;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setMsgType(String MsgType) {
        this.MsgType = MsgType;
    }

    public void setEvent(String Event) {
        this.Event = Event;
    }

    public void setIsrisky(String isrisky) {
        this.isrisky = isrisky;
    }

    public void setExtra_info_json(String extra_info_json) {
        this.extra_info_json = extra_info_json;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }
}
