/*
 * Stand-in for Baidu's map web API (see StandIn): reverse geocoding (geocoder/v2) and place
 * suggestions (place/v2/suggestion), computed over the small table of places below. City codes
 * are Baidu's, the same as the app's city list.
 */
package com.green.standin;

import com.green.standin.StandIn.Json;
import com.green.standin.StandIn.Request;
import com.green.standin.StandIn.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapApi {
    /** name, street address, city, Baidu city code, district, latitude, longitude */
    static final String[][] PLACES = {
            {"天安门", "东长安街", "北京市", "131", "东城区", "39.9087", "116.3975"},
            {"王府井百货", "王府井大街255号", "北京市", "131", "东城区", "39.9141", "116.4108"},
            {"北京站", "毛家湾胡同甲13号", "北京市", "131", "东城区", "39.9029", "116.4270"},
            {"国贸商城", "建国门外大街1号", "北京市", "131", "朝阳区", "39.9092", "116.4590"},
            {"三里屯太古里", "三里屯路19号", "北京市", "131", "朝阳区", "39.9339", "116.4548"},
            {"中关村广场", "中关村大街", "北京市", "131", "海淀区", "39.9836", "116.3158"},
            {"北京南站", "永外大街车站路12号", "北京市", "131", "丰台区", "39.8652", "116.3786"},
            {"外滩", "中山东一路", "上海市", "289", "黄浦区", "31.2400", "121.4900"},
            {"南京路步行街", "南京东路", "上海市", "289", "黄浦区", "31.2352", "121.4802"},
            {"陆家嘴", "陆家嘴环路", "上海市", "289", "浦东新区", "31.2397", "121.4998"},
            {"上海虹桥站", "申贵路1500号", "上海市", "289", "闵行区", "31.1942", "121.3203"},
            {"广州塔", "阅江西路222号", "广州市", "257", "海珠区", "23.1064", "113.3245"},
            {"天河城", "天河路208号", "广州市", "257", "天河区", "23.1321", "113.3226"},
            {"广州南站", "石壁街道", "广州市", "257", "番禺区", "22.9881", "113.2692"},
            {"深圳湾公园", "滨海大道", "深圳市", "340", "南山区", "22.5163", "113.9489"},
            {"华强北", "华强北路", "深圳市", "340", "福田区", "22.5444", "114.0850"},
            {"深圳北站", "致远中路28号", "深圳市", "340", "龙华区", "22.6094", "114.0290"},
            {"西湖", "龙井路1号", "杭州市", "179", "西湖区", "30.2447", "120.1500"},
            {"杭州东站", "天城路1号", "杭州市", "179", "上城区", "30.2910", "120.2127"},
            {"宽窄巷子", "金河路口", "成都市", "75", "青羊区", "30.6633", "104.0538"},
            {"春熙路", "春熙路", "成都市", "75", "锦江区", "30.6555", "104.0808"},
    };

    synchronized Response handle(Request r) {
        // Any non-empty ak is accepted. Baidu also rejects a key that is not registered with it.
        if (r.param("ak").isEmpty()) {
            return Response.json(Json.obj("status", 101, "message", "AK参数不存在"));
        }
        if (r.path.startsWith("/geocoder/v2")) {
            return Response.json(geocode(r.param("location")));
        } else if (r.path.startsWith("/place/v2/suggestion")) {
            return Response.json(suggest(r.param("query"), r.param("region")));
        }
        return Response.text(404, "no such api");
    }

    private Map<String, Object> geocode(String location) {
        double lat, lng;
        try {
            String[] ll = location.split(",");
            lat = Double.parseDouble(ll[0]);
            lng = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            return Json.obj("status", 2, "message", "参数错误");
        }
        // The nearest place in the table wins however far off it is, so every point resolves to
        // one of the table's six cities. Baidu resolves the real address at that point.
        String[] nearest = null;
        for (String[] p : PLACES) {
            if (nearest == null || distance(lat, lng, p) < distance(lat, lng, nearest)) {
                nearest = p;
            }
        }
        List<String[]> sameCity = new ArrayList<>();
        for (String[] p : PLACES) {
            if (p[3].equals(nearest[3])) {
                sameCity.add(p);
            }
        }
        sameCity.sort((a, b) -> Double.compare(distance(lat, lng, a), distance(lat, lng, b)));
        List<Object> pois = new ArrayList<>();
        for (String[] p : sameCity) {
            pois.add(Json.obj("name", p[0], "addr", p[4] + p[1], "distance", String.valueOf(Math.round(distance(lat, lng, p))),
                    "point", Json.obj("x", Double.parseDouble(p[6]), "y", Double.parseDouble(p[5]))));
        }
        return Json.obj("status", 0, "result", Json.obj(
                "location", Json.obj("lat", lat, "lng", lng),
                "formatted_address", nearest[2] + nearest[4] + nearest[1],
                "addressComponent", Json.obj("province", nearest[2], "city", nearest[2], "district", nearest[4], "street", nearest[1]),
                "cityCode", Integer.parseInt(nearest[3]),
                "pois", pois));
    }

    private Map<String, Object> suggest(String query, String region) {
        List<Object> result = new ArrayList<>();
        if (!query.isEmpty()) {
            boolean anyRegion = region.isEmpty() || "?".equals(region);
            for (String[] p : PLACES) {
                if ((p[0].contains(query) || p[1].contains(query))
                        && (anyRegion || region.equals(p[3]) || p[2].startsWith(region))) {
                    result.add(Json.obj("name", p[0], "city", p[2], "cityid", p[3], "district", p[4],
                            "location", Json.obj("lat", Double.parseDouble(p[5]), "lng", Double.parseDouble(p[6]))));
                }
            }
        }
        return Json.obj("status", 0, "message", "ok", "result", result);
    }

    /** metres, near enough for a city */
    private static double distance(double lat, double lng, String[] p) {
        double dLat = Math.toRadians(Double.parseDouble(p[5]) - lat);
        double dLng = Math.toRadians(Double.parseDouble(p[6]) - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }
}
