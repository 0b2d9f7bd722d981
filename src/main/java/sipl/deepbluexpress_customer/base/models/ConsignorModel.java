/*
 * An int ID and seventeen public string fields, with no methods or checks; contact, three address
 * lines, place, and tax and identity numbers are all held as text.
 */
package sipl.deepbluexpress_customer.base.models;

/**
 * A saved sender or receiver.
 */
public class ConsignorModel {
    public int ConsignorConsigneeID;
    public String Type;
    public String Name;
    public String ContactPerson;
    public String Address1;
    public String Address2;
    public String Address3;
    public String Email;
    public String Phone;
    public String Country;
    public String State;
    public String City;
    public String Zip;
    public String GstType;
    public String GstNo;
    public String IECNo;
    public String PanNo;
    public String AadharNo;
}
