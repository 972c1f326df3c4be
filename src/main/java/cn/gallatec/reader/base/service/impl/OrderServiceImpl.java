/*
 * Manages membership purchase orders kept in two places: a remote order store reached through
 * orderRepo, and local OrderInfo rows. Creating an order first builds a parameter map with the
 * price, days and an authList entry, and sends it to orderRepo.create. Only when a remote id comes
 * back does it save a local OrderInfo under that id, plus an OrderVoucher or a link on an
 * ActivityVoucher for discounted orders. The price starts as the product price and is lowered by a
 * red-flower integral discount (activity type 2) or by an activity voucher (type 3). It is
 * replaced by the first-purchase price when the request asks for it and the user has no paid
 * order. Payment notices go through updateStatus, which marks the order paid remotely and locally
 * and then settles the vouchers tied to that order id.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Activity;
import cn.gallatec.reader.base.entity.ActivityVoucher;
import cn.gallatec.reader.base.entity.OrderInfo;
import cn.gallatec.reader.base.entity.OrderVoucher;
import cn.gallatec.reader.base.entity.Product;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.enums.PayStatusEnum;
import cn.gallatec.reader.base.repo.AuthRepo;
import cn.gallatec.reader.base.repo.OrderRepo;
import cn.gallatec.reader.base.repo.UserRepo;
import cn.gallatec.reader.base.repository.ActivityRepository;
import cn.gallatec.reader.base.repository.ActivityVoucherRepository;
import cn.gallatec.reader.base.repository.OrderInfoRepository;
import cn.gallatec.reader.base.repository.OrderVoucherRepository;
import cn.gallatec.reader.base.repository.ProductRepository;
import cn.gallatec.reader.base.service.OrderService;
import cn.gallatec.reader.base.vo.order.CreateOrderReq;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;
import cn.gallatec.reader.base.util.Constants;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    @Autowired
    private OrderInfoRepository orderInfoRepository;
    @Autowired
    private ProductRepository productRepository;
    /**
     * Remote order store: create takes a parameter map and a channel and, on success, returns data
     * holding an "id"; update forwards a payment notice with the third-party order id.
     */
    @Autowired
    private OrderRepo orderRepo;
    @Autowired
    private ActivityRepository activityRepository;
    @Autowired
    private UserRepo userRepo;
    @Autowired
    private OrderVoucherRepository orderVoucherRepository;
    @Autowired
    private ActivityVoucherRepository activityVoucherRepository;
    @Autowired
    private AuthRepo authRepo;

    /**
     * Payment callback. An order unknown locally is only forwarded to the remote store. A repeated
     * notice for an order already marked SUCCESS returns ok without calling anything, so the
     * voucher and integral steps below are not repeated by it.
     */
    @Override
    public ApiResult updateStatus(String orderId, String thirdPartOrderId) {
        log.info("notify order id : {}  ,thirdPartOrderId : {}" ,orderId,thirdPartOrderId);
        OrderInfo orderInfo = orderInfoRepository.find(orderId);
        if(Objects.isNull(orderInfo)){
            return orderRepo.update(orderId, thirdPartOrderId);
        }
        if(PayStatusEnum.SUCCESS.equals(orderInfo.getPayStatus())){
            return ApiResult.ok();
        }
        // The status is set only in memory here. It is persisted by the local update below, which
        // runs after the remote update succeeds, so a remote failure leaves the stored order
        // unpaid and a later notice can try again.
        orderInfo.setPayStatus(PayStatusEnum.SUCCESS);
        ApiResult apiResult = orderRepo.update(orderId, thirdPartOrderId);
        if(!apiResult.getSuccess()){
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        orderInfo.setThirdPartOrderId(thirdPartOrderId);
        orderInfo = orderInfoRepository.update(orderInfo);
        if(Objects.isNull(orderInfo)){
            return ApiResult.error(ApiCode.OPERATION_FAIL);
        }
        //处理兑换券的逻辑
        ActivityVoucher activityVoucher = activityVoucherRepository.findByOrderIdAndStatus(orderId, BaseStatusEnum.NORMAL);
        // A NORMAL voucher linked to this order by createOrderInfo's type-3 branch is consumed by
        // moving it to DEL, so findByUidAndActivityIdAndStatus no longer returns it for the user's
        // later orders.
        if(activityVoucher!=null){
            activityVoucher.setStatus(BaseStatusEnum.DEL);
            activityVoucherRepository.update(activityVoucher);
        }

        //处理红花活动的逻辑
        OrderVoucher orderVoucher = orderVoucherRepository.findByOrderId(orderId);
        // Deducts the record's integral from the user as an outlay keyed by the order id, then
        // marks the record paid. ActivityCreateOrder saves such a record for each order it
        // creates, with zero amounts when no activity matched, so this branch also runs with a
        // zero integral.
        if(orderVoucher!=null){
            userRepo.operationIntegral(orderVoucher.getUid(),Constants.INTEGRAL_TYPE_OUTLAY,0,orderVoucher.getOrderId(),orderVoucher.getVoucherIntegral());
            orderVoucher.setPayStatus(PayStatusEnum.SUCCESS);
            orderVoucherRepository.update(orderVoucher);
        }
        return ApiResult.ok();
    }

    /**
     * Wraps whatever authRepo returns for the user as success data.
     */
    @Override
    public ApiResult auth(String uid) {
        return ApiResult.ok(authRepo.findAuth(uid));
    }

    /**
     * True when the user has at least one SUCCESS order stored locally; a null or empty list gives
     * false.
     */
    @Override
    public ApiResult isBuy(String uid) {
        List<OrderInfo> orderInfos =  orderInfoRepository.findByUidAndPayStatus(uid,PayStatusEnum.SUCCESS);
        return ApiResult.ok(CollectionUtils.isNotEmpty(orderInfos));
    }

    /**
     * The remote order comes first and the local row second: a missing product or a blank remote
     * id returns an error before anything is saved locally. createIaasOrder and createOrderInfo
     * each compute the price on their own with the same rules, so a change to one must be mirrored
     * in the other for the remote and local prices to agree.
     */
    @Override
    public ApiResult createOrder(CreateOrderReq createOrderReq) {
        Long productId = createOrderReq.getProductId();
        Product product = productRepository.find(productId);
        if(Objects.isNull(product)) return ApiResult.error(ApiCode.PARAMETER_ERROR);
        //iaas 创建订单
        String iaasOrderId = createIaasOrder(product, createOrderReq);
        if(StringUtils.isBlank(iaasOrderId)) {
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        //存库
        OrderInfo orderInfo = createOrderInfo(product,createOrderReq,iaasOrderId);
        return ApiResult.ok(orderInfo);
    }

    @Override
    public ApiResult info(String orderId) {
        OrderInfo orderInfo =  orderInfoRepository.find(orderId);
        return ApiResult.ok(orderInfo);
    }

    @Override
    public ApiResult list(String uid) {
        // Only paid orders, newest first.
        List<OrderInfo> orderInfos = orderInfoRepository.findByUidAndPayStatusOrderByGmtCreatedDesc(uid, PayStatusEnum.SUCCESS);
        // A null or empty list is returned as is. Otherwise the vouchers for all ids are fetched
        // in one query, and each order takes voucherAmount from the first voucher whose orderId
        // matches; orders without a match keep their stored value.
        if(orderInfos!=null&&orderInfos.size()>0){
            List<String> orderIds = orderInfos.stream().map(OrderInfo::getOrderId).collect(Collectors.toList());
            if(orderIds!=null&&orderIds.size()>0){
                String[] strings = new String[orderIds.size()];
                orderIds.toArray(strings);
                List<OrderVoucher> orderVouchers = orderVoucherRepository.getOrderVoucherByOrderIdIn(strings);
                for(OrderInfo orderInfo:orderInfos){
                    Optional<OrderVoucher> first = orderVouchers.stream().filter(voucher ->  voucher.getOrderId().equals(orderInfo.getOrderId())).findFirst();
                    if(first.isPresent()){
                        OrderVoucher orderVoucher = first.get();
                        orderInfo.setVoucherAmount(orderVoucher.getVoucherAmount());
                    }
                }
            }
        }
        return ApiResult.ok(orderInfos);
    }

    /**
     * Unlike createOrder, the activity is not chosen by the request. It is whichever one
     * activityRepository.info finds for the current time, type 2 and the request channel, and its
     * discount is computed once and used for both the remote and the local order.
     */
    @Override
    public ApiResult ActivityCreateOrder(CreateOrderReq createOrderReq) {
        Long productId = createOrderReq.getProductId();
        Product product = productRepository.find(productId);
        if(Objects.isNull(product)) return ApiResult.error(ApiCode.PARAMETER_ERROR);

        //查询活动
        Activity activity = activityRepository.info(new Date(), 2, createOrderReq.getChannel());
        //iaas 创建订单
        int voucherAmountInt=0;
        int voucherIntegral=0;
        long finalAmount=product.getPrice();
        // Example with redFlower 100, amount 5, integral 250 and price 8: getVoucherAmount gives
        // 250/100 rounded down = 2, times 5 = 10. finalAmount 8-10 falls below zero, so it becomes
        // 0 and the used amount is capped at 8. getVoucherIntegral then charges 8/5 rounded up =
        // 2, times 100 = 200 integral.
        if(activity!=null) {
            //根据活动类型进行计算
            Integer iaasIntegral = userRepo.findIaasIntegral(createOrderReq.getUid());
            //算出可以抵扣的金额,最低抵扣到0元
            voucherAmountInt = getVoucherAmount(activity, iaasIntegral);
            Long price = product.getPrice();
            int finalVoucherAmount = voucherAmountInt;
            finalAmount = price - voucherAmountInt;
            if(finalAmount<0){
                finalAmount=0;
                finalVoucherAmount=price.intValue();
            }
            //根据实际抵扣的金额计算抵扣的红花值
            voucherIntegral = getVoucherIntegral(activity,  finalVoucherAmount);
        }
        String iaasOrderId=null;
        // The first-purchase price overrides the discounted price in both the remote params and
        // the local row. The voucher record below still keeps the computed discount and integral.
        boolean firstPrice = createOrderReq.getFirst() && isFirstPurchase(createOrderReq.getUid());
        Map<String,Object> param=new HashMap<>();
        param.put("bizCode", Constants.BIZ_CODE);
        param.put("uid",createOrderReq.getUid());
        param.put("pid",product.getId());
        param.put("price",finalAmount);
        if(firstPrice){
            param.put("price",product.getFirstPrice());
        }
        param.put("title",product.getTitle());
        param.put("type",Constants.ORDER_TYPE);
        param.put("addDays",product.getAddDays());
        param.put( "status", "0");
        param.put("insertAuth", "true");
        Map<String,Object> authParam=new HashMap<>();
        authParam.put("bizCode",Constants.BIZ_CODE);
        authParam.put("uid",createOrderReq.getUid());
        authParam.put("pid",Constants.PROJECT_PID);
        authParam.put("type",Constants.ORDER_TYPE);
        authParam.put("title",product.getTitle());
        authParam.put("addDays",product.getAddDays());
        // authList carries one entry for PROJECT_PID rather than the product id, with the
        // product's title and days.
        param.put("authList", Arrays.asList(authParam));
        ApiResult apiResult = orderRepo.create(param, product.getChannel());
        if(apiResult.getSuccess()) {
            // The remote id is read from the "id" key of the result data; a failed result leaves
            // it null and the method returns an error without saving anything.
            Map<String,Object> orderMap= (Map<String, Object>) apiResult.getData();
            iaasOrderId=orderMap.get("id").toString();
        }
        if(StringUtils.isBlank(iaasOrderId)) {
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        OrderInfo orderInfo=new OrderInfo();
        orderInfo.setUid(createOrderReq.getUid());
        orderInfo.setProductId(createOrderReq.getProductId());
        orderInfo.setAddDays(product.getAddDays());
        orderInfo.setPrice(finalAmount);
        if(firstPrice){
            orderInfo.setPrice(product.getFirstPrice());
        }
        orderInfo.setTitle(product.getTitle());
        orderInfo.setOrderId(iaasOrderId);
        orderInfo.setChannel(createOrderReq.getChannel());
        orderInfo = orderInfoRepository.save(orderInfo);
        OrderVoucher orderVoucher=new OrderVoucher();
        orderVoucher.setUid(createOrderReq.getUid());
        orderVoucher.setOrderId(orderInfo.getOrderId());
        // Stores the discount before capping (10 in the example above), next to the integral
        // computed from the capped amount (200).
        orderVoucher.setVoucherAmount(voucherAmountInt);
        orderVoucher.setVoucherIntegral(voucherIntegral);
        orderVoucherRepository.save(orderVoucher);
        return ApiResult.ok(orderInfo);
    }

    /**
     * Grants a fixed 7-day membership by creating a zero-price remote order for PROJECT_PID on a
     * fixed channel, with status "2" instead of the "0" used by the paid paths and with empty
     * callback fields. No local OrderInfo or voucher is saved, and the remote result is returned
     * unchanged.
     */
    @Override
    public ApiResult giveFreeVip(String uid) {
        Map<String,Object> param=new HashMap<>();
        param.put("bizCode", Constants.BIZ_CODE);
        param.put("uid",uid);
        param.put("pid",Constants.PROJECT_PID);
        param.put("price",0);
        param.put("title","活动送会员");
        param.put("gid",Constants.PROJECT_PID);
        param.put("type",Constants.ORDER_TYPE);
        param.put("addDays",7);
        param.put( "status", "2");
        param.put("insertAuth", "true");
        param.put("callbackUrl","");
        param.put("passbackParams","");
        Map<String,Object> authParam=new HashMap<>();
        authParam.put("bizCode",Constants.BIZ_CODE);
        authParam.put("uid",uid);
        authParam.put("pid",Constants.PROJECT_PID);
        authParam.put("type",Constants.ORDER_TYPE);
        authParam.put("title","活动送会员");
        authParam.put("addDays",7);
        param.put("authList", Collections.singletonList(authParam));
        ApiResult apiResult = orderRepo.create(param, "3002");
       return  apiResult;
    }

    /**
     * A user counts as a first-time buyer only when no SUCCESS order is stored locally; unpaid
     * orders do not count.
     */
    private boolean isFirstPurchase(String uid) {
        List<OrderInfo> paidOrders = orderInfoRepository.findByUidAndPayStatus(uid, PayStatusEnum.SUCCESS);
        return CollectionUtils.isEmpty(paidOrders);
    }

    /**
     * Integral is converted in whole steps: integral divided by redFlower, rounded down, times
     * amount. For example, integral 99 with redFlower 100 gives 0 steps and no discount. The
     * result is not capped by the price; the callers do that.
     */
    private int getVoucherAmount(Activity activity, Integer iaasIntegral) {
        BigDecimal integralDecimal = new BigDecimal(iaasIntegral);
        BigDecimal divide = integralDecimal.divide(BigDecimal.valueOf(activity.getRedFlower()),0,BigDecimal.ROUND_DOWN);
        BigDecimal voucherAmount = divide.multiply(BigDecimal.valueOf(activity.getAmount()));
        return voucherAmount.intValue();
    }

    /**
     * 计算积分数量
     * @param activity
     * @param voucherAmount
     * @return
     */
    private int getVoucherIntegral(Activity activity, Integer voucherAmount) {
        // Rounding up means a partial step costs a full step of integral: an amount of 7 with
        // activity amount 5 gives 2 steps, so twice redFlower is charged.
        BigDecimal voucherAmountDecimal=new BigDecimal(voucherAmount);
        //抵扣金额 除以 活动的金额,0位小数,向上取整
        BigDecimal divide = voucherAmountDecimal.divide(BigDecimal.valueOf(activity.getAmount()),0,BigDecimal.ROUND_UP);
        //计算积分值
        BigDecimal voucherIntegral = divide.multiply(BigDecimal.valueOf(activity.getRedFlower()));
        return voucherIntegral.intValue();
    }

    /**
     * Builds and saves the local row under the remote id, repeating createIaasOrder's price rules.
     * Type 2 also saves an OrderVoucher with the discount and integral, which updateStatus settles
     * later. Type 3 links the user's NORMAL voucher for that activity to this order, so
     * updateStatus can consume it. Other activity types, or a missing activity, keep the product
     * price.
     */
    private OrderInfo createOrderInfo(Product product, CreateOrderReq createOrderReq, String iaasOrderId) {
        OrderInfo orderInfo=new OrderInfo();
        orderInfo.setUid(createOrderReq.getUid());
        orderInfo.setProductId(createOrderReq.getProductId());
        orderInfo.setAddDays(product.getAddDays());
        orderInfo.setPrice(product.getPrice());
        if(createOrderReq.getActivityId()!=null){
            Activity activity = activityRepository.find(createOrderReq.getActivityId());
            if(activity!=null){
                if(activity.getType()==2){
                    int voucherAmountInt=0;
                    int voucherIntegral=0;
                    long finalAmount=0;
                    Integer iaasIntegral = userRepo.findIaasIntegral(createOrderReq.getUid());
                    //算出可以抵扣的金额,最低抵扣到0元
                    voucherAmountInt = getVoucherAmount(activity, iaasIntegral);
                    Long price = product.getPrice();
                    int finalVoucherAmount = voucherAmountInt;
                    finalAmount = price - voucherAmountInt;
                    if(finalAmount<0){
                        finalAmount=0;
                        finalVoucherAmount=price.intValue();
                    }
                    orderInfo.setPrice(finalAmount);
                    //根据实际抵扣的金额计算抵扣的红花值,并创建抵用记录
                    voucherIntegral = getVoucherIntegral(activity,  finalVoucherAmount);
                    OrderVoucher orderVoucher=new OrderVoucher();
                    orderVoucher.setUid(createOrderReq.getUid());
                    orderVoucher.setOrderId(iaasOrderId);
                    orderVoucher.setVoucherAmount(voucherAmountInt);
                    orderVoucher.setVoucherIntegral(voucherIntegral);
                    orderVoucherRepository.save(orderVoucher);
                }else if(activity.getType()==3){
                    ActivityVoucher activityVoucher = activityVoucherRepository.findByUidAndActivityIdAndStatus(createOrderReq.getUid(), createOrderReq.getActivityId(), BaseStatusEnum.NORMAL);
                    if(activityVoucher!=null){
                        Long voucherPrice = activityVoucher.getPrice();
                        Long price = product.getPrice();
                        // Type 3 subtracts the voucher's fixed price, floored at 0; with no NORMAL
                        // voucher the product price stays.
                        Long finalPrice = price-voucherPrice;
                        if(finalPrice<0){
                            finalPrice=0L;
                        }
                        orderInfo.setPrice(finalPrice);
                        //设置关联的订单
                        activityVoucher.setOrderId(iaasOrderId);
                        activityVoucherRepository.update(activityVoucher);
                    }
                }
            }
        }
        // Checked after the activity branches, so the first-purchase price replaces any activity
        // price.
        if(createOrderReq.getFirst() && isFirstPurchase(createOrderReq.getUid())){
            orderInfo.setPrice(product.getFirstPrice());
        }
        orderInfo.setTitle(product.getTitle());
        orderInfo.setOrderId(iaasOrderId);
        orderInfo.setChannel(createOrderReq.getChannel());
        return orderInfoRepository.save(orderInfo);
    }

    /**
     * Returns the remote id, or null when orderRepo reports failure; createOrder treats a blank id
     * as an error. Type 2 here only sets the price and saves nothing, leaving the voucher record
     * to createOrderInfo.
     */
    private String createIaasOrder(Product product, CreateOrderReq createOrderReq) {
        Map<String,Object> param=new HashMap<>();
        param.put("bizCode", Constants.BIZ_CODE);
        param.put("uid",createOrderReq.getUid());
        param.put("pid",product.getId());
        param.put("price",product.getPrice());
        if(createOrderReq.getActivityId()!=null){
            Activity activity = activityRepository.find(createOrderReq.getActivityId());
            if(activity!=null){
                if(activity.getType()==2){
                    int voucherAmountInt=0;
                    long finalAmount=0;
                    Integer iaasIntegral = userRepo.findIaasIntegral(createOrderReq.getUid());
                    //算出可以抵扣的金额,最低抵扣到0元
                    voucherAmountInt = getVoucherAmount(activity, iaasIntegral);
                    Long price = product.getPrice();
                    finalAmount = price - voucherAmountInt;
                    if(finalAmount<0){
                        finalAmount=0;
                    }
                    param.put("price",finalAmount);
                }else if(activity.getType()==3){
                    ActivityVoucher activityVoucher = activityVoucherRepository.findByUidAndActivityIdAndStatus(createOrderReq.getUid(), createOrderReq.getActivityId(), BaseStatusEnum.NORMAL);
                    if(activityVoucher!=null){
                        Long voucherPrice = activityVoucher.getPrice();
                        Long price = product.getPrice();
                        Long finalPrice = price-voucherPrice;
                        if(finalPrice<0){
                            finalPrice=0L;
                        }
                        param.put("price",finalPrice);
                    }
                }
            }
        }
        if(createOrderReq.getFirst() && isFirstPurchase(createOrderReq.getUid())){
            param.put("price",product.getFirstPrice());
        }
        param.put("title",product.getTitle());
        param.put("type",Constants.ORDER_TYPE);
        param.put("addDays",product.getAddDays());
        param.put( "status", "0");
        param.put("insertAuth", "true");
        Map<String,Object> authParam=new HashMap<>();
        authParam.put("bizCode",Constants.BIZ_CODE);
        authParam.put("uid",createOrderReq.getUid());
        authParam.put("pid",Constants.PROJECT_PID);
        authParam.put("type",Constants.ORDER_TYPE);
        authParam.put("title",product.getTitle());
        authParam.put("addDays",product.getAddDays());
        param.put("authList", Arrays.asList(authParam));
        ApiResult apiResult = orderRepo.create(param, product.getChannel());
        String  orderId =null;
        // The id is read from the "id" key of the result data map.
        if(apiResult.getSuccess()) {
            Map<String,Object> orderMap= (Map<String, Object>) apiResult.getData();
             orderId=orderMap.get("id").toString();
        }
        return orderId;
    }


}
