/*
 * Formats an amount to two decimals inside the R.string.rmb template, and can show it in a
 * TextView with styled parts.
 */
package com.green.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.green.carrycirida.R;

import java.text.DecimalFormat;

public class MoneyUtils {
	public static void setMoneySpecText(Context context, TextView tv, float money) {
		String s = getMoneyStr(context, money);
		SpannableString ss = new SpannableString(s);
		ss.setSpan(new RelativeSizeSpan(0.6f), s.length() - 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体大小为原来的0.6倍
		// Bold spans index 1 up to the first '.', or to 2 if none; e.g. with '.' at index 3 in six
		// characters, bold covers 1–2 and the 0.6 size covers 4–5.
		ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 1, s.indexOf(".") != -1 ? s.indexOf(".") : 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
	}

	public static String getMoneyStr(Context context, float money) {
		// For example 5 becomes "5.00"; the pattern adds no digit grouping.
		DecimalFormat fnum = new DecimalFormat("##0.00");
		String s = fnum.format(money);
		return context.getString(R.string.rmb, s);
	}
}
