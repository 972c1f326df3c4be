package cn.gallatec.reader.base.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 签到信息中的一项。
 */
@Data
public class SignInfoVO implements Serializable {
}
