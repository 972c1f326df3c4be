package cn.gallatec.reader.base.vo.order;

import lombok.Data;

import java.io.Serializable;

/**
 * 创建订单请求
 */
@Data
public class CreateOrderReq implements Serializable {
    // 商品 id
    private Long productId;
    // 下单用户
    private String uid;
    // 渠道
    private String channel;
    // 是否首单价；defaults to false so that `getFirst() && ...` does not unbox null
    private Boolean first = Boolean.FALSE;
    // 活动 id，可为空
    private Long activityId;
}
