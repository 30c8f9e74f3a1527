/*
 * Defines the fixed set of order categories as shared static instances, each pairing a string
 * resource id with a numeric type code. The static helpers turn a type code into its localized
 * name or list icon by comparing it with each instance's typeId in turn. They also build display
 * texts for an Order: a relative "time ago" label from its creation time and a formatted receive
 * time.
 */
package com.green.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.green.carrycirida.R;
import com.green.utils.DateUtil;

import java.io.Serializable;

public class LitchiCategory implements Serializable{

    private static final long serialVersionUID = 8201418569471647339L;
    public int resNameId;
    public String name = "";
    public int typeId;

    /**
     * Codes 1 to 4 are the specific categories; code 5 stands for all of them and has no icon of
     * its own.
     */
    public static LitchiCategory sAllTake = new LitchiCategory(R.string.all_classfication, 5);
    public static LitchiCategory sTakePackage = new LitchiCategory(R.string.take_package, 1);
    public static LitchiCategory sTakeFood = new LitchiCategory(R.string.take_food, 2);
    public static LitchiCategory sTakeOversea = new LitchiCategory(R.string.take_oversea, 3);
    public static LitchiCategory sTakeOther = new LitchiCategory(R.string.take_other, 4);
    
    private LitchiCategory(int resName, int type){
    	resNameId = resName;
    	typeId = type;
    }
    
    /**
     * Checks the five instances in order and returns the matching localized name; a code that
     * matches none, such as 0 or 6, throws NameNotFoundException.
     */
    public static String getTypeName(int type, Context context) throws PackageManager.NameNotFoundException{
    	int resName = 0;
    	if(sAllTake.typeId == type)
    		resName = sAllTake.resNameId;
    	else if(sTakePackage.typeId == type)
    		resName = sTakePackage.resNameId;
    	else if(sTakeFood.typeId == type)
    		resName = sTakeFood.resNameId;
    	else if(sTakeOversea.typeId == type)
    		resName = sTakeOversea.resNameId;
    	else if(sTakeOther.typeId == type)
    		resName = sTakeOther.resNameId;
    	else
    		throw new PackageManager.NameNotFoundException("has no type " + type);
    	return context.getString(resName);
    }
    
    public static int getTypeIcon(int type, Context context) throws PackageManager.NameNotFoundException{
    	// This value is also returned for code 5 and for any unknown code, since no branch below
    	// throws.
    	int resId = R.drawable.list_icon_kuaidi;//all and package has the same icon.
    	
    	if(sTakePackage.typeId == type)
    		resId = R.drawable.list_icon_kuaidi;
    	else if(sTakeFood.typeId == type)
    		resId = R.drawable.list_icon_daimeishi;
    	else if(sTakeOversea.typeId == type)
    		resId = R.drawable.list_icon_daigou;
    	else if(sTakeOther.typeId == type)
    		resId = R.drawable.list_icon_other;
    	
    	return resId;
    }
    
    public static String getTypePostTime(int type, Order order, Context context){
    	String postTime = null;
    	//the time is accuracy to second
    	long publishTimeStamp = order.getCreateTime();
    	long currentTimeStamp = System.currentTimeMillis();
    	// Age in whole seconds, truncated; a creation time later than the clock makes it negative,
    	// which lands in the minutes branch.
    	int timeOffSec = (int)((currentTimeStamp - publishTimeStamp)/1000L);
    	int sec_Per_hour = 60 * 60;
    	int sec_per_day = sec_Per_hour * 24;
    	// Picks the largest unit that fits and truncates: 90000 s gives 1 day, 7200 s gives 2
    	// hours, 150 s gives 2 minutes, and under 60 s reads as just now.
    	if(timeOffSec >= sec_per_day){
    		int day = timeOffSec/sec_per_day;
    		postTime = context.getString(R.string.day_before, day);
    	}else if(timeOffSec >= sec_Per_hour){
    		int hour = timeOffSec/sec_Per_hour;
    		postTime = context.getString(R.string.hour_before, hour);
    	}else{
    		int min = timeOffSec / 60;
    		if(min == 0)
    			postTime = context.getString(R.string.just_now);
    		else
    			postTime = context.getString(R.string.min_before, min);
    	}
    	return postTime;
    }
    
    public static String getTypeReciveTime(int type, Order order){
    	return DateUtil.getDateFromTimeStr(order.getReceiveTime());
    }
    
}
