/*
 * Holds update details parsed from a server JSON reply. The static parse accepts either a bare
 * object or one wrapped in a "data" key, then copies its fields into a fresh instance. Fields that
 * parse never assigns, such as size, hasUpdate and maxTimes, keep their declared defaults.
 */
package ezy.boost.update;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP更新信息
 */

public class UpdateInfo {
    public String tel;
    public String city;
    public String phoneModel;
    public String appPath;            //APK下载路径
    public String appName;        //APK名称

    public String versionCode;             //新版本编号
    public String versionName;             //新版本名称
    public long size;


    public boolean isOpen = true;             //是否 打开升级
    public boolean isForce = false;           //是否强制升级
    public boolean hasUpdate = true;          //是否有更新
    public boolean isAutoInstall = true;      //下载完成后是否自动安装

    public int maxTimes = 0;

    public List<UpdateInfoBean> updateInfo;

    /**
     * Any top-level "data" object replaces the root, so {"data":{...}} and the bare {...} give the
     * same result. A reply that is not a JSON object throws JSONException.
     */
    public static UpdateInfo parse(String response, boolean isUpgrade) throws JSONException {
        JSONObject obj = new JSONObject(response);
        if (obj.has("data"))
            obj = obj.getJSONObject("data");
        return parse(obj, isUpgrade);
    }

    private static UpdateInfo parse(JSONObject obj, boolean isUpgrade) throws JSONException {
        UpdateInfo info = new UpdateInfo();
        if (obj != null) {
            info.appPath = obj.optString("APPPath");
            info.appName = obj.optString("APPName");
            info.tel = obj.optString("tel");
            info.city = obj.optString("city");
            info.phoneModel = obj.optString("phoneModel");
            // isOpen comes from the caller's flag, not from the JSON.
            info.isOpen = isUpgrade;
            // 服务端 "1" 表示非强制，"0" 表示强制
            String isForcest = obj.optString("isForce", "1");
            // Any value other than "1" or "0" leaves isForce at its default false, the same as a
            // missing key.
            if (isForcest.equals("1")){
                info.isForce = false;
            }else if (isForcest.equals("0")){
                info.isForce = true;
            }
            info.isAutoInstall = obj.optBoolean("isAutoInstall", true);
            info.versionCode = obj.optString("versionCode");
            info.versionName = obj.optString("versionName");

            JSONArray updateInfos = obj.optJSONArray("UpdateInfo");

            // A missing UpdateInfo array yields an empty list rather than null. An element that is
            // not an object makes getJSONObject throw.
            List<UpdateInfoBean> updateInfoBeens = new ArrayList<UpdateInfo.UpdateInfoBean>();
            if (updateInfos != null) {
                for (int i = 0; i< updateInfos.length();i++){
                    JSONObject tempJson = updateInfos.getJSONObject(i);
                    UpdateInfoBean updateInfoBean = new UpdateInfoBean();
                    updateInfoBean.updateContent = tempJson.optString("updateContent");
                    updateInfoBeens.add(updateInfoBean);
                }
            }
            info.updateInfo  = updateInfoBeens;
        }
        return info;
    }

    public static class UpdateInfoBean{
        public String updateContent;
    }

}
