package cn.gallatec.reader.base.vo;

import java.io.Serializable;

/**
 * 按用户统计的数量，由 Hibernate Transformers.aliasToBean 按别名 uid、count 填充。
 * COUNT(*) arrives as BigInteger, so the count setter takes any Number; there is deliberately no
 * setCount(Integer).
 */
public class ReportVO implements Serializable {
    private String uid;
    private Integer count;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * Stores the value as an int; null stays null.
     */
    public void setCount(Number count) {
        this.count = count == null ? null : count.intValue();
    }

    @Override
    public String toString() {
        return "ReportVO(uid=" + uid + ", count=" + count + ")";
    }
}
