package cn.gallatec.reader.base.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 登录需要的信息
 */
@Data
public class UserLoginDTO implements Serializable {
    /**
     * 商家编号
     */
    private String bizCode;

    /**
     * 应用编码
     */
    private String appCode;

    /**
     * 平台
     */
    private Integer platform;
    /**
     * 系统
     */
    private Integer os;
    /**
     * 渠道
     */
    private String dist;
    /**
     * 版本号
     */
    private String appVer;
}
