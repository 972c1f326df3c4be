package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.Reply;
import cn.gallatec.reader.base.entity.User;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 回复展示对象：回复本身的属性（继承自 Reply）加上回复用户。Never persisted.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ReplyVO extends Reply implements Serializable {
    // 回复用户
    private User user;
}
