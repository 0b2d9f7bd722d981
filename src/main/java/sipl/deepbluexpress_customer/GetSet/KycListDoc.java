/*
 * Bare pair of public strings, an Id and its Value.
 */
package sipl.deepbluexpress_customer.GetSet;

public class KycListDoc {

    public String Id;
    public String Value;
}
