/*
 * Looks up orders by uid and payment status through BasicStringRepository, so order ids are
 * Strings; the second finder sorts newest first by gmtCreated.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.OrderInfo;
import cn.gallatec.reader.base.enums.PayStatusEnum;

import java.util.List;

public interface OrderInfoRepository extends BasicStringRepository<OrderInfo> {


    /**
     * 获取用户订单列表信息
     *
     * @param uid
     * @return
     */
    List<OrderInfo> findByUidAndPayStatus(String uid, PayStatusEnum payStatus);

    /**
     * 获取用户某支付状态的订单，最新的在前
     *
     * @param uid
     * @param payStatus
     * @return List<OrderInfo>
     */
    List<OrderInfo> findByUidAndPayStatusOrderByGmtCreatedDesc(String uid, PayStatusEnum payStatus);
}
