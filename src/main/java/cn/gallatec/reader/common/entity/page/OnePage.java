package cn.gallatec.reader.common.entity.page;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * One page of a list: total size, page number (from 1), page size and the rows of the page.
 */
@Data
public class OnePage<T> implements Serializable {

    public static final int DEFAULT_PAGE_NO = 1;
    public static final int DEFAULT_PAGE_SIZE = 10;

    private Long totalSize;

    private Integer pageNo;

    private Integer pageSize;

    private List<T> list;

    public OnePage(Long totalSize, Integer pageNo, Integer pageSize) {
        this.totalSize = totalSize;
        this.pageNo = pageNo == null || pageNo < 1 ? DEFAULT_PAGE_NO : pageNo;
        this.pageSize = pageSize == null || pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize;
    }

    /**
     * Row offset of the page.
     */
    public Long getStart() {
        return (long) (pageNo - 1) * pageSize;
    }
}
