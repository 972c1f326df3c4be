/*
 * Checks product lookup by id and by channel, and the points discount worked out per product for
 * one user. Also holds the static builders, used by the order tests too, that save products and
 * activities. Products get a first price of 1 and 31 added days, and activities run from an hour
 * before now to an hour after in a single channel. Each test uses a fresh channel and uid so that
 * rows from other tests or runs do not appear in its channel lists.
 */
package cn.gallatec.reader.base.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.gallatec.reader.base.ReaderApplication;
import cn.gallatec.reader.base.entity.Activity;
import cn.gallatec.reader.base.entity.Product;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.base.repo.UserRepo;
import cn.gallatec.reader.base.repository.ActivityRepository;
import cn.gallatec.reader.base.repository.ProductRepository;
import cn.gallatec.reader.base.service.ProductService;
import cn.gallatec.reader.base.vo.ProductVO;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Products and points discount.
 */
@SpringBootTest(classes = ReaderApplication.class)
class ProductServiceImplTest {

    @Autowired
    private ProductService productService;
    @Autowired
    private ProductRepository productRepository;
    @Autowired
    private ActivityRepository activityRepository;
    @Autowired
    private UserRepo userRepo;

    /**
     * A null id lets the repository assign one, while 1002 is passed explicitly; the title is
     * built from the price, e.g. "product 30".
     */
    static Product product(ProductRepository repository, Long id, String channel, long price, BaseStatusEnum status) {
        Product product = new Product();
        product.setId(id);
        product.setTitle("product " + price);
        product.setPrice(price);
        product.setFirstPrice(1L);
        product.setAddDays(31);
        product.setChannel(channel);
        product.setStatus(status);
        return repository.save(product);
    }

    // active now in the channel: each redFlower points buy amount off
    static Activity activity(ActivityRepository repository, int type, String channel, int redFlower, int amount) {
        Activity activity = new Activity();
        activity.setType(type);
        activity.setRedFlower(redFlower);
        activity.setAmount(amount);
        // Starts an hour before now and ends an hour after, so the activity counts as running
        // during the test.
        activity.setStartTime(new Date(System.currentTimeMillis() - 3600_000));
        activity.setEndTime(new Date(System.currentTimeMillis() + 3600_000));
        activity.setPartakeChannel(channel);
        activity.setStatus(BaseStatusEnum.NORMAL);
        activity.setSort(1);
        return repository.save(activity);
    }

    @Test
    void productsOfChannelsWithPointsDiscount() {
        String channel = "ch-" + UUID.randomUUID();
        String uid = UUID.randomUUID().toString();
        Product cheap = product(productRepository, null, channel, 8, BaseStatusEnum.NORMAL);
        Product dear = product(productRepository, null, channel, 30, BaseStatusEnum.NORMAL);
        product(productRepository, null, channel, 50, BaseStatusEnum.DISABLE);
        // Saved at id 1002 under another channel.
        product(productRepository, 1002L, "channel-of-1002", 60, BaseStatusEnum.NORMAL);

        assertThat(((Product) productService.productInfo(dear.getId()).getData()).getPrice()).isEqualTo(30L);
        // Channel "2016" still yields product 1002.
        assertThat(((Product) productService.channelProduct("2016").getData()).getId()).isEqualTo(1002L);
        // Only the NORMAL products are listed, cheap before dear; the DISABLE one is left out.
        assertThat((List<Product>) productService.channelProductList(channel).getData())
                .extracting(Product::getId).containsExactly(cheap.getId(), dear.getId());

        activity(activityRepository, 2, channel, 100, 5);
        userRepo.operationIntegral(uid, 0, 0, "test", 350);
        // 350 points buy 3 x 5 = 15 off: capped at 8 for the cheap one (2 x 100 points spent)
        assertThat((List<ProductVO>) productService.activityProduct(uid, channel).getData())
                .extracting(vo -> vo.getProduct().getId(), ProductVO::getVoucherAmount, ProductVO::getFinalAmount, ProductVO::getRedFlower)
                .containsExactly(tuple(cheap.getId(), 8, 0, 150), tuple(dear.getId(), 15, 15, 50));
    }

    @Test
    void channelRulesAndNoDiscountWithoutActivity() {
        String channel = "ch-" + UUID.randomUUID();
        String uid = UUID.randomUUID().toString();
        product(productRepository, null, channel, 30, BaseStatusEnum.DISABLE);
        // With only a DISABLE product in the channel, channelProduct returns null data.
        assertThat(productService.channelProduct(channel).getData()).isNull();
        Product normal = product(productRepository, null, channel, 20, BaseStatusEnum.NORMAL);
        assertThat(((Product) productService.channelProduct(channel).getData()).getId()).isEqualTo(normal.getId());
        // channel 2016 takes product 1002 whatever its status
        product(productRepository, 1002L, "channel-of-1002", 60, BaseStatusEnum.DISABLE);
        assertThat(((Product) productService.channelProduct("2016").getData()).getId()).isEqualTo(1002L);

        // no type-2 activity: no points discount
        activity(activityRepository, 3, channel, 100, 5);
        userRepo.operationIntegral(uid, 0, 0, "test", 350);
        assertThat((List<ProductVO>) productService.activityProduct(uid, channel).getData())
                .extracting(ProductVO::getVoucherAmount, ProductVO::getFinalAmount, ProductVO::getRedFlower)
                .containsExactly(tuple(0, 20, 350));
    }
}
