/*
 * Pairs one recommendation record with its reading; either field is null until the caller sets it.
 */
package cn.gallatec.reader.base.vo;

import cn.gallatec.reader.base.entity.RecommendRead;
import cn.gallatec.reader.base.entity.UserRead;
import lombok.Data;

import java.io.Serializable;

/**
 * 推荐记录及其对应的朗读作品。
 */
@Data
public class RecommendReadVO implements Serializable {
    private RecommendRead recommendRead;
    private UserRead userRead;
}
