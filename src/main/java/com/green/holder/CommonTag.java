/*
 * Keeps a process-wide cache of the user's common tags and sends the requests that fetch them or
 * add them to an order. getCommonTags answers from the cache when it holds any tags; otherwise it
 * fetches the list, parses each array entry into a UserTag, refills the cache and hands it to the
 * listener. addUserCommonTags joins the chosen tag ids into one comma string and reports success
 * or failure, along with an optional Coupon, through IUserTagListener. The single instance comes
 * from getInstance.
 */
package com.green.holder;

import com.green.data.Coupon;
import com.green.data.HttpJSONErrorCode;
import com.green.data.UserTag;
import com.android.volley.VolleyError;
import com.green.volley.request.AddUserTagRequest;
import com.green.volley.request.CommonTagRequest;
import com.green.volley.request.LitchiResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人常用标签
 */
public class CommonTag {

    /**
     * Listeners receive this very list, not a copy, so a later refill or setTags call changes what
     * they hold.
     */
    private ArrayList<UserTag> tags = new ArrayList<UserTag>();

    public ArrayList<UserTag> getTags() {
        return tags;
    }

    /**
     * Swaps in the caller's list. If that list is non-empty, later getCommonTags calls return it
     * without any network request.
     */
    public void setTags(ArrayList<UserTag> tags_) {
        this.tags = tags_;
    }

    private static CommonTag mCommonTag;
    private CommonTag() {

    }

    /**
     * The class lock makes concurrent first calls create a single instance. The field is read
     * again after the block releases the lock.
     */
    public static CommonTag getInstance(){
        synchronized (CommonTag.class){
            if (mCommonTag == null){
                mCommonTag = new CommonTag();
            }
        }
        return mCommonTag;
    }

    public interface IUserTagListener{
        void onTagsObtained(List<UserTag> tags);
        void onAddTags(boolean isSuccess, Coupon coupon);
    }

    public void setUserTags(String userId,String ... tags){

    }

    /**
     * Example: tags with ids 3, 7 and 12 are sent as "3,7,12". A null or empty list returns at
     * once, sending no request and never calling the listener.
     */
    public void addUserCommonTags(final IUserTagListener l, String orderId, String userId, List<UserTag> tagsList, boolean isSend){
        StringBuilder sbuilder = new StringBuilder();
        if (tagsList != null && tagsList.size() != 0) {
            int pos = 0;
            for (UserTag tag : tagsList) {
                // A comma goes before every id except the first, so the string has no leading or
                // trailing separator.
                if (pos != 0) {
                    sbuilder.append(",");
                }
                pos++;
                sbuilder.append(String.valueOf(tag.id));
            }
        }else {
            return;
        }
        new AddUserTagRequest(orderId, userId, sbuilder.toString(), new LitchiResponseListener() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    Coupon coupon = null;
                    // The coupon is parsed whenever a "data" key exists, but it is handed on only
                    // when the code equals sSuccess; any other code reports false with null.
                    if (jsonObject.has("data")) {
                        //优惠券
                        coupon = new Coupon();
                        coupon.parse(jsonObject.getJSONObject("data"));
                    }
                    if (code == HttpJSONErrorCode.sSuccess) {
                        l.onAddTags(true, coupon);
                    } else {
                        l.onAddTags(false, null);
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and reported as a failure.
                    e.printStackTrace();
                    l.onAddTags(false, null);
                }
            }

            @Override
            public void onLitchiError(int errorcode, Object head) {
                // Server-side and network failures are reported the same way as a bad code: false
                // with no coupon.
                l.onAddTags(false, null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                l.onAddTags(false, null);
            }

        }, isSend).sendRequst(true);
    }

    public void getCommonTags(final IUserTagListener l){
        // A cache hit answers synchronously, before returning, and a null listener is simply
        // skipped.
        if(!tags.isEmpty()){
            if(l != null) {
                l.onTagsObtained(tags);
            }
            return;
        }
        CommonTagRequest r = new CommonTagRequest(new LitchiResponseListener() {

            @Override
            public void onResponse(String response) {
                // An empty body, or a missing or empty "data" array, leaves the cache untouched
                // and never calls the listener.
                if(response.isEmpty()){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray ja = jsonObject.optJSONArray("data");

                    if (ja == null || ja.length() == 0) {
                        return;
                    }
                    // Each answer replaces the cache, so two requests started before either
                    // returns don't add the list twice.
                    tags.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject object = ja.optJSONObject(i);
                        if(object != null) {
                            UserTag tag = new UserTag();
                            tag.parse(object);
                            tags.add(tag);
                        }
                    }
                    if (l != null) {
                        l.onTagsObtained(tags);
                    }
                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }

            // Both failure paths are silent: the listener is not called and the cache stays empty,
            // so the next call sends the request again.
            @Override
            public void onLitchiError(int errorcode, Object head) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        r.sendRequst (false);
    }


}
