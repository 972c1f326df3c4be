package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.OrderVoucher;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 订单赠课券表
 */
public interface OrderVoucherRepository extends BasicRepository<OrderVoucher> {

    /**
     * 获取订单赠课券
     * @return
     */
    @Query(value = "SELECT * FROM `order_voucher` WHERE order_id = ?1  AND pay_status = 0  limit 1", nativeQuery = true)
    OrderVoucher findByOrderId(String orderId);

    /**
     * 查询指定赠课券的信息
     * @param orderIds
     * @return
     */
    List<OrderVoucher> getOrderVoucherByOrderIdIn(String[] orderIds);

}
