/*
 * Builds an authenticated request to addUserTag.htm on the user host with a third id, an order id,
 * a tag id and a direction flag.
 */
package com.green.volley.request;

import com.green.utils.HostUtil;

import org.apache.http.message.BasicNameValuePair;

public class AddUserTagRequest extends BaseAccessTokenRequest {
    String thirdId, orderId;

    boolean isSend;

    private String tid;

    /**
     * The arguments come in the order orderId, then uid (stored as thirdId), then tagId.
     */
    public AddUserTagRequest(String orderId, String uid, String tagId, LitchiResponseListener listener, boolean send) {
        super(listener);
        this.tid = tagId;
        this.thirdId = uid;
        this.isSend = send;
        this.orderId = orderId;
    }

    @Override
    protected void fillParams() {
        super.fillParams();
        params.add(new BasicNameValuePair("thirdId", thirdId));
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("tid", tid));
        // Sends "1" when send is true and "2" otherwise.
        params.add(new BasicNameValuePair("t", isSend ? "1" : "2"));
    }

    @Override
    protected String getHost() {
        return HostUtil.getUserHost() + "/addUserTag.htm";
    }

}
