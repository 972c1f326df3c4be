package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.Posts;
import cn.gallatec.reader.base.entity.Reply;
import cn.gallatec.reader.base.entity.User;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子展示对象：帖子本身的属性（继承自 Posts，由 BeanUtil.copy 填充）加上发帖用户、回复与点赞标记。
 * Not an entity itself and never persisted.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PostsVO extends Posts implements Serializable {
    // 发帖用户
    private User user;
    // 帖子回复
    private List<Reply> replyList;
    // 当前用户是否点赞过；null until set
    private Boolean isLike;

    /**
     * 发帖用户 id，即 Posts.uid。
     */
    public String getUserId() {
        return getUid();
    }
}
