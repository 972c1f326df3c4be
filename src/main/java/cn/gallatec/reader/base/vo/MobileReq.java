/*
 * Plain data holder; @Data supplies the accessors, and every field stays null unless the request
 * sets it.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.common.enums.GradeEnum;
import lombok.Data;

import java.io.Serializable;

/**
 * 设备端登录请求。
 */
@Data
public class MobileReq implements Serializable {
    // 设备号
    private String deviceCode;
    private String accessToken;
    private String userOpenId;
    // 应用包名
    private String packageName;
    private String deviceOpenId;
    // 年级
    private GradeEnum grade;
}
