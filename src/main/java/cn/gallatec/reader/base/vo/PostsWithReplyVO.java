/*
 * Extends PostsVO with a list of reply views and a JSON object of attributes.
 */
package cn.gallatec.reader.base.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import net.sf.json.JSONObject;

@Data
@EqualsAndHashCode(callSuper=false)
public class PostsWithReplyVO extends PostsVO implements Serializable {
    // 帖子对应回复
    private List<ReplyVO> replyVOList;
    /**
     * Starts as an empty object, so callers get a non-null value unless a setter passes null.
     */
    private JSONObject postsAttributeInfo = new JSONObject();
}
