package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.common.enums.GradeEnum;
import lombok.Data;

import java.io.Serializable;

/**
 * 注册/登录请求。
 */
@Data
public class RegisterReq implements Serializable {
    // 设备号
    private String deviceCode;
    // 小程序 openId
    private String openId;
    // 外部平台 openId
    private String extOpenId;
    // 手机号
    private String mobileNo;
    // 渠道
    private String channel;
    // 头像
    private String avatar;
    // 昵称
    private String nickName;
    // 性别
    private Integer gender;
    // 年级
    private GradeEnum grade;
    // 用户 id
    private String userId;
    // 微信 unionId
    private String unionId;
}
