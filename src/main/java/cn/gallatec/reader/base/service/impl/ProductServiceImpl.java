/*
 * Looks up products by id or by channel and prices a channel's products against an activity
 * voucher paid for with the user's integral balance. activityProduct loads the activity matching
 * the current time, the value 2 and the channel, together with the user's integral.
 * getVoucherAmount turns that integral into a voucher, which is capped at each product's price,
 * and getVoucherIntegral computes how much integral that voucher consumes, leaving the remainder
 * per product.
 */
package cn.gallatec.reader.base.service.impl;

import cn.gallatec.reader.base.entity.Activity;
import cn.gallatec.reader.base.entity.Product;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repo.UserRepo;
import cn.gallatec.reader.base.repository.ActivityRepository;
import cn.gallatec.reader.base.repository.ProductRepository;
import cn.gallatec.reader.base.service.ProductService;
import cn.gallatec.reader.base.vo.ProductVO;
import cn.gallatec.reader.common.result.ApiCode;
import cn.gallatec.reader.common.result.ApiResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductServiceImpl implements ProductService {
    @Autowired
    private ProductRepository productRepository;
    @Autowired
    private ActivityRepository activityRepository;
    @Autowired
    private UserRepo userRepo;
    @Override
    public ApiResult<Product> productInfo(Long id) {
        // The repository result is returned unchanged, with no not-found error.
        Product product = productRepository.find(id);
        return ApiResult.ok(product);
    }

    @Override
    public ApiResult channelProduct(String channel) {
        Product product;
        // Channel "2016" always maps to product id 1002 instead of the status-filtered lookup by
        // channel.
        if ("2016".equals(channel)) {
            product = productRepository.find(1002L);
        } else {
            product = productRepository.findByChannelAndStatus(channel, BaseStatusEnum.NORMAL);
        }
        return ApiResult.ok(product);
    }

    @Override
    public ApiResult channelProductList(String channel) {
        List<Product> products = productRepository.findListByChannelAndStatus(channel);
        return ApiResult.ok(products);
    }


    /**
     * Worked example: integral 250 with an activity of redFlower 100 and amount 5 gives a voucher
     * of 10. For a product priced 30 this leaves 20 to pay, uses 200 integral and leaves 50. For a
     * product priced 8, the voucher is cut to 8, the amount to pay is 0, and the same 200 integral
     * is used.
     */
    @Override
    public ApiResult activityProduct(String currentUid ,String channel) {
        final Activity activity = activityRepository.info(new Date(), 2, channel);
        final Integer iaasIntegral = userRepo.findIaasIntegral(currentUid);
        int voucherAmountInt = 0;
        if (activity != null) {
            voucherAmountInt = getVoucherAmount(activity, iaasIntegral);
        }
        List<Product> products = productRepository.findListByChannelAndStatus(channel);
        List<ProductVO> productVOS = new ArrayList<>();
        for (Product product : products) {
            ProductVO productVO = new ProductVO();
            productVO.setProduct(product);
            final Long price = product.getPrice();
            // When the voucher is larger than the price, the amount to pay is clamped to 0 and the
            // voucher is cut to the price, so integral is charged only for the part actually used.
            int finalAmount = (int) (price - voucherAmountInt);
            int finalVoucherAmount = voucherAmountInt;
            if (finalAmount < 0) {
                finalAmount = 0;
                finalVoucherAmount = price.intValue();
            }
            productVO.setVoucherAmount(finalVoucherAmount);
            productVO.setFinalAmount(finalAmount);
            // without an activity no integral is spent
            int voucherIntegral = activity != null ? getVoucherIntegral(activity, finalVoucherAmount) : 0;
            int surplusIntegral = iaasIntegral - voucherIntegral;
            if (surplusIntegral < 0) {
                // A negative remainder returns DATA_ERROR for the whole call and discards the
                // products already built.
                return ApiResult.error(ApiCode.DATA_ERROR);
            }
            productVO.setRedFlower(surplusIntegral);
            productVOS.add(productVO);
        }
        return ApiResult.ok(productVOS);
    }

    /**
     * Counts only whole units of integral: integral divided by redFlower, rounded down, times
     * amount. For example, 250 integral with redFlower 100 and amount 5 gives 2 × 5 = 10.
     */
    private int getVoucherAmount(Activity activity, Integer iaasIntegral) {
        BigDecimal integralDecimal = new BigDecimal(iaasIntegral);
        BigDecimal divide = integralDecimal.divide(BigDecimal.valueOf(activity.getRedFlower()), 0, BigDecimal.ROUND_DOWN);
        BigDecimal voucherAmount = divide.multiply(BigDecimal.valueOf(activity.getAmount()));
        return voucherAmount.intValue();
    }

    /**
     * Reverses getVoucherAmount but rounds up, so a partial voucher unit costs a full unit of
     * integral. For example, a voucher of 8 with amount 5 gives 2 units, times redFlower 100 =
     * 200.
     */
    private int getVoucherIntegral(Activity activity, Integer voucherAmount) {
        BigDecimal voucherAmountDecimal = new BigDecimal(voucherAmount);
        BigDecimal divide = voucherAmountDecimal.divide(BigDecimal.valueOf(activity.getAmount()), 0, BigDecimal.ROUND_UP);
        BigDecimal voucherIntegral = divide.multiply(BigDecimal.valueOf(activity.getRedFlower()));
        return voucherIntegral.intValue();
    }
}
