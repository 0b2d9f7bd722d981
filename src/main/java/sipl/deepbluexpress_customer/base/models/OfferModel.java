/*
 * Public fields for one offer record with no behavior; every value, numbers and dates included, is
 * held as a String.
 */
package sipl.deepbluexpress_customer.base.models;

public class OfferModel {
    public String perc;
    public String vaild;
    public String Date;
    public String Endate;
    public String OfferType;
    public String Percentage;
    public String MaxAmount;
    public String BookingAmountFrom;
    public String BookingAmountTo;
    public String Remarks;
}
