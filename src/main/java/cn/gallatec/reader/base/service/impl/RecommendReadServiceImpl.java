/*
 * Wraps recommend-read records in ApiResult, passing single-record calls straight to the
 * repository and building paged views that pair each record with the UserRead it points at. The
 * list path counts first and stops early on zero. Otherwise it fetches one sorted page, loads the
 * referenced UserRead rows in one batch call, and joins them by id in memory.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.RecommendRead;
import cn.gallatec.reader.base.entity.UserRead;
import cn.gallatec.reader.base.repository.FansRepository;
import cn.gallatec.reader.base.repository.RecommendReadRepository;
import cn.gallatec.reader.base.repository.UserReadRepository;
import cn.gallatec.reader.base.repository.UserRepository;
import cn.gallatec.reader.base.service.RecommendReadService;
import cn.gallatec.reader.base.vo.RecommendReadVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.enums.BaseOrderEnum;
import cn.gallatec.reader.common.helper.SortHelper;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RecommendReadServiceImpl implements RecommendReadService {

    @Autowired
    RecommendReadRepository recommendReadRepository;

    @Autowired
    UserReadRepository userReadRepository;

    @Autowired
    UserRepository userRepository;

    @Autowired
    FansRepository fansRepository;

    @Override
    public ApiResult<RecommendRead> save(RecommendRead recommendRead) {
        return ApiResult.ok(recommendReadRepository.update(recommendRead));
    }

    @Override
    public ApiResult<RecommendRead> update(RecommendRead recommendRead) {
        return ApiResult.ok(recommendReadRepository.update(recommendRead));
    }

    @Override
    public ApiResult<RecommendRead> delete(Long recommendReadId) {
        // Returns ok with no data once the repository delete call returns.
        recommendReadRepository.deleteById(recommendReadId);
        return ApiResult.ok();
    }

    @Override
    public ApiResult<RecommendRead> findById(Long recommendReadId) {
        // Whatever the repository returns is wrapped as-is, with no not-found check here.
        RecommendRead read= recommendReadRepository.find(recommendReadId);
        return ApiResult.ok(read);
    }

    @Override
    public ApiResult<OnePage<RecommendReadVO>> list(RecommendRead recommendRead, Integer pageNo, Integer pageSize) {
        long count = recommendReadRepository.count(recommendRead);
        // The page object is built from the total count, so its paging metadata is set even when
        // the list ends up empty.
        OnePage<RecommendReadVO> onePage = new OnePage<>(count, pageNo, pageSize);
        // A zero count returns the empty page without running the page query or the UserRead
        // lookup.
        if(count == 0) {
            return ApiResult.ok(onePage);
        }
        // Sorts by index ascending, then newest creation time first. The LinkedHashMap keeps that
        // key order so index stays the primary key; two records with the same index come out with
        // the later-created one first.
        List<RecommendRead> recommendReadList = recommendReadRepository.find(recommendRead, onePage.getStart(), onePage.getPageSize(), SortHelper.sortMap2Sort(new LinkedHashMap<String, BaseOrderEnum>(){{
            put("index", BaseOrderEnum.ASC);
            put("gmtCreated", BaseOrderEnum.DESC);
        }}));
        // Collects the readId of each page record for one batch lookup instead of one query per
        // record.
        List<Long> readIds=new ArrayList();
        Map<Long,UserRead> userReadMap=new HashMap<>();
        recommendReadList.stream().forEach(r->readIds.add(r.getReadId()));
        List<UserRead> userReads = userReadRepository.findByIds(readIds);
        // Keys the fetched rows by id so each record below can find its UserRead by readId.
        userReads.stream().forEach(userRead -> userReadMap.put(userRead.getId(),userRead));


        userReads.stream().forEach(userRead -> userReadMap.put(userRead.getId(),userRead));

        List<RecommendReadVO> recommendReadVOS=new ArrayList<>();
        // Builds one view per record in page order; a record whose readId has no fetched row gets
        // a null UserRead because the map lookup misses.
        recommendReadList.stream().forEach(r->{
            RecommendReadVO recommendReadVO = new RecommendReadVO();
            recommendReadVO.setRecommendRead(r);
            UserRead userRead = userReadMap.get(r.getReadId());
            recommendReadVO.setUserRead(userRead);
            recommendReadVOS.add(recommendReadVO);
        });

        onePage.setList(recommendReadVOS);
        return ApiResult.ok(onePage);
    }

}
