/*
 * Pairs a user with a nullable Integer amount behind Lombok-generated accessors.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.User;
import lombok.Data;

import java.io.Serializable;

@Data
public class StatisticsIntegralVO implements Serializable {
    private User user;
    private Integer integralAmount;
}
