/*
 * Implements the homepage requests: each method builds a JSON body from its arguments and passes
 * it to a new JsonRequest, along with a URL, a response entity class and an integer code. Most
 * URLs are built on homepagePath, and the two order methods use messagePath. AppApi declares
 * neither field, so both are inherited from HomepageApi. No state is kept between calls.
 * Exceptions thrown while building or sending are printed and never rethrown, and because every
 * method is void, results can only come back through the callback.
 */
package com.quamevio.dejiaassistant.api2;

import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.api.HomepageApi;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CouponEntity;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity;
import com.quamevio.dejiaassistant.entity.OrderInfoEntity;
import com.quamevio.dejiaassistant.entity.PostersEntity;
import com.quamevio.dejiaassistant.entity.UpdateInfoEntity;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppApi implements HomepageApi {
    
    @Override
    public void checkNews(RequestCallback callback, String getType, String id) {
        try {
            String mUrl = homepagePath + "/news_check";

            JsonRequest req = new JsonRequest(callback);

            JSONObject data = new JSONObject();
            // JSONObject.put removes the key when the value is null, so a null getType or id
            // leaves that field out of the body instead of sending JSON null.
            data.put("get_type",getType);
            data.put("id",id);
            req.send(1, mUrl, BaseEntity.class, data);
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void getNewsActivities(RequestCallback callback, String category,
            String msgId, String type, int size) {
      
        try {
            String mUrl = homepagePath + "/news_activities_get";

            JsonRequest req = new JsonRequest(callback);

            JSONObject data = new JSONObject();
            data.put("category",category);
            data.put("msg_id",msgId);
            data.put("type",type);
            // size uses the int overload of put, so it goes out as a JSON number, not a string.
            data.put("size",size);
            req.send(1, mUrl, NewsActivitiesEntity.class, data);
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        
    }
    
    @Override
    public void loadMoreNewsActivities(RequestCallback callback,
            String category, String msgId, String type, int size) {
        try {
            String mUrl = homepagePath + "/news_activities_get";

            JsonRequest req = new JsonRequest(callback);

            JSONObject data = new JSONObject();
            data.put("category",category);
            data.put("msg_id",msgId);
            data.put("type",type);
            data.put("size",size);
            // The URL, body and entity match getNewsActivities exactly; the only difference is the
            // first argument to send, 2 instead of 1, so the two requests can be told apart by
            // that code.
            req.send(2, mUrl, NewsActivitiesEntity.class, data);
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void checkVersion(RequestCallback callback) {
        try {
            String mUrl = homepagePath + "/check_version";

            JsonRequest req = new JsonRequest(callback);

            JSONObject data = new JSONObject();
            // The local version is read when this method runs, through
            // MyApplication.getInstance(), so the body reflects the app installed at the time the
            // request is built.
            data.put("local_version",NetworkUtil.getLocalVersion(MyApplication.getInstance()));
            req.send(165, mUrl, UpdateInfoEntity.class, data);
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    @Override
    public void getPosters(RequestCallback callback, String postersType) {
        try {
            String mUrl = homepagePath + "/posters";

            JsonRequest req = new JsonRequest(callback);

            JSONObject data = new JSONObject();
            
            // A null postersType is dropped by put, so the body is then sent as an empty object.
            data.put("posters_type",postersType);
            req.send(3, mUrl, PostersEntity.class, data);
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void searchNews(RequestCallback callback, String input, String category) {
		try {
            String mUrl = homepagePath + "/news_search";

            JsonRequest req = new JsonRequest(callback);

            JSONObject data = new JSONObject();
            
            data.put("input",input);
            data.put("category",category);
            req.send(136, mUrl, NewsActivitiesEntity.class, data);
            
            
        } catch (Exception e) {
            // This method catches any Exception, where the earlier ones catch only JSONException,
            // so runtime errors from building or sending are printed here instead of reaching the
            // caller.
            e.printStackTrace();
        }
		
	}

	@Override
	public void getNewsDetail(RequestCallback callback, String id, String no) {
		try {
			String mUrl = homepagePath + "/news_detail";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();

			data.put("id",id);
			data.put("no",no);
			// The detail response is parsed into CouponEntity, so callbacks for this request
			// receive that type.
			req.send(137, mUrl, CouponEntity.class, data);


		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	@Override
	public void getOrderInfo(RequestCallback callback, String no, String msgId, String type,
							 int size) {
		try {
			// Unlike the homepage requests above, this URL is built on messagePath, under
			// /services.
			String mUrl = messagePath + "/services/order_info_get";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();

			data.put("no",no);
			data.put("msg_id",msgId);
			data.put("type",type);
			data.put("size",size);
			req.send(101, mUrl, OrderInfoEntity.class, data);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void loadMoreOrderInfo(RequestCallback callback, String no, String msgId, String type,
							 int size) {
		try {
			String mUrl = messagePath + "/services/order_info_get";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();

			data.put("no",no);
			data.put("msg_id",msgId);
			data.put("type",type);
			data.put("size",size);
			// This is the same request as getOrderInfo except for the code passed to send, 102
			// instead of 101.
			req.send(102, mUrl, OrderInfoEntity.class, data);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
