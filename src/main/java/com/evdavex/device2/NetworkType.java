/*
 * Classifies the active connection into a fixed set of network kinds, each with a numeric code and
 * a text label. detectNetworkType reads ConnectivityManager's active network and, for mobile data,
 * maps the radio subtype to a generation. isNetworkAvailable and isWifi are thin checks over it,
 * while getCarrierName reads the SIM operator separately through TelephonyManager. Both system
 * services come from the application context held by AppConfig.
 */
package com.evdavex.device2;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evdavex.common.system.DeviceServices;
import com.uzmap.pkg.uzcore.AppConfig;

public enum NetworkType {

    /**
     * Codes are ordered so that isOnline can test code > 0: NONE is -1 and UNKNOWN is 0, both
     * offline, while every concrete link type is positive.
     */
    NONE(-1, "none"), UNKNOWN(0, "unknown"), ETHERNET(1, "ethernet"),

    WIFI(2, "wifi"),
    CELL_2G(3, "2g"),
    CELL_3G(4, "3g"),
    CELL_4G(5, "4g"),
    CELL_5G(6, "5g");

    private final int code;
    private final String label;

    private NetworkType(int code, String label) {
        this.label = label;
        this.code = code;
    }

    public final String getLabel() {
        return label;
    }

    public final int getCode() {
        return code;
    }

    public final boolean isOnline() {
        return code > 0;
    }

    /**
     * Searches the values in order. A code with no match, such as 7, yields the UNKNOWN label
     * rather than null.
     */
    public static final String getLabelByCode(int code) {
        for (NetworkType type : NetworkType.values()) {
            if (type.getCode() == code) {
                return type.getLabel();
            }
        }

        return UNKNOWN.getLabel();
    }

    public static NetworkType detectNetworkType() {
        ConnectivityManager cmgr = DeviceServices.getConnectivityManager(AppConfig.getInstance().getContext());

        NetworkInfo info = null;
        // A failure while reading the active network is treated like having none, and so is a
        // network that reports itself unavailable.
        try {
            info = cmgr.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        if (info == null || !info.isAvailable()) {
            return NONE;
        }

        int type = info.getType();
        int subType = info.getSubtype();

        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return CELL_2G;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return CELL_3G;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                    // The IWLAN subtype is grouped with LTE and reports 4g.
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case 19: // TelephonyManager.NETWORK_TYPE_LTE_CA
                        return CELL_4G;

                    case TelephonyManager.NETWORK_TYPE_NR:
                        return CELL_5G;

                    // Any subtype not listed reports UNKNOWN, which isOnline and
                    // isNetworkAvailable treat as offline.
                    default:
                        return UNKNOWN;
                }
            default:
                return UNKNOWN;
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkType type = detectNetworkType();
        // Gives the same answer as detectNetworkType().isOnline(), since NONE and UNKNOWN are the
        // only types with a code of zero or less.
        return NONE != type && UNKNOWN != type;
    }

    public static boolean isWifi() {
        return WIFI == detectNetworkType();
    }

    public static String getCarrierName() {
        String carrierName = "unknown";
        try {
            TelephonyManager tm = DeviceServices.getTelephonyManager(AppConfig.getInstance().getContext());
            // The operator is looked up only when the SIM is ready. Otherwise, or on any
            // exception, the fixed text unknown is returned.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                // mcc, mnc
                String mccMnc = tm.getNetworkOperator();
                // Four fixed operator codes map to three fixed Chinese names, with two codes
                // sharing one name. Any other code falls back to the SIM's own operator name.
                if (mccMnc.equals("46000") || mccMnc.equals("46002")) {
                    carrierName = "中国移动";
                } else if (mccMnc.equals("46001")) {
                    carrierName = "中国联通";
                } else if (mccMnc.equals("46003")) {
                    carrierName = "中国电信";
                } else {
                    carrierName = tm.getSimOperatorName();
                }
            }
        } catch (Exception ex) {
            // NOP
        }

        return carrierName;
    }
}
