/*
 * Runs recommended-reading entries through save, partial update, lookup, paged listing joined with
 * their reading, and delete. Both entries point at one saved reading, so the list can be filtered
 * by that read id and checked for order and paging.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.RecommendRead;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.service.RecommendReadService;
import cn.gallatec.reader.base.vo.RecommendReadVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.enums.GradeEnum;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Recommended readings saved, updated, found, listed with their reading and deleted.
 */
@SpringBootTest(classes = ReaderApplication.class)
class RecommendReadServiceImplTest {

    @Autowired
    private RecommendReadService recommendReadService;
    @Autowired
    private UserReadRepository userReadRepository;

    /**
     * Saves an entry with a fixed grade and NORMAL status at the given index, and returns the
     * saved entity with its id.
     */
    private RecommendRead recommend(Long readId, int index) {
        RecommendRead recommendRead = new RecommendRead();
        recommendRead.setReadId(readId);
        recommendRead.setGrade(GradeEnum.PRIMARY_FIRST_GRADE);
        recommendRead.setStatus(BaseStatusEnum.NORMAL);
        recommendRead.setIndex(index);
        return recommendReadService.save(recommendRead).getData();
    }

    @Test
    void saveUpdateFindListDelete() {
        UserRead read = new UserRead();
        read.setTitle("recommended");
        Long readId = userReadRepository.save(read).getId();
        // Second is saved before first, but with the higher index.
        RecommendRead second = recommend(readId, 5);
        RecommendRead first = recommend(readId, 2);

        RecommendRead change = new RecommendRead();
        change.setId(second.getId());
        change.setIndex(3);
        // Only id and index are set; the lookup below still finds the original readId and grade,
        // so the fields left null are not cleared.
        recommendReadService.update(change);
        RecommendRead found = recommendReadService.findById(second.getId()).getData();
        assertThat(found.getIndex()).isEqualTo(3);
        assertThat(found.getReadId()).isEqualTo(readId);
        assertThat(found.getGrade()).isEqualTo(GradeEnum.PRIMARY_FIRST_GRADE);

        RecommendRead probe = new RecommendRead();
        probe.setReadId(readId);
        OnePage<RecommendReadVO> page = recommendReadService.list(probe, 1, 10).getData();
        assertThat(page.getTotalSize()).isEqualTo(2L);
        // First (index 2) comes before second (index 3), even though second was saved earlier.
        assertThat(page.getList()).extracting(vo -> vo.getRecommendRead().getId()).containsExactly(first.getId(), second.getId());
        assertThat(page.getList()).extracting(vo -> vo.getUserRead().getTitle()).containsOnly("recommended");
        // Page 2 with a page size of 1 holds only the second entry.
        assertThat(recommendReadService.list(probe, 2, 1).getData().getList())
                .extracting(vo -> vo.getRecommendRead().getId()).containsExactly(second.getId());

        recommendReadService.delete(first.getId());
        // After deletion findById returns null data and the total drops from 2 to 1.
        assertThat(recommendReadService.findById(first.getId()).getData()).isNull();
        assertThat(recommendReadService.list(probe, 1, 10).getData().getTotalSize()).isEqualTo(1L);
    }
}
