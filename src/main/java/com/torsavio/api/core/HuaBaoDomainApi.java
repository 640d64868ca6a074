/*
 * Wraps the Huabao poster endpoints: single channel, channel list, poster detail with pictures,
 * goods linked to a poster, paged posters per channel, and special posters. Each method builds a
 * request from optional arguments, sends it without a session key through
 * OpenServiceClient.getClientAdapter().execute, and turns list results into typed arrays. A failed
 * response becomes an ApiException. getHuaBaoChannel, getHuaBaoChannels and getHuaBaoPoster build
 * it from the sub-code alone, while the others fall back to the message when no sub-code is
 * present.
 */
package com.torsavio.api.core;

import com.torsavio.api.domain.TwoTuples;
import com.taobao.api.ApiException;
import com.taobao.api.domain.Poster;
import com.taobao.api.domain.PosterChannel;
import com.taobao.api.domain.PosterGoodsInfo;
import com.taobao.api.domain.PosterPicture;
import com.taobao.api.request.HuabaoChannelGetRequest;
import com.taobao.api.request.HuabaoChannelsGetRequest;
import com.taobao.api.request.HuabaoPosterGetRequest;
import com.taobao.api.request.HuabaoPosterGoodsinfoGetRequest;
import com.taobao.api.request.HuabaoPostersGetRequest;
import com.taobao.api.request.HuabaoSpecialpostersGetRequest;
import com.taobao.api.response.HuabaoChannelGetResponse;
import com.taobao.api.response.HuabaoChannelsGetResponse;
import com.taobao.api.response.HuabaoPosterGetResponse;
import com.taobao.api.response.HuabaoPosterGoodsinfoGetResponse;
import com.taobao.api.response.HuabaoPostersGetResponse;
import com.taobao.api.response.HuabaoSpecialpostersGetResponse;

public class HuaBaoDomainApi {
	/**
	 * 查询指定海报频道
	 * 
	 * @param channelId
	 * @return
	 * @throws ApiException
	 */
	public static PosterChannel getHuaBaoChannel(Long channelId)
			throws ApiException {
		PosterChannel result = new PosterChannel();
		HuabaoChannelGetRequest req = new HuabaoChannelGetRequest();
		// The channel id is always set, so null is sent as 0.
		channelId = channelId == null ? 0l : channelId;
		req.setChannelId(channelId);

		HuabaoChannelGetResponse response = OpenServiceClient
				.getClientAdapter().execute(req);

		if (response.isSuccess()) {
			result = response.getChannel();
			return result;
		} else {
			// The sub-code is used directly here, with no fall back to the top-level message, so
			// it may be null in the exception.
			throw new ApiException(response.getSubCode(), response.getSubMsg());
		}
	}

	/**
	 * 查询海报频道
	 * 
	 * @return
	 * @throws ApiException
	 */
	public static PosterChannel[] getHuaBaoChannels() throws ApiException {
		PosterChannel[] result = new PosterChannel[0];

		HuabaoChannelsGetRequest req = new HuabaoChannelsGetRequest();

		HuabaoChannelsGetResponse response = OpenServiceClient
				.getClientAdapter().execute(req);

		if (response.isSuccess()) {

			// Passing a zero-length array lets toArray allocate one sized to the response list.
			result = response.getChannels().toArray(result);
			return result;
		} else {
			throw new ApiException(response.getSubCode(), response.getSubMsg());
		}
	}

	/**
	 * 查询指定海报详情
	 * 
	 * @param posterId
	 * @return
	 * @throws ApiException
	 */
	public static TwoTuples getHuaBaoPoster(Long posterId) throws ApiException {

		Poster result = new Poster();
		PosterPicture[] pics = new PosterPicture[0];

		HuabaoPosterGetRequest req = new HuabaoPosterGetRequest();
		// A null posterId leaves the id unset and the request is sent anyway.
		if (posterId != null)
			req.setPosterId(posterId);

		HuabaoPosterGetResponse response = OpenServiceClient
				.getClientAdapter().execute(req);

		if (response.isSuccess()) {
			result = response.getPoster();
			pics = response.getPics().toArray(pics);

			// The pair holds (poster, its pictures array).
			TwoTuples tt = new TwoTuples(result, pics);
			return tt;
		} else {
			throw new ApiException(response.getSubCode(), response.getSubMsg());
		}
	}

	/**
	 * 查询指定海报关联商品信息
	 * 
	 * @param posterId
	 * @return
	 * @throws ApiException
	 */
	public static PosterGoodsInfo[] getHuaBaoPosterGoodsInfo(Long posterId)
			throws ApiException {
		PosterGoodsInfo[] result = new PosterGoodsInfo[0];
		HuabaoPosterGoodsinfoGetRequest req = new HuabaoPosterGoodsinfoGetRequest();
		if (posterId != null)
			req.setPosterId(posterId);

		HuabaoPosterGoodsinfoGetResponse response = OpenServiceClient
				.getClientAdapter().execute(req);

		if (response.isSuccess()) {
			// Goods info is returned as an array; failures use the sub-code when present, else the
			// message.
			result = response.getGoodsinfolist().toArray(result);
			return result;
		} else {
			if (response.getSubCode() == null) {
				throw new ApiException(response.getMsg(), response.getSubMsg());
			} else {
				throw new ApiException(response.getSubCode(),
						response.getSubMsg());
			}
		}

	}

	/**
	 * 查询指定频道中海报列表
	 * 
	 * @param channelId
	 * @param pageSize
	 * @param pageNo
	 * @return
	 * @throws ApiException
	 */
	public static Poster[] getHuaBaoPosters(Long channelId, Long pageSize,
			Long pageNo) throws ApiException {
		Poster[] result = new Poster[0];

		HuabaoPostersGetRequest req = new HuabaoPostersGetRequest();
		if (channelId != null)
			req.setChannelId(channelId);
		// Paging defaults: 20 posters per page and page 1 when not given.
		pageSize = (pageSize == null) ? 20 : pageSize;
		req.setPageSize(pageSize);

		pageNo = (pageNo == null) ? 1 : pageNo;
		req.setPageNo(pageNo);

		HuabaoPostersGetResponse response = OpenServiceClient
				.getClientAdapter().execute(req);

		if (response.isSuccess()) {
			result = response.getPosters().toArray(result);
		} else {
			if (response.getSubCode() == null) {
				throw new ApiException(response.getMsg(), response.getSubMsg());
			} else {
				throw new ApiException(response.getSubCode(),
						response.getSubMsg());
			}
		}
		return result;
	}

	/**
	 * 查询指定频道中海报列表
	 * 
	 * @param channelId
	 * @return
	 * @throws ApiException
	 */
	public static Poster[] getHuaBaoPosters(Long channelId) throws ApiException {
		// Uses the default page size and first page.
		return getHuaBaoPosters(channelId, null, null);
	}

	/**
	 * 查询指定特殊海报列表
	 * 
	 * @param channelIds
	 * @param number
	 * @param type
	 * @return
	 * @throws ApiException
	 */
	public static Poster[] getHuaBaoSpecialposters(String channelIds,
			Long number, String type) throws ApiException {
		Poster[] result = new Poster[0];

		HuabaoSpecialpostersGetRequest req = new HuabaoSpecialpostersGetRequest();
		// Channel ids and type are optional and set only when non-null.
		if (channelIds != null)
			req.setChannelIds(channelIds);

		// number is not passed on to the request
		number = (number == null) ? 10L : number;
		if (type != null)
			req.setType(type);

		HuabaoSpecialpostersGetResponse response = OpenServiceClient
				.getClientAdapter().execute(req);

		if (response.isSuccess()) {
			result = response.getPosters().toArray(result);
		} else {
			if (response.getSubCode() == null) {
				throw new ApiException(response.getMsg(), response.getSubMsg());
			} else {
				throw new ApiException(response.getSubCode(),
						response.getSubMsg());
			}
		}
		return result;
	}

	/**
	 * 查询指定特殊海报列表,number设为null
	 * 
	 * @param channelIds
	 * @param type
	 * @return
	 * @throws ApiException
	 */
	public static Poster[] getHuaBaoSpecialposters(String channelIds,
			String type) throws ApiException {
		// Passes null for number, so the full method's default of 10 is used.
		return getHuaBaoSpecialposters(channelIds, null, type);
	}

}
