/*
 * Plain data holder: Lombok @Data generates getters, setters, equals, hashCode and toString for
 * every field.
 */
package cn.gallatec.reader.base.dto;

import cn.gallatec.reader.base.enums.TopStatusEnum;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 新增/修改帖子入参DTO
 */
@Data
public class PostsSaveDTO implements Serializable {

    private String title;

    private String columnId;

    private String columnNames;

    private String detailDesc;

    private String productId;

    private TopStatusEnum isTop;

    /**
     * Image references kept as a list, which stays null until set.
     */
    private List<String> imagesList;

}
