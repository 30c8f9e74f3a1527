/*
 * Holds one Volley RequestQueue for the whole app, created lazily from the application instance on
 * the first getInstance call.
 */
package com.green.volley.request;

import android.content.Context;

import com.green.carrycirida.CarryLitchiApplication;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueInstance {
	private RequestQueue mRequestQueue;

	static RequestQueueInstance mRequestQueueInstance;

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	private RequestQueueInstance() {
		Context context = CarryLitchiApplication.getInstance();
		synchronized (RequestQueueInstance.class) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	public static RequestQueueInstance getInstance() {
		// Locking on the class makes the null check and the creation one step, so first calls from
		// several threads at once still build a single queue.
		synchronized (RequestQueueInstance.class) {
			if (mRequestQueueInstance == null) {
				mRequestQueueInstance = new RequestQueueInstance();
			}
		}
		// Later calls return the same instance, and so the same queue.
		return mRequestQueueInstance;
	}
}
