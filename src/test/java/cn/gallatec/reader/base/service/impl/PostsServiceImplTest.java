/*
 * Checks the posts and reply services against rows inserted directly with SQL. Each test gets two
 * fresh users, a reading owned by author whose id is a nanosecond timestamp, and two task rows
 * whose awards the services pay out. Posts are written on that reading (its id is the column id),
 * then edited, listed, liked, pinned and deleted; replies are written, edited, listed and deleted.
 * The third test checks that flagged content, an unknown column and an unknown user leave counters
 * and awards alone. A cached access token key is cleared in Redis before each test.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Posts;
import cn.gallatec.reader.base.entity.Reply;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.TopStatusEnum;
import cn.gallatec.reader.base.repository.PostsRepository;
import cn.gallatec.reader.base.repository.ReplyRepository;
import cn.gallatec.reader.base.service.PostsService;
import cn.gallatec.reader.base.service.ReplyService;
import cn.gallatec.reader.base.vo.PostsVO;
import cn.gallatec.reader.base.vo.ReplyVO;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Sort;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Posts on a reading and replies to posts, checked by the WeChat stand-in.
 */
@SpringBootTest(classes = ReaderApplication.class)
class PostsServiceImplTest {

    @Autowired private PostsService service;
    @Autowired private ReplyService replyService;
    @Autowired private PostsRepository posts;
    @Autowired private ReplyRepository replies;
    @Autowired private StringRedisTemplate redis;
    @Autowired private JdbcTemplate jdbc;

    /**
     * JUnit creates a new instance for each test method, so every test gets its own pair of uids.
     */
    private final String author = UUID.randomUUID().toString(), commenter = UUID.randomUUID().toString();
    /**
     * Doubles as the reading id and, as text, as the column id; readId + 1 keys the second task
     * row, and -readId and -readId - 1 key extra posts.
     */
    private final long readId = System.nanoTime();
    private final String column = String.valueOf(readId);

    @BeforeEach
    void setUp() {
        redis.delete("wx.reader.access.token");
        jdbc.update("INSERT INTO `user` (uid, status_enum) VALUES (?, 0), (?, 0)", author, commenter);
        // Reading owned by author with example_id 7 and title 'T', which a saved post reports back
        // as feature, column name and example id.
        jdbc.update("INSERT INTO user_read (id, uid, example_id, title, type) VALUES (?, ?, 7, 'T', 0)", readId, author);
        // Tasks with target types 0 and 5; the award checks compare against
        // UserReadServiceImplTest.AWARD run with 0 for posts and 5 for replies.
        jdbc.update("INSERT INTO task (id, target_type, status, award, join_amount) VALUES (?, 0, 0, 3, 9), (?, 5, 0, 2, 9)",
                readId, readId + 1);
    }

    private ApiResult<PostsVO> post(String uid, String columnId, String text) {
        Posts post = new Posts();
        post.setUid(uid);
        post.setColumnId(columnId);
        post.setDetailDesc(text);
        return service.savePosts(post);
    }

    private ApiResult<ReplyVO> reply(String uid, Long postsId, String content) {
        Reply reply = new Reply();
        reply.setUid(uid);
        reply.setPostsId(postsId);
        reply.setContent(content);
        return replyService.saveReply(reply);
    }

    private Integer query(String sql, long arg) {
        return jdbc.queryForObject(sql, Integer.class, arg);
    }

    @Test
    void writeEditReadListLikePinDeletePosts() {
        ApiResult<PostsVO> saved = post(commenter, column, "nice reading");
        // Commenter posting on author's reading earns the type-0 task award.
        assertThat(saved.getAward()).isEqualTo(query(UserReadServiceImplTest.AWARD, 0));
        PostsVO vo = saved.getData();
        assertThat(vo).extracting(Posts::getStatus, Posts::getFeature, Posts::getColumnNames, Posts::getExampleId)
                .containsExactly(BaseStatusEnum.NORMAL, author, "T", 7L);
        // The reading's comment_amount goes from nothing to 1 with this post.
        assertThat(query("SELECT comment_amount FROM user_read WHERE id = ?", readId)).isOne();
        Long id = vo.getId();
        // Reply row whose id is the post id followed by "r", attached to the post so the lists
        // below find one reply.
        jdbc.update("INSERT INTO reply (id, posts_id, uid, status) VALUES (?, ?, ?, 0)", id + "r", id, author);

        Posts change = new Posts();
        change.setId(id);
        change.setDetailDesc("edited");
        service.updatePosts(change);
        assertThat(service.findPostsById(id).getData().getDetailDesc()).isEqualTo("edited");
        assertThat(service.likePosts(id, author).getData()).isEqualTo(1);
        // The first like returns the count 1; a second like by the same uid is refused with 403.
        assertThat(service.likePosts(id, author).getCode()).isEqualTo(403);

        Posts probe = new Posts();
        probe.setColumnId(column);
        assertThat(service.findPostsList(probe, 1, 10, null).getData().getList().get(0).getReplyList()).hasSize(1);
        probe.setUid(author);
        // With author as the probe uid, isLike reflects author's earlier like and the reply
        // carries its user.
        var withReplies = service.findPostsReplyList(probe, 1, 10, null).getData().getList().get(0);
        assertThat(withReplies.getIsLike()).isTrue();
        assertThat(withReplies.getReplyVOList().get(0).getUser().getUid()).isEqualTo(author);
        assertThat(service.findPostsReplyOne(id, author).getData().getReplyVOList()).hasSize(1);
        probe.setUid(commenter);
        // Commenter has not liked the post, so the same post reports false.
        assertThat(service.findList(probe, 1, 10).getData().getList().get(0).getIsLike()).isFalse();
        assertThat(service.newestPosts(commenter, column).getData().getId()).isEqualTo(id);
        // newest first and posts without a date last, whichever list they come from
        jdbc.update("INSERT INTO posts (id, uid, status, gmt_modified) VALUES (?, ?, 0, NULL), (?, ?, 0, '2000-01-01')",
                -readId, commenter, -readId - 1, author);
        jdbc.update("INSERT INTO reply (id, posts_id, uid, status) VALUES (?, ?, ?, 0)", "u" + readId, -readId, author);
        // Author's list holds author's own posts plus commenter's post that author replied to,
        // ordered as today's post, then the 2000-01-01 post, then the undated one last.
        assertThat(service.myQuestionList(author).getData()).extracting(Posts::getId).containsExactly(id, -readId - 1, -readId);

        service.updateIsTop(id, TopStatusEnum.TOP);
        assertThat(posts.find(id).getIsTop()).isEqualTo(TopStatusEnum.TOP);
        assertThat(service.findListByPostsIds(List.of(id)).getData()).hasSize(1);
        // Deletion only sets status DEL; findPostsById then answers 404 and findListByPostsIds
        // leaves the post out.
        service.delPosts(id);
        assertThat(posts.find(id).getStatus()).isEqualTo(BaseStatusEnum.DEL);
        assertThat(service.findPostsById(id).getCode()).isEqualTo(404);
        assertThat(service.findListByPostsIds(List.of(id)).getData()).isEmpty();
    }

    @Test
    void writeEditListDeleteReplies() {
        Long postsId = post(commenter, column, "nice").getData().getId();
        ApiResult<ReplyVO> saved = reply(author, postsId, "thank you");
        // Author replying to commenter's post earns the type-5 award and raises reply_count to 1.
        assertThat(saved.getAward()).isEqualTo(query(UserReadServiceImplTest.AWARD, 5));
        assertThat(saved.getData().getStatus()).isEqualTo(BaseStatusEnum.NORMAL);
        assertThat(saved.getData().getUser().getUid()).isEqualTo(author);
        assertThat(query("SELECT reply_count FROM posts WHERE id = ?", postsId)).isOne();
        // Reply ids are strings here but deleteReply takes a Long, hence the parse below.
        String id = saved.getData().getId();

        Reply change = new Reply();
        change.setId(id);
        change.setContent("edited");
        replyService.updateReply(change);
        Reply probe = new Reply();
        probe.setPostsId(postsId);
        assertThat(replyService.findReplyList(probe, 1, 10, Sort.by("gmtCreated")).getData().getList()).hasSize(1);
        assertThat(replyService.findReplyListByPostIds(List.of(postsId)).getData()).hasSize(1);
        assertThat(replyService.findReplyListByPostId(postsId).getData().get(0).getContent()).isEqualTo("edited");

        // Deletion sets the reply to DEL and brings reply_count back to 0.
        assertThat(replyService.deleteReply(Long.valueOf(id)).getData()).isTrue();
        assertThat(replies.find(id).getStatus()).isEqualTo(BaseStatusEnum.DEL);
        assertThat(query("SELECT reply_count FROM posts WHERE id = ?", postsId)).isZero();
    }

    @Test
    void onlyCheckedContentCountsAndOwnReadingsEarnNothing() {
        // Author posting on their own reading is NORMAL yet earns no award.
        ApiResult<PostsVO> own = post(author, column, "my own reading");
        assertThat(own.getData().getStatus()).isEqualTo(BaseStatusEnum.NORMAL);
        assertThat(own.getAward()).isZero();
        Long risky = post(commenter, column, "a forbidden-word here").getData().getId();
        assertThat(posts.find(risky).getStatus()).isEqualTo(BaseStatusEnum.CHECK);
        // Still 1 with one NORMAL and one CHECK post on the reading.
        assertThat(query("SELECT comment_amount FROM user_read WHERE id = ?", readId)).isOne();
        // An unknown column id answers 404.
        assertThat(post(commenter, "-1", "x").getCode()).isEqualTo(404);
        // a refused author leaves the count as it was
        assertThat(post("no-account-" + readId, column, "fine").getCode()).isEqualTo(400);
        assertThat(query("SELECT comment_amount FROM user_read WHERE id = ?", readId)).isOne();

        Long postsId = own.getData().getId();
        // Flagged reply text is held in CHECK with no award and no change to reply_count.
        ApiResult<ReplyVO> riskyReply = reply(commenter, postsId, "gamble-now");
        assertThat(riskyReply.getData().getStatus()).isEqualTo(BaseStatusEnum.CHECK);
        assertThat(riskyReply.getAward()).isZero();
        assertThat(query("SELECT reply_count FROM posts WHERE id = ?", postsId)).isZero();
        // deleteReply answers 404 for this reply in CHECK; updateReply without an id answers 400.
        assertThat(replyService.deleteReply(Long.valueOf(riskyReply.getData().getId())).getCode()).isEqualTo(404);
        assertThat(replyService.updateReply(new Reply()).getCode()).isEqualTo(400);
    }
}
