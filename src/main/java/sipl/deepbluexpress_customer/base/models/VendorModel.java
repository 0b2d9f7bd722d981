/*
 * Three public string fields for one vendor record, with no behavior.
 */
package sipl.deepbluexpress_customer.base.models;

public class VendorModel {
    public String VendorCode;
    public String VendorName;
    public String Vendor;
}
