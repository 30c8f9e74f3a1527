/*
 * Builds the full, unfiltered city list for one fragment from an asset text file, choosing the
 * overseas file or the other one by the flag. Each line is split at spaces into a code and a name,
 * and the name with its PinYin form becomes a CityItem.
 */
package com.green.carrycirida.city;

import android.content.Context;
import android.text.TextUtils;

import com.green.carrycirida.city.pinyin.PinYin;
import com.green.carrycirida.city.widget.ContactItemInterface;
import com.green.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class CityData {
	static public List<ContactItemInterface> getSampleContactList(Context mContext,
			boolean overSeas) {
		String chinaCity = "BaiduMap_cityCode.txt";
		String overSea = "Country_OverSea";
		String address = "";
		boolean isOverSea = overSeas;
		if(isOverSea)
			address = overSea;
		else
			address = chinaCity;
		List<ContactItemInterface> lstContact = new ArrayList<ContactItemInterface>();
		
		// each line: "<code> <name>"
		String file = FileUtil.readAssets(mContext, address);
		String[] strs = file.split("\n");
		for(int i = 0; i<strs.length;i++){
			// For a line "100 Foo" the code is "100" and the name is "Foo"; only the first two
			// space-separated parts are read.
			String[] cityName = strs[i].split(" ");
			String city = cityName[1].trim();
			String code = cityName[0];
			// A line whose name trims to empty adds no item.
			if(!TextUtils.isEmpty(city)){
				CityItem ci = new CityItem(city, PinYin.getPinYin(city), code);
				lstContact.add(ci);
			}
		}
		return lstContact;
	}
}
