/*
 * Carries the text of one template field for MessageVO.data.
 */
package cn.gallatec.reader.base.vo;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 微信模板消息中的一项数据，序列化为 {"value": "..."}。
 */
@Data
@NoArgsConstructor
public class MessageItemVO implements Serializable {
    private String value;

    public MessageItemVO(String value) {
        this.value = value;
    }
}
