/* Stands in for the Taobao SDK response of taobao.logistics.trace.search: the fields the client maps its answer onto. */
package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;
import com.taobao.api.domain.TransitStepInfo;
import java.util.List;

public class LogisticsTraceSearchResponse extends TaobaoResponse {

	private String outSid;
	private String companyName;
	private Long tid;
	private String status;
	private List<TransitStepInfo> traceList;

	public String getOutSid() {
		return outSid;
	}

	public String getCompanyName() {
		return companyName;
	}

	public Long getTid() {
		return tid;
	}

	public String getStatus() {
		return status;
	}

	public List<TransitStepInfo> getTraceList() {
		return traceList;
	}
}
