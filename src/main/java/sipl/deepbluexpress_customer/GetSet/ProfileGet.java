/*
 * Plain holder for seven profile strings, each with a getter and setter and no checks.
 * DataBaseHandler.toValues reads it for inserts and updates. DataBaseHandlerSelect fills it from
 * the stored row and turns unset columns into empty strings, so a loaded profile never holds null.
 */
package sipl.deepbluexpress_customer.GetSet;

/**
 * The user's profile as it is kept on the device.
 */
public class ProfileGet {
    String Name;
    String Email;
    String Phone;
    String Address;
    String Image;
    /**
     * Stored in the IDProof column. The field is spelled differently, but the mapping always goes
     * through getIDPRoof and setIDPRoof, never the column name.
     */
    String IDPRoof;
    String Remarks;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getIDPRoof() {
        return IDPRoof;
    }

    public void setIDPRoof(String IDPRoof) {
        this.IDPRoof = IDPRoof;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }
}
