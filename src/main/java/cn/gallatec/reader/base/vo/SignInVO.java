/*
 * Pairs a list of sign-in entries with a day count; Lombok generates the accessors.
 */
package cn.gallatec.reader.base.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class SignInVO implements Serializable {
    private List<SignInfoVO> signInfo;
    private Integer continuousDay;
}
