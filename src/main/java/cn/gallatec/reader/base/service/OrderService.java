/*
 * Declares order and payment operations keyed by uid, paymentId or a CreateOrderReq, and every
 * method returns a raw ApiResult.
 */
package cn.gallatec.reader.base.service;

import cn.gallatec.reader.base.vo.order.CreateOrderReq;
import cn.gallatec.reader.common.result.ApiResult;

public interface OrderService {

    ApiResult updateStatus(String paymentId, String tradeNo);

    ApiResult auth(String uid);

    ApiResult isBuy(String uid);

    ApiResult createOrder(CreateOrderReq req);

    ApiResult info(String paymentId);

    ApiResult list(String uid);

    /**
     * Takes the same CreateOrderReq type as createOrder, but is declared as a separate method.
     */
    ApiResult ActivityCreateOrder(CreateOrderReq createOrderReq);

    ApiResult giveFreeVip(String uid);
}
