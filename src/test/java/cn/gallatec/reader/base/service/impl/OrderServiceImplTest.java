/*
 * Drives the order service through order creation, payment confirmation and membership checks,
 * using products and activities saved by the static helpers of the product test class. The pay
 * helper first tells the billing endpoint to answer paid, confirms the order, and then resets the
 * endpoint to unpaid, so any confirmation made outside pay is refused. The tests cover a plain
 * order, a points discount charged only at payment, a per-user activity voucher, the
 * first-purchase price and a free membership.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Activity;
import cn.gallatec.reader.base.entity.ActivityVoucher;
import cn.gallatec.reader.base.entity.OrderInfo;
import cn.gallatec.reader.base.entity.Product;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.PayStatusEnum;
import cn.gallatec.reader.base.repo.UserRepo;
import cn.gallatec.reader.base.repository.ActivityRepository;
import cn.gallatec.reader.base.repository.ActivityVoucherRepository;
import cn.gallatec.reader.base.repository.ProductRepository;
import cn.gallatec.reader.base.service.OrderService;
import cn.gallatec.reader.base.vo.order.CreateOrderReq;
import cn.gallatec.reader.common.result.ApiResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.web.client.RestTemplate;

/**
 * Orders, payment confirmation and membership.
 */
@SpringBootTest(classes = ReaderApplication.class)
class OrderServiceImplTest {

    /**
     * Control endpoint of the billing service; posting a map with "paid" true or false sets what
     * it answers for the following confirmations.
     */
    private static final String BILLING = "http://127.0.0.1:18081/admin/billing";

    @Autowired
    private OrderService orderService;
    @Autowired
    private ProductRepository productRepository;
    @Autowired
    private ActivityRepository activityRepository;
    @Autowired
    private ActivityVoucherRepository activityVoucherRepository;
    @Autowired
    private UserRepo userRepo;
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Order request on the product's own channel; a null activityId means no activity, and first
     * asks for the first-purchase price.
     */
    private CreateOrderReq req(String uid, Product product, Long activityId, boolean first) {
        CreateOrderReq req = new CreateOrderReq();
        req.setUid(uid);
        req.setProductId(product.getId());
        req.setChannel(product.getChannel());
        req.setActivityId(activityId);
        req.setFirst(first);
        return req;
    }

    /**
     * createOrder and ActivityCreateOrder return an untyped ApiResult, so the created OrderInfo is
     * cast out of its data.
     */
    private OrderInfo created(ApiResult result) {
        return (OrderInfo) result.getData();
    }

    // confirms the payment with the billing stand-in answering paid
    private ApiResult pay(String orderId) {
        restTemplate.postForObject(BILLING, Collections.singletonMap("paid", true), Map.class);
        try {
            return orderService.updateStatus(orderId, "trade-" + orderId);
        } finally {
            // The finally block resets billing to unpaid even if updateStatus throws, so a failed
            // test cannot leave later confirmations paid.
            restTemplate.postForObject(BILLING, Collections.singletonMap("paid", false), Map.class);
        }
    }

    private OrderInfo info(String orderId) {
        return (OrderInfo) orderService.info(orderId).getData();
    }

    @Test
    void plainOrderIsPaidOnlyWhenBillingSaysSoAndGrantsMembership() {
        String uid = UUID.randomUUID().toString();
        Product product = ProductServiceImplTest.product(productRepository, null, "ch-" + UUID.randomUUID(), 30, BaseStatusEnum.NORMAL);
        OrderInfo order = created(orderService.createOrder(req(uid, product, null, false)));
        // Before payment the user has no membership, and auth returns null data.
        assertThat(orderService.auth(uid).getData()).isNull();

        // Billing still answers unpaid, so confirmation fails, the order stays WAIT and isBuy
        // stays false.
        assertThat(orderService.updateStatus(order.getOrderId(), "trade-1").getSuccess()).isFalse();
        assertThat(info(order.getOrderId()).getPayStatus()).isEqualTo(PayStatusEnum.WAIT);
        assertThat(orderService.isBuy(uid).getData()).isEqualTo(false);

        assertThat(pay(order.getOrderId()).getSuccess()).isTrue();
        // After payment the order keeps the product price of 30 and stores the trade id passed to
        // updateStatus as its third-party order id.
        assertThat(info(order.getOrderId())).extracting(OrderInfo::getPayStatus, OrderInfo::getPrice, OrderInfo::getThirdPartOrderId)
                .containsExactly(PayStatusEnum.SUCCESS, 30L, "trade-" + order.getOrderId());
        assertThat(orderService.isBuy(uid).getData()).isEqualTo(true);
        assertThat((List<OrderInfo>) orderService.list(uid).getData()).extracting(OrderInfo::getOrderId).containsExactly(order.getOrderId());
        // A paid order grants membership: auth now returns a map with the uid and an endTime.
        assertThat((Map<String, Object>) orderService.auth(uid).getData()).containsEntry("uid", uid).containsKey("endTime");
    }

    @Test
    void pointsVoucherIsBookedAtPayment() {
        String uid = UUID.randomUUID().toString();
        String channel = "ch-" + UUID.randomUUID();
        Product product = ProductServiceImplTest.product(productRepository, null, channel, 30, BaseStatusEnum.NORMAL);
        Activity activity = ProductServiceImplTest.activity(activityRepository, 2, channel, 100, 5);
        // Gives the fresh uid 350 points before ordering.
        userRepo.operationIntegral(uid, 0, 0, "test", 350);

        // 350 points buy 3 x 5 = 15 off for 300 points
        OrderInfo order = created(orderService.createOrder(req(uid, product, activity.getId(), false)));
        assertThat(order.getPrice()).isEqualTo(15L);
        // Creating the order leaves the points untouched; they are deducted only when payment is
        // confirmed.
        assertThat(userRepo.findIaasIntegral(uid)).isEqualTo(350);
        assertThat(pay(order.getOrderId()).getSuccess()).isTrue();
        // 350 - 300 = 50 after payment, with 15 recorded as the order's voucher amount.
        assertThat(userRepo.findIaasIntegral(uid)).isEqualTo(50);
        assertThat((List<OrderInfo>) orderService.list(uid).getData()).extracting(OrderInfo::getVoucherAmount).containsExactly(15);
        // paying again changes nothing
        assertThat(pay(order.getOrderId()).getSuccess()).isTrue();
        // A second confirmation of the same order succeeds but deducts nothing more.
        assertThat(userRepo.findIaasIntegral(uid)).isEqualTo(50);

        // the activity order of the channel computes the same discount
        String other = UUID.randomUUID().toString();
        // 120 points buy one 100-point step of 5 off, so the activity order costs 30 - 5 = 25 and
        // payment leaves 120 - 100 = 20.
        userRepo.operationIntegral(other, 0, 0, "test", 120);
        // No activity id in the request; ActivityCreateOrder finds the channel's activity by
        // itself.
        OrderInfo activityOrder = created(orderService.ActivityCreateOrder(req(other, product, null, false)));
        assertThat(activityOrder.getPrice()).isEqualTo(25L);
        assertThat(pay(activityOrder.getOrderId()).getSuccess()).isTrue();
        assertThat(userRepo.findIaasIntegral(other)).isEqualTo(20);
    }

    @Test
    void activityVoucherFirstPriceAndFreeVip() {
        String uid = UUID.randomUUID().toString();
        String channel = "ch-" + UUID.randomUUID();
        Product product = ProductServiceImplTest.product(productRepository, null, channel, 30, BaseStatusEnum.NORMAL);
        // A type-3 activity plus a voucher worth 10 saved for this uid, which the order uses
        // instead of points.
        Activity activity = ProductServiceImplTest.activity(activityRepository, 3, channel, 100, 5);
        ActivityVoucher voucher = new ActivityVoucher();
        voucher.setUid(uid);
        voucher.setActivityId(activity.getId());
        voucher.setStatus(BaseStatusEnum.NORMAL);
        voucher.setPrice(10L);
        activityVoucherRepository.save(voucher);

        OrderInfo order = created(orderService.createOrder(req(uid, product, activity.getId(), false)));
        // 30 - 10 = 20, and creating the order already links the voucher to it.
        assertThat(order.getPrice()).isEqualTo(20L);
        assertThat(activityVoucherRepository.find(voucher.getId()).getOrderId()).isEqualTo(order.getOrderId());
        assertThat(pay(order.getOrderId()).getSuccess()).isTrue();
        // Payment sets the voucher to DEL.
        assertThat(activityVoucherRepository.find(voucher.getId()).getStatus()).isEqualTo(BaseStatusEnum.DEL);

        // no type-2 activity in the channel: the activity order keeps the price
        assertThat(created(orderService.ActivityCreateOrder(req(uid, product, null, false))).getPrice()).isEqualTo(30L);
        // the first-purchase price only for a user without a paid order
        assertThat(created(orderService.createOrder(req(uid, product, null, true))).getPrice()).isEqualTo(30L);
        String newcomer = UUID.randomUUID().toString();
        // A fresh uid with no paid order gets the product's firstPrice of 1, set by the product
        // helper; the uid above, who has paid, still pays 30.
        assertThat(created(orderService.createOrder(req(newcomer, product, null, true))).getPrice()).isEqualTo(1L);

        // Grants membership without any order; auth then answers for the newcomer.
        assertThat(orderService.giveFreeVip(newcomer).getSuccess()).isTrue();
        assertThat((Map<String, Object>) orderService.auth(newcomer).getData()).containsEntry("uid", newcomer);
    }
}
