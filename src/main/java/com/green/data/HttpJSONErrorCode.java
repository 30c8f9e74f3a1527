/*
 * Maps numeric result codes from the server's JSON responses to Android string resource ids for
 * user-facing error messages; the constants are plain ints and getStringId is the only logic.
 */
package com.green.data;

import com.green.carrycirida.R;

public class HttpJSONErrorCode {

	/** 成功 */
	public static final int sSuccess = 100;
	/** 用户验证未通过 */
	public static final int sVaildPhoneNum = 101;

	/** 服务器业务处理异常 */
	public static final int sServerBusinessException = 301;

	/** 非法请求、参数错误或者是缺少参数 */
	public static final int sParamError = 201;

	/** 服务器系统错误 */
	public static final int sServerSystemException = 501;

	/**
	 * 根据错误码，获取错误消息字符串
	 * 
	 * @param errorCode
	 * @return
	 */
	public static int getStringId(int errorCode) {
		// Starts at the system-error message, so success (100) and any unknown code also return
		// this id; for example getStringId(999) gives label_invaild_serversystem_error.
		int nStringId = R.string.label_invaild_serversystem_error;
		switch (errorCode) {
		case sServerBusinessException:
			// 服务器业务处理异常
			nStringId = R.string.label_invaild_serverbusiness_exception;
			break;
		case sParamError:
			// 非法请求、参数错误或者是缺少参数
			nStringId = R.string.label_invaild_params;
			break;
		case sServerSystemException:
			// 服务器系统错误
			nStringId = R.string.label_invaild_serversystem_error;
			break;
		case sVaildPhoneNum:
			// 手机号格式不正确，或已经被别人占用
			nStringId = R.string.label_access_invaild;
			break;
		default:
			break;
		}
		return nStringId;
	}

}
