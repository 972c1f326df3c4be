/*
 * Spring Data derived queries that find activity voucher rows by user and activity (with or
 * without a status), or by order id and status.
 */
package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.ActivityVoucher;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

/**
 * 活动赠课券表
 */
public interface ActivityVoucherRepository extends BasicRepository<ActivityVoucher> {

    /**
     * 用户id+活动id查询
     * @return
     */
    ActivityVoucher findByUidAndActivityId(String uid, Long activityId);

    /**
     * 用户id+活动id+状态查询
     * @return
     */
    ActivityVoucher findByUidAndActivityIdAndStatus(String uid, Long activityId, BaseStatusEnum status);

    /**
     * Returns a single voucher, so if more than one row shares this order id and status, the
     * derived query fails instead of choosing one.
     */
    ActivityVoucher findByOrderIdAndStatus(String orderId, BaseStatusEnum status);


}
