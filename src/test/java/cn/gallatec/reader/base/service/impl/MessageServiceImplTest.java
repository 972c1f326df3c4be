/*
 * Exercises the message service against the running application context. One test saves a user `a`
 * and keeps a bare uid `b`, then sends a broadcast, a message to a uid list and an announcement.
 * It checks how each one appears per uid, in unread counts and unread lookups, in user and CMS
 * lists, and how reading changes status. Its steps build on one another, so their order matters.
 * The repository is queried directly to see the stored per-uid rows behind the service results,
 * and the second test checks the error codes for unknown ids.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Message;
import cn.gallatec.reader.base.entity.User;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.MsgTypeEnum;
import cn.gallatec.reader.base.repository.MessageRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.MessageService;
import cn.gallatec.reader.common.result.ApiCode;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Messages to all users, to a list of uids and one announcement; list, unread, read.
 */
@SpringBootTest(classes = ReaderApplication.class)
class MessageServiceImplTest {

    @Autowired
    private MessageService messageService;
    @Autowired
    private MessageRepository messageRepository;
    @Autowired
    private UserRepository userRepository;

    /**
     * Random UUID with the dashes removed, so each run uses fresh uids and message contents that
     * cannot match rows left in the shared database by earlier runs.
     */
    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private Message msg(MsgTypeEnum type, String content) {
        Message m = new Message();
        m.setType(type);
        m.setTitle("t");
        m.setContent(content);
        return m;
    }

    /**
     * Finds stored messages by uid alone, using an otherwise empty probe entity; the assertions
     * below never find the announcement this way, so it has no per-uid row.
     */
    private List<Message> ofUid(String uid) {
        Message probe = new Message();
        probe.setUid(uid);
        return messageRepository.find(probe);
    }

    @Test
    void sendListReadAndAnnounce() {
        // Only `a` is saved as a user and `b` is just a uid, which is why the broadcast reaches
        // `a` but not `b`, while the explicit uid list reaches both.
        User a = new User();
        a.setUid(id());
        userRepository.save(a);
        String b = id();

        Message all = msg(MsgTypeEnum.SYSTEM, "all-" + id());
        // With userType "0" and no uid list, the message is copied to saved users, as the checks
        // on `a` and `b` below show.
        all.setUserType("0");
        assertThat(messageService.save(all).getSuccess()).isTrue();
        Message some = msg(MsgTypeEnum.SYSTEM, "some-" + id());
        // Comma-separated uids; each listed uid gets its own stored copy, whether or not a user
        // row exists for it.
        some.setUids(a.getUid() + "," + b);
        messageService.save(some);
        String notice = "notice-" + id();
        messageService.save(msg(MsgTypeEnum.ANNUNCIATE, notice));

        assertThat(ofUid(a.getUid())).extracting(Message::getContent).containsExactlyInAnyOrder(all.getContent(), some.getContent());
        assertThat(ofUid(b)).extracting(Message::getContent).containsExactly(some.getContent());
        Message announcement = messageService.anunciateMsg().getData();
        assertThat(announcement.getContent()).isEqualTo(notice);
        // 3 for `a`: its broadcast copy, its targeted copy and the announcement, which counts as
        // unread for any uid until that uid reads it.
        assertThat(messageService.unreadMsgCount(a.getUid()).getData()).isEqualTo(3L);
        assertThat(messageService.unreadMsg(a.getUid()).getData().getUid()).isEqualTo(a.getUid());
        assertThat(messageService.messageListForCms(new Message(), 1, 10000).getData().getList())
                .extracting(Message::getContent).contains(all.getContent(), some.getContent(), notice);

        Message probe = new Message();
        probe.setUid(a.getUid());
        List<Message> list = messageService.messageList(probe, 1, 10).getData().getList();
        assertThat(list).extracting(Message::getContent).containsExactlyInAnyOrder(notice, all.getContent(), some.getContent());
        // The announcement comes first in a user's list, ahead of the per-user copies.
        assertThat(list.get(0).getContent()).isEqualTo(notice);

        // reading the announcement marks it for this user only, in the list as in the count
        messageService.read(announcement.getId(), a.getUid());
        // DISABLE is the read state and NORMAL the unread one; the first list entry is still the
        // announcement.
        assertThat(messageService.messageList(probe, 1, 10).getData().getList().get(0).getStatus()).isEqualTo(BaseStatusEnum.DISABLE);
        assertThat(messageService.unreadMsgCount(a.getUid()).getData()).isEqualTo(2L);
        // `b` keeps 2, its targeted copy plus the announcement, because `a` reading the
        // announcement did not change it for `b`.
        assertThat(messageService.unreadMsgCount(b).getData()).isEqualTo(2L);
        Message nobody = new Message();
        nobody.setUid(id());
        // A uid with no copies at all still sees the announcement, and it is unread for that uid.
        assertThat(messageService.messageList(nobody, 1, 10).getData().getList())
                .extracting(Message::getContent, Message::getStatus).containsExactly(tuple(notice, BaseStatusEnum.NORMAL));

        Long own = ofUid(a.getUid()).get(0).getId();
        // The copy belongs to `a`, so `b` reading it leaves it NORMAL; only the owning uid's read
        // changes the status.
        messageService.read(own, b);
        assertThat(messageRepository.find(own).getStatus()).isEqualTo(BaseStatusEnum.NORMAL);
        messageService.read(own, a.getUid());
        assertThat(messageRepository.find(own).getStatus()).isEqualTo(BaseStatusEnum.DISABLE);
        Long other = ofUid(a.getUid()).stream().filter(m -> !m.getId().equals(own)).findFirst().get().getId();
        // updateStatus marks a message read by id alone, without a uid, and returns true when it
        // does.
        assertThat(messageService.updateStatus(other).getData()).isTrue();
        // 0 now: announcement, own copy and the other copy are all read.
        assertThat(messageService.unreadMsgCount(a.getUid()).getData()).isEqualTo(0L);
        // When nothing is unread, the data is null rather than an empty message.
        assertThat(messageService.unreadMsg(a.getUid()).getData()).isNull();

        // Marks everything for `b` read in one call; the count falls from 2 to 0, so the
        // announcement is covered too.
        messageService.updateMessageStatus(b);
        assertThat(ofUid(b)).extracting(Message::getStatus).containsOnly(BaseStatusEnum.DISABLE);
        assertThat(messageService.unreadMsgCount(b).getData()).isEqualTo(0L);
    }

    @Test
    void unknownIds() {
        // An unknown id gives NOT_FOUND from updateStatus but PARAMETER_ERROR from read.
        assertThat(messageService.updateStatus(-1L).getCode()).isEqualTo(ApiCode.NOT_FOUND.getCode());
        assertThat(messageService.read(-1L, id()).getCode()).isEqualTo(ApiCode.PARAMETER_ERROR.getCode());
    }
}
