package com.cyvidor.cjreader.reader.utils;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.cyvidor.cjreader.model.AppData;

public class DeviceUtil {

    public static boolean availableSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Retrieves the unique subscriber id, for example the IMSI for a GSM phone.
     *
     * @return the unique subscriber id
     */
    public static String getImsi() {
        TelephonyManager telephonyManager = (TelephonyManager) AppData.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    /**
     * Returns the unique device imei <p/> Valid IMEI digit count is 15.
     * If the device does not carry the imei which has 14 digits,append a checkdigit 'c' to it.
     *
     * @return <ul> <li>IMEI: if it is available and its length is 15</li> <li>Null: otherwise </li>
     * </ul>
     */
    public static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) AppData.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        imei = telephonyManager.getDeviceId();
        if (imei == null) {
            return null;
        }
        // make 'imei' 15 digits
        if (imei.length() == 14) {
            imei += "c";
        }
        return imei.length() == 15 ? imei : null;
    }
}
