/*
 * Drives UserReadService end to end through the Spring context, using the real database, Redis,
 * and ffmpeg and ffprobe processes. It covers saving and mixing readings, browsing lists,
 * recommendations, likes with channel statistics, edits, and audio and image extraction. Each test
 * builds its rows through read(), which saves an entity and then links it to an example. Every
 * title carries the per-instance tag, so lists filtered on that title hold no rows from other
 * tests. Raw JdbcTemplate statements set columns and rows the repository does not touch (status,
 * like counts, fans, tasks, recommendation parameters) before the service is called, and ids()
 * reduces every returned list to ids for the assertions.
 */
package cn.gallatec.reader.base.service.impl;

import static cn.gallatec.reader.base.enums.ReadTypeEnum.EXAMPLE;
import static cn.gallatec.reader.base.enums.ReadTypeEnum.EXCELLENT;
import static cn.gallatec.reader.base.enums.ReadTypeEnum.READ;
import static cn.gallatec.reader.common.enums.GradeEnum.PRIMARY_FIFTH_GRADE;
import static cn.gallatec.reader.common.enums.GradeEnum.PRIMARY_FOURTH_GRADE;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.ReadTypeEnum;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.service.StatisticsService;
import cn.gallatec.reader.base.service.UserReadService;
import cn.gallatec.reader.base.util.TimeUtil;
import cn.gallatec.reader.base.vo.StatisticsInteractiveVO;
import cn.gallatec.reader.base.vo.UserReadVO;
import cn.gallatec.reader.common.enums.GradeEnum;
import cn.gallatec.reader.common.result.ApiResult;

import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Examples carry their own id as exampleId, as the read counts of the lists expect.
 */
@SpringBootTest(classes = ReaderApplication.class)
class UserReadServiceImplTest {

    @Autowired private UserReadService service;
    @Autowired private StatisticsService statisticsService;
    @Autowired private UserReadRepository reads;
    @Autowired private StringRedisTemplate redis;
    @Autowired private JdbcTemplate jdbc;
    /**
     * Per-test temporary directory that JUnit creates and deletes; ffmpeg writes its generated
     * media here.
     */
    @TempDir Path tmp;
    /** The award of the task commitTask takes for a target type (READ 3, COMMENT 0, REPLY 5). */
    static final String AWARD = "SELECT award FROM task WHERE target_type = ? AND status = 0 LIMIT 1";
    /**
     * Random per instance, and JUnit builds a new instance for each test method, so each test has
     * its own value. It serves as the title of every reading read() makes, and in the like test
     * also as uid and channel.
     */
    private final String tag = UUID.randomUUID().toString();

    /**
     * Generates a media file from an lavfi source expression into the temp directory and waits for
     * ffmpeg to exit; -y lets a repeated name overwrite. For example "sine=duration=1" gives a
     * one-second tone, so "a.mp3" becomes a short audio file.
     */
    private String ffmpeg(String name, String source) throws Exception {
        String out = tmp.resolve(name).toString();
        new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source, out).start().waitFor();
        return out;
    }

    /**
     * Saves a normal reading titled with the tag, then sets its example link and updates it. The
     * save has to come first because an example's own id only exists after it. Non-example types
     * keep the exampleId passed in, which may be null.
     */
    private UserRead read(ReadTypeEnum type, GradeEnum grade, String uid, Long exampleId) {
        UserRead read = new UserRead();
        read.setUid(uid);
        read.setType(type);
        read.setGrade(grade);
        read.setTitle(tag);
        read.setStatus(BaseStatusEnum.NORMAL);
        reads.save(read);
        read.setExampleId(type == EXAMPLE ? read.getId() : exampleId);
        return reads.update(read);
    }

    /**
     * Maps a list of UserReadVO or UserRead to ids in list order, unwrapping each VO to its
     * reading; any other element type fails the cast.
     */
    private static List<Long> ids(Object list) {
        return ((List<?>) list).stream().map(o -> o instanceof UserReadVO ? ((UserReadVO) o).getUserRead() : (UserRead) o)
                .map(UserRead::getId).collect(Collectors.toList());
    }

    @Test
    void saveMixesUploadsChecksAndAwards() throws Exception {
        // A live task of target type 3 with award 5, so the award query has a row to find;
        // System.nanoTime() serves as a unique id.
        jdbc.update("INSERT INTO task (id, target_type, status, award, join_amount) VALUES (?, 3, 0, 5, 1)",
                System.nanoTime());
        // The example gets a one-second 64x64 test-pattern video and the reading a one-second
        // tone; the checks below expect the two in one mixed file.
        UserRead example = read(EXAMPLE, PRIMARY_FIFTH_GRADE, null, null);
        example.setOriginVideo(ffmpeg("v.mp4", "testsrc=duration=1:size=64x64:rate=5"));
        reads.update(example);
        // The reading carries only uid, example id and audio; the type, title and grade asserted
        // below all come from the example.
        UserRead reading = new UserRead();
        reading.setUid(UUID.randomUUID().toString());
        reading.setExampleId(example.getId());
        reading.setAudioPath(ffmpeg("a.mp3", "sine=duration=1"));
        ApiResult<UserRead> result = service.save(reading);

        // Compared with what the award query returns rather than with 5, since LIMIT 1 may pick
        // another live task of the same target type.
        assertThat(result.getAward()).isEqualTo(jdbc.queryForObject(AWARD, Integer.class, 3));
        // The trace id is filled in after save returns. Polling up to 100 times every 200 ms waits
        // at most 20 seconds before the assertion below fails.
        for (int i = 0; i < 100 && reads.find(result.getData().getId()).getTraceId() == null; i++) {
            Thread.sleep(200);
        }
        UserRead stored = reads.find(result.getData().getId());
        assertThat(stored.getTraceId()).isNotBlank();
        assertThat(stored).extracting(UserRead::getStatus, UserRead::getType, UserRead::getTitle, UserRead::getGrade)
                .containsExactly(BaseStatusEnum.CHECK, READ, tag, PRIMARY_FIFTH_GRADE);
        // The mixed video is served from the local file server on port 18083 under the reading's
        // id. ffprobe reading it over HTTP must list exactly a video stream and then an audio
        // stream.
        String video = "http://127.0.0.1:18083/gallatec-ai/reader/video/" + stored.getId() + ".mp4";
        assertThat(stored.getVideoPath()).isEqualTo(video);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", video).start();
        assertThat(new String(probe.getInputStream().readAllBytes()).split("\\s+")).containsExactly("video", "audio");

        // An empty reading is refused with 400, and a reading whose example id -1 matches no row
        // is refused with 410.
        assertThat(service.save(new UserRead()).getCode()).isEqualTo(400);
        reading.setExampleId(-1L);
        assertThat(service.save(reading).getCode()).isEqualTo(410);
        // Mixing again for the stored reading returns the same URL.
        assertThat(service.mixVideo(stored.getId()).getData().getVideoPath()).isEqualTo(video);
    }

    @Test
    void browseReadings() {
        // Sets up two tagged examples of different grades and two readings by one author on the
        // fifth-grade example. A fifth-grade viewer follows that author and likes one of the
        // readings.
        String viewer = UUID.randomUUID().toString(), author = UUID.randomUUID().toString();
        UserRead example = read(EXAMPLE, PRIMARY_FIFTH_GRADE, null, null);
        read(EXAMPLE, PRIMARY_FOURTH_GRADE, null, null);
        UserRead mine = read(READ, PRIMARY_FIFTH_GRADE, author, example.getId());
        UserRead checked = read(READ, PRIMARY_FIFTH_GRADE, author, example.getId());
        // The second reading gets status 3 directly in the table; the assertions below show where
        // it still counts and where it does not.
        jdbc.update("UPDATE user_read SET status = 3 WHERE id = ?", checked.getId());
        // Only the viewer has a grade in the user table; the author's grade is null.
        jdbc.update("INSERT INTO `user` (uid, grade) VALUES (?, 'PRIMARY_FIFTH_GRADE'), (?, NULL)", viewer, author);
        // Makes the viewer a fan of the author: uid is the author, fan_id the viewer.
        jdbc.update("INSERT INTO fans (id, uid, fan_id, status) VALUES (?, ?, ?, 0)", System.nanoTime(), author, viewer);
        service.likeUserRead(viewer, mine.getId(), null);

        UserRead probe = new UserRead();
        probe.setTitle(tag);
        probe.setType(EXAMPLE);
        // Both examples carry the tag, yet only the fifth-grade one, matching the viewer's grade,
        // is expected. Its read count is expected to be one even though two readings point at it.
        List<UserReadVO> examples = service.listObj(viewer, probe, 1, 10, null).getData().getList();
        assertThat(ids(examples)).containsExactly(example.getId());
        assertThat(examples.get(0).getUserRead().getReadAmount()).isOne();
        UserRead byUid = new UserRead();
        byUid.setUid(author);
        // Listing by uid counts both of the author's readings, the status-3 one included.
        assertThat(service.list(byUid, 1, 10, null).getData().getTotalSize()).isEqualTo(2);

        // Details of the liked reading as its follower sees them. The fan and like flags are set,
        // and the other-readings list and the total both cover the author's two readings.
        var info = service.info(viewer, mine.getId(), null).getData();
        assertThat(info.getIsFans() && info.getIsLike()).isTrue();
        assertThat(ids(info.getOtherRead())).containsExactlyInAnyOrder(mine.getId(), checked.getId());
        assertThat(info.getTotalRead()).isEqualTo(2L);
        // No favorites row exists, so the favorites flag is false.
        assertThat(service.readInfo(mine.getId(), viewer).getData())
                .extracting(UserReadVO::getIsFans, UserReadVO::getIsLike, UserReadVO::getIsFavorites)
                .containsExactly(true, true, false);
        assertThat(ids(service.myRead(author).getData())).containsExactlyInAnyOrder(mine.getId(), checked.getId());
        // The viewer's interest list holds only the normal reading of the followed author.
        assertThat(ids(service.interestList(viewer, 1, 10).getData().getList())).containsExactly(mine.getId());
        // One of the author's two readings is counted.
        assertThat(service.checkAmount(author).getData()).isOne();
        assertThat(ids(service.exampleList("PRIMARY_FIFTH_GRADE", tag, 1, 10).getData().getList()))
                .containsExactly(example.getId());
    }

    @Test
    void recommendV2AndAdminLists() {
        // A like threshold from 1,000,000 up to just under 1,001,000,000, which still fits in an
        // int; a random draw of 0.5 gives 501,000,000. One reading is then given exactly that like
        // count.
        int likes = 1_000_000 + (int) (Math.random() * 1_000_000_000);
        // REPLACE overwrites parameter row 1, setting both like bounds to the threshold and the
        // page size to 10.
        jdbc.update("REPLACE INTO recommend_read_param (id, like1, like2, page_size) VALUES (1, ?, ?, 10)", likes, likes);
        UserRead liked = read(READ, PRIMARY_FOURTH_GRADE, "author", null);
        jdbc.update("UPDATE user_read SET like_amount = ? WHERE id = ?", likes, liked.getId());
        UserRead example = read(EXAMPLE, PRIMARY_FOURTH_GRADE, null, null);
        jdbc.update("INSERT INTO recommend_read (id, read_id, grade, status) VALUES (?, ?, 'PRIMARY_FOURTH_GRADE', 0)",
                System.nanoTime(), example.getId());
        String key = "cn:gallatec:reader:new_reader_recommend_read_PRIMARY_FOURTH_GRADE";
        // Deleting the cached list forces recommendV2 to build it again. Afterwards the key must
        // exist with a time to live of 1 to 60 seconds.
        redis.delete(key);
        // Both the heavily liked reading and the example listed in recommend_read for fourth grade
        // appear in the result.
        assertThat(ids(service.recommendV2("viewer", null, PRIMARY_FOURTH_GRADE, 1, 100).getData().getList()))
                .contains(liked.getId(), example.getId());
        assertThat(redis.getExpire(key)).isBetween(1L, 60L);

        long id = System.nanoTime();
        // Three rows on the tag channel: score 95 yesterday (id), 85 five days ago (id + 1), and
        // 50 yesterday (id + 2).
        String day = LocalDate.now().minusDays(1).toString(), before = LocalDate.now().minusDays(5).toString();
        jdbc.update("INSERT INTO user_read (id, channel, score, day, type) VALUES (?, ?, 95, ?, 0), (?, ?, 85, ?, 0), "
                + "(?, ?, 50, ?, 0)", id, tag, day, id + 1, tag, before, id + 2, tag, day);
        // Traced through the three rows: "day" with "90" keeps only the 95 from yesterday. "seven"
        // with "80" adds the 85 from five days back, after the 95. "month" with "other" returns
        // just the 50.
        assertThat(ids(service.readList("day", "90", tag).getData())).containsExactly(id);
        assertThat(ids(service.readList("seven", "80", tag).getData())).containsExactly(id, id + 1);
        assertThat(ids(service.readList("month", "other", tag).getData())).containsExactly(id + 2);

        UserRead excellent = read(EXCELLENT, PRIMARY_FOURTH_GRADE, "author", null);
        // The EXCELLENT reading just made is expected on the first page of five, sorted on
        // gmt_created.
        List<UserRead> page = service.list("PRIMARY_FOURTH_GRADE", 1, "gmt_created", 1, 5).getData().getList();
        assertThat(ids(page)).contains(excellent.getId());
    }

    @Test
    void likeCountsOnceRaisesTheExampleAndRanksInItsChannel() {
        UserRead example = read(EXAMPLE, PRIMARY_FOURTH_GRADE, null, null);
        Long id = read(READ, PRIMARY_FOURTH_GRADE, "author", example.getId()).getId();
        // A second like by the same uid on the same reading again returns 1, so a like counts
        // once.
        assertThat(((ApiResult<?>) service.likeUserRead(tag, id, tag)).getData()).isEqualTo(1L);
        assertThat(((ApiResult<?>) service.likeUserRead(tag, id, tag)).getData()).isEqualTo(1L);
        // Liking the example directly adds to the like it got through its reading, which gives 2.
        service.likeUserRead(tag, example.getId(), tag);
        assertThat(reads.find(id).getLikeAmount()).isOne();
        assertThat(reads.find(example.getId()).getLikeAmount()).isEqualTo(2L);
        // The like log row of the reading records the reading's example id.
        assertThat(jdbc.queryForObject("SELECT example_id FROM like_log WHERE uid = ? AND user_read_id = ?",
                Long.class, tag, id))
                .isEqualTo(example.getId());
        // Builds today's interactive statistics for the tag channel; the day list then holds just
        // the reading, with score 1.
        statisticsService.interactiveStatistics(TimeUtil.getDateStr(), tag);
        assertThat(statisticsService.interactiveList("day", tag, null).getData())
                .extracting(vo -> vo.getUserRead().getId(), StatisticsInteractiveVO::getScore).containsExactly(tuple(id, 1));
        // A like on an id that matches no row answers 410.
        assertThat(service.likeUserRead(tag, -1L, "c").getCode()).isEqualTo(410);
    }

    @Test
    void editReadings() {
        // A plain reading with no example.
        Long id = read(READ, PRIMARY_FOURTH_GRADE, "author", null).getId();
        UserRead change = new UserRead();
        change.setId(id);
        change.setSummary("new summary");
        // update changes the summary, then saveDb writes the same object with a score added. The
        // title set by read() survives both calls, so fields left null in change are not cleared.
        service.update(change);
        change.setScore(77);
        service.saveDb(change);
        assertThat(reads.find(id)).extracting(UserRead::getSummary, UserRead::getScore, UserRead::getTitle)
                .containsExactly("new summary", 77, tag);
        // updateType turns READ into EXCELLENT, and a second call turns it back.
        service.updateType(id);
        assertThat(reads.find(id).getType()).isEqualTo(EXCELLENT);
        service.updateType(id);
        assertThat(reads.find(id).getType()).isEqualTo(READ);
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void audioAndImageWriteOneFilePerExample(CapturedOutput output) throws Exception {
        UserRead example = read(EXAMPLE, PRIMARY_FOURTH_GRADE, null, null);
        // Four seconds of test pattern and tone in one file, from two lavfi outputs; this is long
        // enough for the frame taken at second 3 below.
        example.setOriginVideo(ffmpeg("v.mp4", "testsrc=duration=4:size=64x64:rate=5[out0];sine=duration=4[out1]"));
        reads.update(example);
        // Every other type-1 row still without an origin video gets the text 'none' before the
        // batch runs.
        jdbc.update("UPDATE user_read SET origin_video = 'none' WHERE type = 1 AND origin_video IS NULL");
        // Output paths under /data/app/tmp, one audio file and one image per example, named by the
        // example id.
        Path audio = Path.of("/data/app/tmp/audio/" + example.getId() + ".mp3");
        Path image = Path.of("/data/app/tmp/image/" + example.getId() + ".jpg");
        service.audio();
        service.image();
        // The logged commands are counted in captured stdout, and each file must come from exactly
        // one ffmpeg command.
        assertThat(StringUtils.countMatches(output.getOut(), "cmd ffmpeg -i " + example.getOriginVideo() + " -y " + audio)).isOne();
        assertThat(StringUtils.countMatches(output.getOut(), " -ss 3 -s 750x422 " + image)).isOne();
        assertThat(audio).isNotEmptyFile();
        assertThat(image).isNotEmptyFile();
        // a second run writes over the files of the first
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> service.audio());
    }
}
