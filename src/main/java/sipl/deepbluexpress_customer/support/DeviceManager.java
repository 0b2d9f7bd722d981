package sipl.deepbluexpress_customer.support;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class DeviceManager {
    Context context;


    public DeviceManager(Context context){

        this.context=context;
    }


    public String getDeviceId() {
        /*
         * Returns the unique device ID.
		 * for example,the IMEI for GSM and the MEID
		 * or ESN for CDMA phones.
		 */

        String deviceId = "";
        // Any exception here, such as a SecurityException without READ_PHONE_STATE, is only
        // printed, and the method then returns the empty string.
        try {

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
       ActivityCompat.checkSelfPermission(context,  Manifest.permission.READ_PHONE_STATE);
         deviceId = telephonyManager.getDeviceId();
        }catch(Exception ex){
            ex.printStackTrace();
        }


        // May also be null when the phone reports no device ID.
        return deviceId;
    }
}
