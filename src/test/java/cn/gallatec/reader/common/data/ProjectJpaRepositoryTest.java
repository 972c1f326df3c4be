/*
 * Integration tests that boot the whole application and check the shared repository rules through
 * the message and reply repositories: id assignment on save, lookup by id, merging updates, and
 * counting, paging and sorting by example. Each test tags its rows with a fresh random uid, so
 * rows left by other tests or earlier runs never reach its counts or pages.
 */
package cn.gallatec.reader.common.data;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Message;
import cn.gallatec.reader.base.entity.Reply;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.MsgTypeEnum;
import cn.gallatec.reader.base.repository.MessageRepository;
import cn.gallatec.reader.base.repository.ReplyRepository;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Sort;

/**
 * The rules of the base repository that every service rests on.
 */
@SpringBootTest(classes = ReaderApplication.class)
class ProjectJpaRepositoryTest {

    @Autowired
    private MessageRepository messageRepository;

    @Autowired
    private ReplyRepository replyRepository;

    /**
     * Fills uid, title, content, type and status, so each test varies only the fields it checks.
     */
    private Message message(String uid, String title) {
        Message message = new Message();
        message.setUid(uid);
        message.setTitle(title);
        message.setContent("content of " + title);
        message.setType(MsgTypeEnum.MESSAGE);
        message.setStatus(BaseStatusEnum.NORMAL);
        return message;
    }

    @Test
    void saveGivesNewEntitiesAnIdAndKeepsAGivenOne() {
        String uid = UUID.randomUUID().toString();
        Message first = message(uid, "first");
        Message second = message(uid, "second");
        messageRepository.save(first);
        messageRepository.save(second);
        assertThat(first.getId()).isNotNull();
        // Ids from successive saves grow, so the second save gets a larger id than the first.
        assertThat(second.getId()).isGreaterThan(first.getId());

        Reply reply = new Reply();
        reply.setUid(uid);
        replyRepository.save(reply);
        // The reply id is a string assertion here, so replies get a textual id made only of
        // digits.
        assertThat(reply.getId()).containsOnlyDigits();

        Message given = message(uid, "given");
        // Adding 1000 puts the given id beyond those just generated; the find below shows save
        // kept it.
        given.setId(second.getId() + 1000);
        messageRepository.save(given);
        assertThat(messageRepository.find(second.getId() + 1000).getTitle()).isEqualTo("given");
        // An unknown id yields null, not an exception.
        assertThat(messageRepository.find(-1L)).isNull();
    }

    @Test
    void updateInsertsNewRowsAndMergesNonNullProperties() {
        String uid = UUID.randomUUID().toString();
        Message inserted = messageRepository.update(message(uid, "inserted"));
        assertThat(inserted.getId()).isNotNull();

        // Only id and status are set, so the title and uid assertions below prove update skips
        // null properties.
        Message change = new Message();
        change.setId(inserted.getId());
        change.setStatus(BaseStatusEnum.DISABLE);
        messageRepository.update(change);

        Message stored = messageRepository.find(inserted.getId());
        assertThat(stored.getStatus()).isEqualTo(BaseStatusEnum.DISABLE);
        assertThat(stored.getTitle()).isEqualTo("inserted");
        assertThat(stored.getUid()).isEqualTo(uid);
    }

    @Test
    void findByExampleHonoursOffsetSizeAndSort() {
        String uid = UUID.randomUUID().toString();
        // Titles are saved out of order, so only the sort can put the page in order.
        for (String title : new String[] {"c", "a", "d", "b"}) {
            messageRepository.save(message(uid, title));
        }
        Message example = new Message();
        example.setUid(uid);
        assertThat(messageRepository.count(example)).isEqualTo(4);
        assertThat(messageRepository.exists(example)).isTrue();

        // The offset counts rows, not pages: sorted a, b, c, d, skipping one row and taking two
        // gives b, c, whereas page index 1 would give c, d.
        List<String> page = messageRepository.find(example, 1L, 2, Sort.by("title")).stream()
                .map(Message::getTitle).collect(Collectors.toList());
        assertThat(page).containsExactly("b", "c");
        assertThat(messageRepository.findFirst(example, Sort.by(Sort.Direction.DESC, "title")).getTitle()).isEqualTo("d");
    }

    @Test
    void findByIdsOfAnEmptyListIsEmpty() {
        // An empty id list returns an empty result.
        assertThat(messageRepository.findByIds(Collections.emptyList())).isEmpty();
    }
}
