/*
 * Declares favorites operations that each take a Favorites argument as their filter or payload: a
 * Boolean check, a save, and a paged FavoritesVO query.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.Favorites;
import cn.gallatec.reader.base.vo.FavoritesVO;
import cn.gallatec.reader.common.entity.page.OnePage;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.List;

public interface FavoritesService {

    ApiResult<Boolean> isFavorites(Favorites favorites);

    ApiResult<Favorites> saveFavorites(Favorites favorites);

    ApiResult<OnePage<FavoritesVO>> findPage(Favorites favorites, Integer pageNum, Integer pageSize);

    /**
     * Unlike findPage, this takes no page number or size and returns a plain list of entities.
     */
    ApiResult<List<Favorites>> findPageForWx(Favorites favorites);
}
