/*
 * Holds the upload addresses, each built by joining a path to one base setting, plus the bare
 * callType names. The static final constants are fixed when the class first loads.
 */
package sipl.deepbluexpress_customer.base.url;

/**
 * Addresses of the backend and the callType values it answers. Every address hangs off one setting,
 * the system property backend.url, so no address is written here.
 */
public class Urls {
    /**
     * Read once when Urls first loads, so the property must be set before then; if it is unset,
     * each address is just its path, for example Base_Url becomes "Service". No separator is
     * added, so the property must end with its own.
     */
    private static final String Server = System.getProperty("backend.url", "");

    public static final String Base_Url = Server + "Service";
    /**
     * Sent as the token form field with uploads, as the KYC screen does.
     */
    public static final String Token = "DBX-CUSTOMER-APP";

    public static final String URLUploadConsignorConsignee = Server + "UploadConsignorConsignee";
    public static final String URLUploadOrderHistory = Server + "UploadOrderHistory";
    public static final String URLUploadBookingData = Server + "UploadBookingData";
    public static final String URLUploadKycDocument = Server + "UploadKycDocument";
    public static final String URLGeneratePaytmCheckSum = Server + "GeneratePaytmCheckSum";
    public static final String URLVerifyPaytmCheckSum = Server + "VerifyPaytmCheckSum";

    /**
     * These are bare names, not addresses, and carry no Server prefix.
     */
    public static final String CLogin = "Login";
    public static final String CTRegistration = "Registration";
    public static final String CValidateOtp = "ValidateOtp";
    public static final String CGetWalletAmount = "GetWalletAmount";
    public static final String CGetWalletHistory = "GetWalletHistory";
    public static final String CDashboard = "Dashboard";
    public static final String CAWBTracking = "AWBTracking";
    public static final String CCancelOrder = "CancelOrder";
    public static final String CConsignor = "Consignor";
    public static final String CConsignee = "Consignee";
    public static final String CCountry = "Country";
    public static final String CState = "State";
    public static final String CCity = "City";
    public static final String CVendor = "Vendor";
    public static final String CService = "Service";
    public static final String CPackagingType = "PackagingType";
    public static final String CCurrency = "Currency";
    public static final String CGetAmount = "GetAmount";
    public static final String CDropAddress = "DropAddress";
    public static final String CRateEnquiry = "RateEnquiry";
    public static final String CPaymentHistory = "PaymentHistory";
    public static final String COffer = "Offer";
    public static final String CProfile = "Profile";
    public static final String CfetchKycDetail = "FetchKycDetail";
    public static final String CFetchFile = "FetchFile";
    public static final String CDeleteKyc = "DeleteKyc";
}
