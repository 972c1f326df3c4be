/*
 * Bundles a Product with amounts worked out elsewhere for it: the discounted price, the flowers it
 * can be exchanged for at the current level, and the allowed voucher face value.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.Product;
import lombok.Data;

import java.io.Serializable;

@Data
public class ProductVO implements Serializable{
    // 产品信息
    private Product product;
    // 折后价格
    private Integer finalAmount;
    //在当前层级，该产品可兑换的点花数
    private Integer redFlower;
    // 支持使用的礼金券面额
    private Integer voucherAmount;

    public Product getProduct() {
        return product;
    }

    /**
     * Returned exactly as set; nothing in this class derives it from the product or voucher, and
     * as an Integer it is null until set.
     */
    public Integer getFinalAmount() {
        return finalAmount;
    }

    public Integer getRedFlower() {
        return redFlower;
    }

    public Integer getVoucherAmount() {
        return voucherAmount;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setFinalAmount(Integer finalAmount) {
        this.finalAmount = finalAmount;
    }

    public void setRedFlower(Integer redFlower) {
        this.redFlower = redFlower;
    }

    public void setVoucherAmount(Integer voucherAmount) {
        this.voucherAmount = voucherAmount;
    }

}
