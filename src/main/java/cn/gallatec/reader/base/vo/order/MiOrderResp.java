/*
 * Serializable result pairing an order with a QR code string; Lombok generates its accessors.
 */
package cn.gallatec.reader.base.vo.order;

import cn.gallatec.reader.base.entity.OrderInfo;
import lombok.Data;

import java.io.Serializable;

/**
 * 创建订单返回结果
 *
 */
@Data
public class MiOrderResp implements Serializable {

	private OrderInfo orderInfo;
	private String qrCode;
}
