package cn.gallatec.reader.base.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 活动排行榜中的一条作品记录。
 */
@Data
public class ActivityUserReadVO implements Serializable {
}
