/*
 * Declares message listing, counting and status changes, each result wrapped in ApiResult and
 * keyed by message id, uid or a Message filter.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.Message;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiResult;

public interface MessageService {


    ApiResult<OnePage<Message>> messageList(Message message, Integer pageNum, Integer pageSize);

    /**
     * Takes only the message id, whereas read below takes both the id and a uid.
     */
    ApiResult<Boolean> updateStatus(Long id);

    ApiResult<Long> unreadMsgCount(String uid);

    ApiResult<Boolean> updateMessageStatus(String uid);

    ApiResult<Boolean> save(Message message);

    /**
     * Has the same parameters and result type as messageList but is a separate entry point.
     */
    ApiResult<OnePage<Message>> messageListForCms(Message message, Integer pageNum, Integer pageSize);

    ApiResult<Message> unreadMsg(String uid);

    /**
     * Receives no uid or filter argument.
     */
    ApiResult<Message> anunciateMsg();
    ApiResult<Boolean> read(Long id, String uid);
}
