/*
 * Plain holder for one KYC document entry: what it is for, its value, its detail, its file and a
 * document type. Each setter only stores its value and each getter returns it, with no checks or
 * conversion.
 */
package sipl.deepbluexpress_customer.GetSet;

public class KycDocument {


   String KycFor;
   String KycValue;
   String KycDetail;
   String KycFile;
   /**
    * Unlike the other four fields, DocuType is public, so code can read or set it without the
    * accessors.
    */
   public  String DocuType;

    public String getKycFor() {
        return KycFor;
    }

    public void setKycFor(String kycFor) {
        KycFor = kycFor;
    }

    public String getKycValue() {
        return KycValue;
    }

    public void setKycValue(String kycValue) {
        KycValue = kycValue;
    }

    public String getDocuType() {
        return DocuType;
    }

    public void setDocuType(String docuType) {
        DocuType = docuType;
    }

    public String getKycDetail() {
        return KycDetail;
    }

    public void setKycDetail(String kycDetail) {
        KycDetail = kycDetail;
    }

    public String getKycFile() {
        return KycFile;
    }

    public void setKycFile(String kycFile) {
        KycFile = kycFile;
    }
}
