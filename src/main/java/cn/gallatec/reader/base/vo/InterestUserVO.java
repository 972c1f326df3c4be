/*
 * Pairs user info with a fans record and a nullable mutual flag, all exposed through Lombok
 * accessors.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.Fans;
import lombok.Data;

import java.io.Serializable;

@Data
public class InterestUserVO implements Serializable {
    private UserInfoVO userInfo;
    private Fans fans;
    private Boolean isEachOther;
}
