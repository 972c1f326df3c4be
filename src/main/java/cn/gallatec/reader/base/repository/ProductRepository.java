package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.base.entity.Product;
import cn.gallatec.reader.base.enums.BaseStatusEnum;
import cn.gallatec.reader.common.data.BasicRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 商品
 */
public interface ProductRepository extends BasicRepository<Product> {

    /**
     * 获取渠道下指定状态的商品；单结果，同渠道同状态有多条时抛异常。
     * @param channel
     * @param status
     * @return Product
     */
    Product findByChannelAndStatus(String channel, BaseStatusEnum status);

    /**
     * 获取渠道下所有正常（status = NORMAL）的商品，按id升序。
     * @param channel
     * @return List<Product>
     */
    @Query("SELECT p FROM Product p WHERE p.channel = :channel "
            + "AND p.status = cn.gallatec.reader.base.enums.BaseStatusEnum.NORMAL ORDER BY p.id ASC")
    List<Product> findListByChannelAndStatus(@Param("channel") String channel);
}
