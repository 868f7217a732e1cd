/*
 * Phone helpers that choose the number shown for a call record and rewrite a 00 prefix as +. They
 * also look up the user's country over HTTP, store an in-China flag in PreferenceStore, and use
 * that flag to pick which stored destination number must exist as a contact. Because the flag
 * defaults to false, isInChina can return true only after confirmCountryName has stored it. The
 * remaining methods read device and SIM identifiers from TelephonyManager.
 */
package com.fensaria.chuguotong.logic.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.core.calllog.ContactDao;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PhoneUtil {

    private static final String EMPTY_STRING = "";

    public static String getCallNumber(AllCallEntry entry){
        // Type 0 yields the caller. Type 1 yields the caller when calltype is 1 and the called
        // number otherwise. Any other type, null included, yields an empty string.
        if("0".equals(entry.getType())){
            return entry.getCaller();
        }else if("1".equals(entry.getType())){
            if("1".equals(entry.getCalltype())){
                return entry.getCaller();
            }else{
                return entry.getCalled();
            }
        }else{
            return EMPTY_STRING;
        }
    }

    public static String toInternationalNumber(String number){
        // Only a leading 00 is rewritten, so 0044123 becomes +44123. replaceFirst takes the first
        // match, which startsWith guarantees is the prefix.
        if(!TextUtils.isEmpty(number) && number.startsWith("00"))
            return number.replaceFirst("00", "+");
        return number;
    }

    /**
     * 功能描述：获取并更改当前国家名称，以确定是否需要调用国际接口
     * @return  返回国家名称
     */
    public static String confirmCountryName(Context context) {
        // The request runs on the calling thread. On Android's main thread the network call
        // throws, and the catch below returns an empty string.
        try {
            URL url = new URL("");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            // 用StringBuilder方便对字符串进行拼接
            StringBuilder sb = new StringBuilder();
            String country = "";
            if (code == HttpURLConnection.HTTP_OK) {// 网络连接成功
                InputStream is = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = "";
                // 循环读取，直到读取到最后一行null为止
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                JSONObject jsonObject = new JSONObject(sb.toString());
                // A code of 0 in the response marks success. Any other code is only logged, and
                // the empty country is returned.
                if(jsonObject.getString("code").equals("0")){
                    JSONObject data = jsonObject.getJSONObject("data");
                    if(data == null){
                        return "";
                    }
                    country = data.getString("country");
                    PreferenceStore.getInstance(context).putString("", data.getString(""));
                    // The flag is stored true only when country equals this literal. Any other
                    // country stores false and notifies observers with COUNTRY_CHANGED and the
                    // country name.
                    if("".equals(country)){
                        PreferenceStore.getInstance(context).putBoolean("isintchina", true);
                    }else{
                        PreferenceStore.getInstance(context).putBoolean("isintchina", false);
                        ObserverManager.getInstance().notifyObservers(AppConstants.EventCodes.COUNTRY_CHANGED, country, ObserverManager.STATUS_SUCCESS);
                    }
                    Logger.log("AndroidUtil - confirmCountryName", "您当前所在国家是：" + country);
                }else{
                    Logger.log("AndroidUtil - confirmCountryName", "");
                }
            } else {
                Logger.log("AndroidUtil - confirmCountryName", "网络连接异常，无法获取IP地址！");
            }
            // The success, error-code and non-200 paths all reach this line, but an exception
            // skips the disconnect.
            connection.disconnect();
            return country;
        } catch (Exception e) {
            Logger.log("AndroidUtil - confirmCountryName", "获取IP地址时出现异常，异常信息是：" + e.toString());
            return "";
        }
    }

    /**
     * 功能描述 :  判断当前用户是否在国内
     * @return 如果在国内则返回true， 否则返回false
     */
    public static boolean isInChina(Context context){
        // Defaults to false when the flag was never stored.
        boolean isInChina = PreferenceStore.getInstance(context).getBoolean("isintchina", false);
        Logger.log(PhoneUtil.class.getSimpleName(), "当前用户在国内: " +  isInChina);
        return isInChina;
    }

    /**
     * 功能描述 : 确保目标号码在本地通信录中存在
     */
    public static void ensureDestNo(Context context){
        // The flag picks the preference key, destno or destno1. The number under that key is
        // inserted as a contact only if ContactManager lacks it, and a missing preference gives an
        // empty number.
        if(isInChina(context)){
            String destNo = PreferenceStore.getInstance(context).getString("destno", "");
            if(!ContactManager.getInstance(context).hasContact(destNo)){
                new ContactDao(context).insertContact("", destNo);
            }
        }else{
            String destNo = PreferenceStore.getInstance(context).getString("destno1", "");
            if(!ContactManager.getInstance(context).hasContact(destNo)){
                new ContactDao(context).insertContact("", destNo);
            }
        }
    }

    public static String getDeviceId(Context context)
    {
        // Reading device identifiers needs the READ_PHONE_STATE permission; without it
        // TelephonyManager throws SecurityException.
        TelephonyManager manager=(TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }

    public static String getSubscriberId(Context context)
    {
        TelephonyManager manager=(TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSubscriberId();
    }
    public static String getSimSerialNumber(Context context)
    {
        TelephonyManager manager=(TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when no telephony service is available.
        if(manager != null){
            return manager.getSimSerialNumber();
        } else {
            return null;
        }
    }
}
