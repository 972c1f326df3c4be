/*
 * Holds the user id and the openId to bind to it.
 */
package cn.gallatec.reader.base.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 微信绑定请求。
 */
@Data
public class WechartBindReq implements Serializable {
    private String uid;
    private String openId;
}
