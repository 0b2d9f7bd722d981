/*
 * One KYC row held in public fields, with no accessors or checks.
 */
package sipl.deepbluexpress_customer.GetSet;

public class RcKYCList {
    public String SNo;
    public  String KycForType;
    public  String KycFor;
    public  String KycDetailID;
    public  String DoucmentType;
    public String FileName;

}
