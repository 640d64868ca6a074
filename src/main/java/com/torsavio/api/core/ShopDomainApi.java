/*
 * Wraps single calls to the open-platform client as static methods that share no state. Each
 * method builds one request, replaces a blank field list with a default list, and turns a null
 * nick or session key into "". It sends the request through OpenServiceClient.getClientAdapter(),
 * using the session form of execute where a key is given. On success it returns the response data,
 * often copied into an array. On failure it throws ApiException built from the sub-code when
 * present, otherwise from the message.
 */
package com.torsavio.api.core;

import com.torsavio.api.domain.TwoTuples;
import com.taobao.api.ApiException;
import com.taobao.api.domain.Picture;
import com.taobao.api.domain.PictureCategory;
import com.taobao.api.domain.SellerCat;
import com.taobao.api.domain.Shop;
import com.taobao.api.domain.ShopCat;
import com.taobao.api.request.PictureCategoryGetRequest;
import com.taobao.api.request.PictureGetRequest;
import com.taobao.api.request.SellercatsListGetRequest;
import com.taobao.api.request.ShopGetRequest;
import com.taobao.api.request.ShopRemainshowcaseGetRequest;
import com.taobao.api.request.ShopcatsListGetRequest;
import com.taobao.api.response.PictureCategoryGetResponse;
import com.taobao.api.response.PictureGetResponse;
import com.taobao.api.response.SellercatsListGetResponse;
import com.taobao.api.response.ShopGetResponse;
import com.taobao.api.response.ShopRemainshowcaseGetResponse;
import com.taobao.api.response.ShopcatsListGetResponse;

import java.util.Date;
import java.util.Map;

public class ShopDomainApi {
    /**
     * Returns picture categories for the session's account. Example: fields null or "  " sends the
     * seven default fields.
     */
    public static PictureCategory[] getPictureCategories(String fields, Long pictureCategoryId, String pictureCategoryName, String type, Long parentId, String sessionKey) throws ApiException{
        PictureCategory[] pictcat = new PictureCategory[0];
        PictureCategoryGetRequest req = new PictureCategoryGetRequest();
        fields = fields==null || fields.trim().equals("")?"picture_category_id,picture_category_name,position,type,total,created,modified":fields;
        req.setFields(fields);
    
        // A value of 1 is treated like null and left out of the request; this holds for both the
        // category id and parentId. Any other value, including 0, is sent.
        if((pictureCategoryId!=null) && (1!=pictureCategoryId)) {
            req.setPictureCategoryId(pictureCategoryId);
        }
        if( (pictureCategoryName!=null) && (!"".equals(pictureCategoryName)) ) {
            req.setPictureCategoryName(pictureCategoryName);
        }
        
        if( (type!=null) && !"".equals(type) ) {
            req.setType(type);
        }
    
        if((parentId!=null) && (1!=parentId)){
            req.setParentId(parentId);
        }
        sessionKey = sessionKey== null?"":sessionKey;
    
        PictureCategoryGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()){
            // toArray with a zero-length array returns a new array sized to the list.
            pictcat = response.getPictureCategories().toArray(pictcat);
            return pictcat;
        }else{
            // The error code is preferred over the message when it is present.
            if (response.getSubCode()==null)
                throw new ApiException(response.getMsg());
            else
                throw new ApiException(response.getSubCode());
        }
    }

    /**
     * Returns a TwoTuples of the reported total and the pictures in this response.
     */
    public static TwoTuples getPicture(String fields, Long pictureId, @SuppressWarnings("rawtypes") Map params, String sessionKey) throws ApiException{
        Long count = Long.valueOf(0);
        Picture[] result = new Picture[0];
        PictureGetRequest req = new PictureGetRequest();
        fields = fields==null || fields.trim().equals("")?"picture_id,picture_category_id,picture_path,title,sizes,pixel,status,deleted,created,modified":fields;
        req.setFields(fields);
        if(pictureId != null) 
            req.setPictureId(pictureId);
        // Keys must match exactly, and unknown keys are ignored. page_no, page_size and
        // picture_category_id must be Long; modified_time, start_date and end_date must be Date;
        // the rest must be String. A value of another type throws ClassCastException.
        if(params != null ){
            if(params.get("picture_category_id") != null) 
                req.setPictureCategoryId((Long)params.get("picture_category_id"));
            if(params.get("deleted") != null) 
                req.setDeleted((String)params.get("deleted"));
            if(params.get("modified_time") != null ) 
                req.setModifiedTime((Date)params.get("modified_time"));
            if(params.get("title") != null ) 
                req.setTitle((String)params.get("title"));
            if(params.get("order_by") != null ) 
                req.setOrderBy((String)params.get("order_by"));
            if(params.get("start_date") != null ) 
                req.setStartDate((Date)params.get("start_date"));
            if(params.get("end_date") != null ) 
                req.setEndDate((Date)params.get("end_date"));
            if(params.get("page_no") != null ) 
                req.setPageNo((Long)params.get("page_no"));
            if(params.get("page_size") != null) 
                req.setPageSize((Long)params.get("page_size"));
        }

        sessionKey = sessionKey== null ? "" :sessionKey;
    
        PictureGetResponse response = OpenServiceClient.getClientAdapter().execute(req, sessionKey);
        if (response.isSuccess()) {
            // When the reported total is not positive, the defaults of 0 and an empty array are
            // returned instead of the response's list.
            if (response.getTotalResults()>0) {
                count = response.getTotalResults();
                result = response.getPictures().toArray(result);
            }
        } else {
            if (response.getSubCode() == null)
                throw new ApiException(response.getMsg());
            else
                throw new ApiException(response.getSubCode());
        }

        TwoTuples<Long, Picture[]> pair = new TwoTuples<Long, Picture[]>(count, result);
        return pair;
    }
    
    /**
     * Uses the execute form without a session, so it needs only the seller nick. A null nick is
     * sent as "".
     */
    public static SellerCat[] getSellercatsList(String nick, String fields) throws ApiException{
        SellerCat[] sellercat = new SellerCat[0];
        SellercatsListGetRequest req = new SellercatsListGetRequest();
        nick = nick==null ? "" :nick;
        req.setNick(nick);
        fields = fields==null || fields.trim().equals("")?"cid,name,parent_cid,pic_url,sort_order,type":fields;
        req.setFields(fields);
    
        SellercatsListGetResponse response = OpenServiceClient.getClientAdapter().execute(req);
        if (response.isSuccess()) {
            sellercat = response.getSellerCats().toArray(sellercat);
            return sellercat;
        } else {
            if (response.getSubCode() == null) {
                throw new ApiException(response.getMsg());
            } else {
                throw new ApiException(response.getSubCode());
            }
        }
    }
    
    /**
     * Passes "", so the default field list for seller categories applies.
     */
    public static SellerCat[] getSellercatsList(String nick) throws ApiException{
        return getSellercatsList(nick, "");
    }

    /**
     * The shop returned is the one in the response. On failure both subCode and subMsg go to
     * ApiException, unlike the category and picture methods.
     */
    public static Shop getShop(String fields, String nick) throws ApiException{
        @SuppressWarnings("unused")
        Shop result = new Shop();

        ShopGetRequest req = new ShopGetRequest();
        fields = fields==null || fields.trim().equals("")?"sid,cid,title,nick,desc,bulletin,pic_path,created,modified,shop_score":fields;
        req.setFields(fields);
        nick = (nick==null)?"":nick;
        req.setNick(nick);
        ShopGetResponse response = OpenServiceClient.getClientAdapter().execute(req);
        if (response.isSuccess()) {
            return response.getShop();
        } else {
            if (response.getSubCode() == null) {
               throw new ApiException(response.getMsg());
            } else {
                throw new ApiException(response.getSubCode(), response.getSubMsg());
            }
        }
    }

    /**
     * Needs the session key, since the remaining showcase count belongs to the session's shop.
     * Both error branches add subMsg as the second ApiException argument.
     */
    public static Shop getRemainShowCase(String sessionKey) throws ApiException{
        @SuppressWarnings("unused")
        Shop result = new Shop();
    
        ShopRemainshowcaseGetRequest req = new ShopRemainshowcaseGetRequest();
        sessionKey = sessionKey==null?"":sessionKey;
        ShopRemainshowcaseGetResponse respone = OpenServiceClient.getClientAdapter().execute(req,sessionKey);
        if (respone.isSuccess()) {
            return respone.getShop();
        } else {
            if (respone.getSubCode() == null) {
                throw new ApiException(respone.getMsg(), respone.getSubMsg());
            } else {
                throw new ApiException(respone.getSubCode(), respone.getSubMsg());
            }
        }
    }

    public static ShopCat[] getShopcatsList(String fields) throws ApiException{
        ShopCat[] shopcats = new ShopCat[0];
        ShopcatsListGetRequest req = new ShopcatsListGetRequest();
        // Unlike the other methods this check does not trim, so a whitespace-only string is sent
        // as the field list.
        fields=(fields==null||"".equals(fields))?"cid,parent_cid,name,is_parent ":fields;
        req.setFields(fields);
        ShopcatsListGetResponse respone = OpenServiceClient.getClientAdapter().execute(req);
        if (respone.isSuccess()) {
            shopcats = respone.getShopCats().toArray(shopcats);
            return shopcats;
        } else {
            if (respone.getSubCode()==null)
                throw new ApiException(respone.getMsg());
            else
                throw new ApiException(respone.getSubCode());
        }
    }
}
