/*
 * Joins a read record and a user with four nullable Integer counters; Lombok generates accessors,
 * equals and hashCode over all six fields.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.entity.UserRead;
import lombok.Data;

import java.io.Serializable;

@Data
public class StatisticsInteractiveVO implements Serializable {
    private UserRead userRead;
    private User user;
    private Integer score;
    private Integer likeAmount;
    private Integer commentAmount;
    private Integer shareAmount;
}
