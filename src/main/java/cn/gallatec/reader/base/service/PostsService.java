/*
 * Declares post creation, update, deletion, lookup, paging, pinning and liking, each wrapping its
 * result in ApiResult. The paged list methods take an ordering map, while findList does not.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.Posts;
import cn.gallatec.reader.base.enums.TopStatusEnum;
import cn.gallatec.reader.base.vo.PostsVO;
import cn.gallatec.reader.base.vo.PostsWithReplyVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.enums.BaseOrderEnum;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.LinkedHashMap;
import java.util.List;

public interface PostsService {


    ApiResult<PostsVO> savePosts(Posts posts);

    ApiResult<Posts> updatePosts(Posts posts);

    ApiResult<PostsVO> findPostsById(Long id);

    /**
     * A LinkedHashMap keeps its field-to-direction entries in insertion order, so the caller
     * controls the order in which the sort keys are listed.
     */
    ApiResult<OnePage<PostsVO>> findPostsList(Posts posts, Integer pageNum, Integer pageSize, LinkedHashMap<String, BaseOrderEnum> orderMap);

    /**
     * Same filter, paging and ordering parameters as findPostsList, but each page element is a
     * PostsWithReplyVO.
     */
    ApiResult<OnePage<PostsWithReplyVO>> findPostsReplyList(Posts posts, Integer pageNum, Integer pageSize, LinkedHashMap<String, BaseOrderEnum> orderMap);

    /**
     * Unlike findPostsById, this also takes a uid alongside the post id.
     */
    ApiResult<PostsWithReplyVO> findPostsReplyOne(Long id, String uid);
    ApiResult<Boolean> delPosts(Long id);

    /**
     * The pin state is passed as a TopStatusEnum, not as a raw flag.
     */
    ApiResult<Boolean> updateIsTop(Long id, TopStatusEnum status);

    ApiResult<List<Posts>> findListByPostsIds(List<Long> ids);

    ApiResult<List<Posts>> myQuestionList(String uid);

    /**
     * The newest post is scoped by both uid and course id.
     */
    ApiResult<Posts> newestPosts(String uid, String courseId);

    ApiResult<OnePage<PostsVO>> findList(Posts posts, Integer pageNum, Integer pageSize);

    /**
     * Unlike the other post methods, the result type here is a raw ApiResult.
     */
    ApiResult likePosts(Long id, String uid);
}
