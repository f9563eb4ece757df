/*
 * A mutable holder passed between ODRService and ServiceDB. toReportTask fills in the method, url,
 * head and params, and sets neither recordId nor reportCount, so both stay 0 on a task built from
 * intent data.
 */
package com.calbedex.v2.odr.bean;

/**
 * One report waiting to be sent: the HTTP method, url, request head (JSON text) and request params,
 * how often it was reported, and its row id in report_data_table.
 */
public class ReportTask {
	/**
	 * Public and also reachable through accessors, so callers may use either way.
	 */
	public int reportCount;
	public int recordId;
	/**
	 * Sent as the request body in UTF-8 when not empty.
	 */
	private String requestParams;
	/**
	 * JSON object text. send parses it and sets each key as a request header, and skips this step
	 * when it is empty.
	 */
	private String requestHead;
	private String method;
	private String url;

	public String getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(String requestParams) {
		this.requestParams = requestParams;
	}

	public String getRequestHead() {
		return requestHead;
	}

	public void setRequestHead(String requestHead) {
		this.requestHead = requestHead;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getReportCount() {
		return reportCount;
	}

	public void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
}
