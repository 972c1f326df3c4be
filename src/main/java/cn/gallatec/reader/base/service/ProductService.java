/*
 * Declares product lookups by id, by channel code and for an activity given a uid and channel.
 * Only productInfo has a typed result.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.entity.Product;
import cn.gallatec.reader.common.result.ApiResult;

public interface ProductService {

    ApiResult<Product> productInfo(Long id);

    ApiResult channelProduct(String code);

    ApiResult channelProductList(String channelCode);

    ApiResult activityProduct(String currentUid, String channel);
}
