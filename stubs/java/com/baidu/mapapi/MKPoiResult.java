/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.MKPoiResult: one page of a place search. */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois;
	private final int numPois;
	private final int numPages;
	private final int pageIndex;

	MKPoiResult(ArrayList<MKPoiInfo> pois, int numPois, int numPages, int pageIndex) {
		this.pois = pois;
		this.numPois = numPois;
		this.numPages = numPages;
		this.pageIndex = pageIndex;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public int getNumPois() {
		return numPois;
	}

	public int getNumPages() {
		return numPages;
	}

	/** Zero-based. */
	public int getPageIndex() {
		return pageIndex;
	}
}
