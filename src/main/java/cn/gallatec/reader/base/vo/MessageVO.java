package cn.gallatec.reader.base.vo;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
 * 微信模板消息请求体，由 fastjson 序列化后提交；JSON 字段名与微信接口一致。
 */
@Data
public class MessageVO implements Serializable {
    // 接收者 openid
    private String touser;
    // 模板 id
    @JSONField(name = "template_id")
    private String templateId;
    // 点击消息后跳转的小程序页面
    private String page;
    // 表单提交或支付的 formId
    @JSONField(name = "form_id")
    private String formId;
    // 模板数据，key 为模板字段名
    private Map<String, MessageItemVO> data;
}
