/*
 * Stores favourites as rows keyed by user uid and a numeric targetCode, filtered by favourite type
 * or status. The IN finders look up many targets for one user in one query. updateUid reassigns
 * every favourite of one user id to another.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Favorites;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.FavoritesTypeEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 收藏
 */
public interface FavoritesRepository extends BasicRepository<Favorites> {

    Favorites findByTargetCode(Long targetCode);

    Favorites findByTargetCodeAndUid(Long targetCode, String uid);

    List<Favorites> findByTargetCodeInAndUidAndFavoritesType(List<Long> targetCode, String uid, FavoritesTypeEnum favoriteType);

    Favorites findByTargetCodeAndUidAndStatus(Long targetCode, String uid, BaseStatusEnum status);

    List<Favorites> findByTargetCodeInAndUidAndStatus(List<Long> targetCode, String uid, BaseStatusEnum status);

    /**
     * Bulk JPQL update that returns the count of changed rows; Favorites entities already in the
     * persistence context keep their old uid.
     */
    @Modifying
    @Query("UPDATE Favorites p SET p.uid = :newUid WHERE p.uid = :uid")
    int updateUid(String newUid, String uid);
}
