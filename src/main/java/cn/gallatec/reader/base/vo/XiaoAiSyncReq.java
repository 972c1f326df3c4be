/*
 * Serializable request holder whose fields are all plain strings; Lombok @Data generates the
 * accessors.
 */
package cn.gallatec.reader.base.vo;

import lombok.Data;

import java.io.Serializable;

@Data
public class XiaoAiSyncReq  implements Serializable {

	private String secret;
	private String timestamp;
	private String appId;
	private String reviewId;
	private String resultCode;
	private String offlineReason;
}
