/*
 * A service type's display text and its code, as two public strings.
 */
package sipl.deepbluexpress_customer.base.models;

public class ServiceTypeModel {
    public String ServiceType;
    public String ServiceCode;
}
