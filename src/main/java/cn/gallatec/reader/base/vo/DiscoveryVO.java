/*
 * Groups reader summaries, two counts, an unread flag and two messages behind Lombok-generated
 * accessors.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.Message;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class DiscoveryVO implements Serializable {
    private List<UserReadVO> hotReader;
    private Long unreadCount;
    private Long unfinishedCount;
    /**
     * Being a primitive, this defaults to false, and Lombok names its accessors isUnread() and
     * setUnread().
     */
    private boolean isUnread;
    private Message unreadMsg;
    private Message annunciateMsg;
}
