/*
 * Declares saving, updating and deleting replies, and finding them paged by a Reply filter or
 * listed by one or many post ids.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.Reply;
import cn.gallatec.reader.base.vo.ReplyVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.List;

import org.springframework.data.domain.Sort;

public interface ReplyService {

    ApiResult<ReplyVO> saveReply(Reply reply);

    ApiResult<Reply> updateReply(Reply reply);

    ApiResult<Boolean> deleteReply(Long id);


    /**
     * Ordering is given as a Spring Data Sort, whereas the posts listings use a LinkedHashMap.
     */
    ApiResult<OnePage<ReplyVO>> findReplyList(Reply reply, Integer pageNum, Integer pageSize, Sort sort);

    /**
     * Takes a list of post ids, whereas findReplyListByPostId below takes a single id.
     */
    ApiResult<List<Reply>> findReplyListByPostIds(List<Long> postIds);

    ApiResult<List<Reply>> findReplyListByPostId(Long id);
}
