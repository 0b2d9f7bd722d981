// Stand-in replacement for the app's backend server, which cannot be had. A small HTTP server on
// 127.0.0.1 that answers the app's form POSTs (the "Service" callType dispatcher and the separate
// upload and Paytm addresses) from its input, the master data in backend/master-data.json and the
// state it keeps in memory per instance. Tests start it in-process; main starts it alone.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    /** The 11-character hash the SMS retriever matches an OTP message by; it ends every OTP SMS. */
    public static final String APP_HASH = "Xq3Fk9mPz2T";
    public static final String MERCHANT_ID = "TESTMERCHANT00000001";
    private static final String MERCHANT_KEY = "test-merchant-key-7731";
    /** The gateway returns here: this backend's own address (the backend.url setting), on a path of its own. */
    private static final String CALLBACK_URL = System.getProperty("backend.url", "") + "PaytmCallback?ORDER_ID=";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.US);
    private static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("d/M/uuuu", Locale.US)
            .withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.US);

    private final HttpServer http;
    private final JSONObject master;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> lastOtp = new LinkedHashMap<>();
    private final List<String[]> smsOutbox = new ArrayList<>();
    private final List<Party> parties = new ArrayList<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final List<WalletEntry> wallet = new ArrayList<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final List<KycDoc> kycDocs = new ArrayList<>();
    /** The last quote (freight plus pickup) given to each mobile number: what the booking screen charges. */
    private final Map<String, Double> lastQuote = new LinkedHashMap<>();
    private int nextPartyId = 1;
    private int nextKycId = 1;
    private long nextAwb = 7100000001L;

    static class User {
        String mobile, name = "", email = "", address = "", customerType;
        String image = "", idProof = "", remarks = "";
        boolean confirmed;
    }

    static class Party {
        int id;
        String owner, type, name, contactPerson, address1, address2, address3, email, phone;
        String country, state, city, zip, gstNo, iecNo, panNo, aadharNo;
    }

    static class Booking {
        String awb, owner, status;
        LocalDate date;
        JSONObject form;
        double amount, walletUsed;
        final List<String[]> events = new ArrayList<>();
    }

    static class WalletEntry {
        String mobile, awbNo, remarks, date;
        double amount;
    }

    static class Payment {
        String orderId, mobile, customerId, forName, name, email, checksum, date, status;
        double amount;
    }

    static class KycDoc {
        int id;
        String owner, kycFor, kycForValue, documentType, fileName, file;
    }

    private BackendServer(HttpServer http) {
        this.http = http;
        this.master = loadMasterData();
    }

    // ---------------------------------------------------------------- the server's own calls

    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final BackendServer server = new BackendServer(http);
            http.createContext("/", exchange -> server.handle(exchange));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        String url = System.getProperty("backend.url");
        if (url == null || url.isEmpty()) {
            System.err.println("Set -Dbackend.url, e.g. -Dbackend.url=http://127.0.0.1:8085/");
            System.exit(2);
        }
        int port = URI.create(url).getPort();
        start(port);
        System.out.println("Backend listening on http://127.0.0.1:" + port + "/ (app setting backend.url=" + url + ")");
        Thread.currentThread().join();
    }

    public synchronized String lastSms(String mobile) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            if (smsOutbox.get(i)[0].equals(mobile)) {
                return smsOutbox.get(i)[1];
            }
        }
        return null;
    }

    public synchronized void markPaid(String orderId) {
        Payment payment = payments.get(orderId);
        if (payment == null) {
            throw new IllegalArgumentException("No payment was started for order " + orderId);
        }
        payment.status = "Paid";
        payment.date = LocalDateTime.now().format(TIME);
    }

    public synchronized void creditWallet(String mobile, double amount, String remarks) {
        addWalletEntry(mobile, round2(amount), "", remarks == null ? "" : remarks);
    }

    public synchronized void setBookingStatus(String awb, String status, String remarks) {
        Booking booking = bookings.get(awb);
        if (booking == null) {
            throw new IllegalArgumentException("No booking with AWB " + awb);
        }
        String name = statusName(status);
        if (name == null) {
            throw new IllegalArgumentException("Unknown status " + status);
        }
        booking.status = name;
        addEvent(booking, name, remarks == null ? "" : remarks);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            synchronized (this) {
                reply = route(endpoint, params);
            }
        } catch (Exception e) {
            reply = row("Error", "Server error: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject route(String endpoint, Map<String, String> p) {
        switch (endpoint.toLowerCase(Locale.US)) {
            case "service": return service(p);
            case "uploadconsignorconsignee": return uploadConsignorConsignee(p);
            case "uploadorderhistory": return orderHistory(p);
            case "uploadbookingdata": return uploadBooking(p);
            case "uploadkycdocument": return uploadKyc(p);
            case "generatepaytmchecksum": return generateChecksum(p);
            case "verifypaytmchecksum": return verifyChecksum(p);
            default: return row("Error", "Unknown address: /" + endpoint);
        }
    }

    private JSONObject service(Map<String, String> p) {
        String callType = param(p, "callType");
        switch (callType.toLowerCase(Locale.US)) {
            case "registration": return registration(p);
            case "login": return login(p);
            case "validateotp": return validateOtp(p);
            case "getwalletamount": return walletAmount(p);
            case "getwallethistory": return walletHistory(p);
            case "dashboard": return dashboard(p);
            case "awbtracking": return tracking(p);
            case "cancelorder": return cancelOrder(p);
            case "consignor": return parties(p, "Sender", "Consignor");
            case "consignee": return parties(p, "Receiver", "Consignee");
            case "country": return countries();
            case "state": return states(param(p, "CommonId"));
            case "city": return cities(param(p, "CommonId"));
            case "vendor": return vendors();
            case "service": return services(param(p, "CommonId"));
            case "packagingtype": return packagingTypes(param(p, "CommonId"), param(p, "CommonId2"));
            case "currency": return currencies();
            case "getamount": return getAmount(p);
            case "dropaddress": return dropAddress(param(p, "CommonId"));
            case "rateenquiry": return rateEnquiry(p);
            case "paymenthistory": return paymentHistory(p);
            case "offer": return offers();
            case "profile": return profile(p);
            case "fetchkycdetail": return kycList(p);
            case "fetchfile": return kycFile(p);
            case "deletekyc": return deleteKyc(p);
            case "": return row("Error", "No callType was sent.");
            default: return row("Error", "Unknown callType: " + callType);
        }
    }

    // ---------------------------------------------------------------- users and OTP

    private JSONObject registration(Map<String, String> p) {
        String mobile = mobile(p);
        if (mobile.isEmpty()) {
            return status("0", "Please enter the mobile number.");
        }
        User user = users.get(mobile);
        if (user != null && user.confirmed) {
            return table(row("Status", "0", "Msg", "Mobile number " + mobile + " is already registered. Please log in.",
                    "CustomerType", user.customerType));
        }
        if (user == null) {
            user = new User();
            user.mobile = mobile;
            user.customerType = customerType(mobile);
            users.put(mobile, user);
        }
        user.name = param(p, "fullName");
        user.email = param(p, "emailID");
        sendOtp(mobile);
        return table(row("Status", "1", "Msg", "Registered. An OTP has been sent to " + mobile + ".",
                "CustomerType", user.customerType));
    }

    private JSONObject login(Map<String, String> p) {
        String mobile = mobile(p);
        User user = users.get(mobile);
        if (user == null) {
            String msg = mobile.isEmpty() ? "Please enter the mobile number."
                    : "Mobile number " + mobile + " is not registered. Please register first.";
            return table(row("Status", "0", "Msg", msg, "FullName", "", "MobileNo", "", "EmailID", "",
                    "UserAddress", "", "CustomerType", "", "UserImage", "", "IDProof", "", "Remarks", ""));
        }
        sendOtp(mobile);
        return table(row("Status", "1", "Msg", "An OTP has been sent to " + mobile + ".",
                "FullName", user.name, "MobileNo", user.mobile, "EmailID", user.email,
                "UserAddress", user.address, "CustomerType", user.customerType,
                "UserImage", user.image, "IDProof", user.idProof, "Remarks", user.remarks));
    }

    private JSONObject validateOtp(Map<String, String> p) {
        String mobile = mobile(p);
        String otp = param(p, "otp");
        String sent = lastOtp.get(mobile);
        if (sent == null) {
            return status("0", "No OTP has been sent to " + mobile + ".");
        }
        if (!sent.equals(otp)) {
            return status("0", "The OTP is not correct.");
        }
        User user = users.get(mobile);
        if (user != null) {
            user.confirmed = true;
        }
        return status("1", "OTP verified.");
    }

    /** The type the master data lists for an account customer's number; CASH for any other. */
    private String customerType(String mobile) {
        for (JSONObject c : list(master, "accountCustomers")) {
            if (c.optString("MobileNo").equals(mobile)) {
                return c.optString("CustomerType");
            }
        }
        return "CASH";
    }

    private void sendOtp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        lastOtp.put(mobile, otp);
        String message = "<#> Your OTP is " + otp + ". Do not share it with anyone.\n" + APP_HASH;
        smsOutbox.add(new String[]{mobile, message});
        System.out.println("SMS to " + mobile + ": " + message.replace("\n", " "));
    }

    private JSONObject profile(Map<String, String> p) {
        User user = users.get(mobile(p));
        if (user == null) {
            return status("0", "Mobile number " + mobile(p) + " is not registered.");
        }
        user.name = param(p, "fullName");
        user.email = param(p, "emailID");
        user.address = param(p, "UserAddress");
        user.image = param(p, "UserImage");
        user.idProof = param(p, "CommonId");
        user.remarks = param(p, "CommonId2");
        return status("1", "Profile updated.");
    }

    // ---------------------------------------------------------------- wallet, dashboard, payments

    private JSONObject walletAmount(Map<String, String> p) {
        return table(row("WalletAmount", balance(mobile(p))));
    }

    private JSONObject walletHistory(Map<String, String> p) {
        String mobile = mobile(p);
        List<JSONObject> rows = new ArrayList<>();
        for (WalletEntry e : wallet) {
            if (e.mobile.equals(mobile)) {
                rows.add(row("Date", e.date, "Type", e.amount >= 0 ? "Credit" : "Debit",
                        "Amount", money(Math.abs(e.amount)), "AwbNo", e.awbNo, "Remarks", e.remarks));
            }
        }
        return table(rows);
    }

    private double balance(String mobile) {
        double sum = 0;
        for (WalletEntry e : wallet) {
            if (e.mobile.equals(mobile)) {
                sum += e.amount;
            }
        }
        return round2(sum);
    }

    private void addWalletEntry(String mobile, double amount, String awbNo, String remarks) {
        WalletEntry e = new WalletEntry();
        e.mobile = mobile;
        e.amount = amount;
        e.awbNo = awbNo;
        e.remarks = remarks;
        e.date = LocalDateTime.now().format(TIME);
        wallet.add(e);
    }

    private JSONObject dashboard(Map<String, String> p) {
        String mobile = mobile(p);
        int total = 0, pickedUp = 0, delivered = 0, rto = 0, pending = 0, cancel = 0;
        for (Booking b : bookings.values()) {
            if (!b.owner.equals(mobile)) continue;
            total++;
            switch (statusKey(b.status)) {
                case "pickedup": pickedUp++; break;
                case "delivered": delivered++; break;
                case "rto": rto++; break;
                case "pending": pending++; break;
                case "cancel": cancel++; break;
                default: break;
            }
        }
        return table(row("TotalBooking", total, "TotalPickedUp", pickedUp, "TotalDelivered", delivered,
                "TotalRTO", rto, "TotalPending", pending, "TotalCancel", cancel));
    }

    private JSONObject generateChecksum(Map<String, String> p) {
        String orderId = param(p, "OrderID");
        double amount = number(param(p, "AWBAmount"));
        if (orderId.isEmpty()) {
            return status("0", "The order ID is missing.");
        }
        if (!(amount > 0)) {
            return status("0", "The amount to pay must be more than 0.");
        }
        Payment payment = payments.get(orderId);
        if (payment != null && "Paid".equals(payment.status)) {
            return status("0", "Order " + orderId + " is already paid.");
        }
        payment = new Payment();
        payment.orderId = orderId;
        payment.mobile = param(p, "MobileNo");
        payment.email = param(p, "EmailID");
        payment.customerId = param(p, "CustomerID");
        payment.forName = param(p, "ForName");
        payment.name = param(p, "Name");
        payment.amount = round2(amount);
        payment.status = "Pending";
        payment.date = LocalDateTime.now().format(TIME);
        Map<String, String> fields = new TreeMap<>();
        fields.put("MID", MERCHANT_ID);
        fields.put("ORDER_ID", orderId);
        fields.put("CUST_ID", payment.customerId);
        fields.put("TXN_AMOUNT", param(p, "AWBAmount"));
        fields.put("MOBILE_NO", payment.mobile);
        fields.put("EMAIL", payment.email);
        fields.put("CALLBACK_URL", CALLBACK_URL + orderId);
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            signed.append(f.getKey()).append('=').append(f.getValue()).append('|');
        }
        payment.checksum = hmacSha256Hex(signed.toString());
        payments.put(orderId, payment);
        return table(row("Status", "1", "Msg", payment.checksum, "MID", MERCHANT_ID,
                "CallbackUrl", CALLBACK_URL + orderId, "PaytmEnvironment", "TEST"));
    }

    private JSONObject verifyChecksum(Map<String, String> p) {
        String orderId = param(p, "OrderID");
        Payment payment = payments.get(orderId);
        if (payment == null) {
            return status("0", "No payment was started for order " + orderId + ".");
        }
        if (!MERCHANT_ID.equals(param(p, "MID"))) {
            return status("0", "Unknown merchant ID.");
        }
        boolean paid = "Paid".equals(payment.status);
        JSONObject txn = row("ORDERID", orderId, "STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE",
                "TXNAMOUNT", money(payment.amount),
                "RESPMSG", paid ? "Txn Success" : "The payment was not completed.");
        return table(row("Status", "1", "Msg", txn.toString()));
    }

    private JSONObject paymentHistory(Map<String, String> p) {
        String mobile = mobile(p);
        List<JSONObject> rows = new ArrayList<>();
        for (Payment pay : payments.values()) {
            if (pay.mobile.equals(mobile) && "Paid".equals(pay.status)) {
                rows.add(row("OrderID", pay.orderId, "PaidOn", pay.date, "Amount", money(pay.amount),
                        "PaymentFor", pay.forName, "Status", pay.status));
            }
        }
        return table(rows);
    }

    // ---------------------------------------------------------------- senders and receivers

    private JSONObject uploadConsignorConsignee(Map<String, String> p) {
        String mobile = mobile(p);
        if (!users.containsKey(mobile)) {
            return status("0", "Mobile number " + mobile + " is not registered.");
        }
        String type = param(p, "type");
        if (!type.equalsIgnoreCase("Sender") && !type.equalsIgnoreCase("Receiver")) {
            return status("0", "Please select the type: Sender or Receiver.");
        }
        if (param(p, "name").isEmpty()) {
            return status("0", "Please enter the name.");
        }
        Party party = new Party();
        party.id = nextPartyId++;
        party.owner = mobile;
        party.type = type.equalsIgnoreCase("Sender") ? "Sender" : "Receiver";
        party.name = param(p, "name");
        party.contactPerson = param(p, "contactPerson");
        party.address1 = param(p, "address1");
        party.address2 = param(p, "address2");
        party.address3 = param(p, "address3");
        party.email = param(p, "emailID");
        party.phone = param(p, "phoneNo");
        party.country = param(p, "country");
        party.state = param(p, "state");
        party.city = param(p, "city");
        party.zip = param(p, "zipCode");
        party.gstNo = param(p, "gstNo");
        party.iecNo = param(p, "iecNo");
        party.panNo = param(p, "panNo");
        party.aadharNo = param(p, "aAdharNo");
        parties.add(party);
        return status("1", party.type + " " + party.name + " saved.");
    }

    private JSONObject parties(Map<String, String> p, String type, String nameKey) {
        String mobile = mobile(p);
        List<JSONObject> rows = new ArrayList<>();
        for (Party c : parties) {
            if (c.owner.equals(mobile) && c.type.equals(type)) {
                rows.add(row("ConsignorConsigneeID", c.id, nameKey, c.name, "ContactPerson", c.contactPerson,
                        "Address1", c.address1, "Address2", c.address2, "EmailID", c.email, "PhoneNo", c.phone,
                        "Country", c.country, "State", c.state, "City", c.city, "ZipCode", c.zip,
                        "GSTNo", c.gstNo, "IECNo", c.iecNo, "PANNo", c.panNo, "AAdharNo", c.aadharNo));
            }
        }
        return table(rows);
    }

    // ---------------------------------------------------------------- master data lookups

    private JSONObject countries() {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : list(master, "countries")) {
            rows.add(row("Country", c.optString("Name") + ":" + c.optString("Code")));
        }
        return table(rows);
    }

    private JSONObject states(String countryCode) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : list(master, "countries")) {
            if (c.optString("Code").equalsIgnoreCase(countryCode)) {
                for (JSONObject s : list(c, "States")) {
                    rows.add(row("State", s.optString("Name") + ":" + s.optString("Code")));
                }
            }
        }
        return table(rows);
    }

    private JSONObject cities(String stateCode) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : list(master, "countries")) {
            for (JSONObject s : list(c, "States")) {
                if (s.optString("Code").equalsIgnoreCase(stateCode)) {
                    addRows(rows, "City", s.optJSONArray("Cities"));
                }
            }
        }
        return table(rows);
    }

    private JSONObject vendors() {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject v : list(master, "vendors")) {
            rows.add(row("VendorCode", v.optString("VendorCode"), "VendorName", v.optString("VendorName"),
                    "Vendor", v.optString("VendorName") + ":" + v.optString("VendorCode")));
        }
        return table(rows);
    }

    /** Rows ServiceType and Vendor; "Vendor" holds the service's code, which the app sends back as CommonId2. */
    private JSONObject services(String vendorCode) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : servicesOf(vendorCode)) {
            rows.add(row("ServiceType", s.optString("ServiceType"), "Vendor", s.optString("Code")));
        }
        return table(rows);
    }

    private JSONObject packagingTypes(String vendorCode, String serviceCode) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : servicesOf(vendorCode)) {
            if (s.optString("Code").equalsIgnoreCase(serviceCode)) {
                addRows(rows, "PackagingType", s.optJSONArray("PackagingTypes"));
            }
        }
        return table(rows);
    }

    private List<JSONObject> servicesOf(String vendorCode) {
        for (JSONObject v : list(master, "vendors")) {
            if (v.optString("VendorCode").equalsIgnoreCase(vendorCode)) {
                return list(v, "Services");
            }
        }
        return new ArrayList<>();
    }

    private JSONObject currencies() {
        List<JSONObject> rows = new ArrayList<>();
        addRows(rows, "CurrencyCode", master.optJSONArray("currencies"));
        return table(rows);
    }

    /** One row for each string of a master-data list, under the given key. */
    private static void addRows(List<JSONObject> rows, String key, JSONArray values) {
        for (int i = 0; values != null && i < values.length(); i++) {
            rows.add(row(key, values.optString(i)));
        }
    }

    private JSONObject offers() {
        List<JSONObject> rows = new ArrayList<>();
        String[] keys = {"ValidFrom", "ValidTo", "OfferType", "Percentage", "MaxAmount", "BookingAmountFrom",
                "BookingAmountTo", "Remarks"};
        for (JSONObject o : list(master, "offers")) {
            JSONObject r = new JSONObject();
            for (String k : keys) {
                put(r, k, o.optString(k));
            }
            rows.add(r);
        }
        return table(rows);
    }

    private JSONObject dropAddress(String zip) {
        JSONObject points = master.optJSONObject("dropPoints");
        String address = points == null ? "" : points.optString(zip);
        if (address.isEmpty()) {
            return status("0", "There is no drop point for zip code " + zip + ".");
        }
        return table(row("Status", "1", "DropAddress", address));
    }

    // ---------------------------------------------------------------- rates

    /** The country for a "Name:Code" text, a code or a name; null when unknown. */
    private JSONObject country(String text) {
        String t = text.trim();
        String code = t.contains(":") ? t.substring(t.lastIndexOf(':') + 1).trim() : t;
        for (JSONObject c : list(master, "countries")) {
            if (c.optString("Code").equalsIgnoreCase(code) || c.optString("Name").equalsIgnoreCase(t)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject rate(JSONObject from, JSONObject to) {
        if (from == null || to == null) {
            return null;
        }
        for (JSONObject r : list(master, "rates")) {
            if (r.optString("From").equalsIgnoreCase(from.optString("Code"))
                    && r.optString("To").equalsIgnoreCase(to.optString("Code"))) {
                return r;
            }
        }
        return null;
    }

    /** Base plus per-kg rate times the chargeable weight; nothing to carry costs nothing. */
    private static double freight(JSONObject rate, double weight) {
        return weight > 0 ? round2(rate.optDouble("Base") + rate.optDouble("PerKg") * weight) : 0;
    }

    private JSONObject getAmount(Map<String, String> p) {
        String fromText = param(p, "CommonId"), toText = param(p, "CommonId2");
        if (fromText.isEmpty() || toText.isEmpty()) {
            return status("0", "Please choose the sender's and the receiver's country.");
        }
        JSONObject rate = rate(country(fromText), country(toText));
        if (rate == null) {
            return status("0", "No rate is available from '" + fromText + "' to '" + toText + "'.");
        }
        double weight = number(param(p, "CommonId3"));
        if (!(weight >= 0)) {
            return status("0", "Please enter the chargeable weight.");
        }
        double pickUp = "true".equalsIgnoreCase(param(p, "UserAddress")) && weight > 0 ? rate.optDouble("PickUpCharge") : 0;
        lastQuote.put(mobile(p), round2(freight(rate, weight) + pickUp));
        return table(row("Status", "1", "FreightAmount", freight(rate, weight), "PickUpCharge", pickUp));
    }

    private JSONObject rateEnquiry(Map<String, String> p) {
        String fromText = param(p, "CommonId"), toText = param(p, "CommonId2");
        JSONObject from = country(fromText), to = country(toText);
        JSONObject rate = rate(from, to);
        if (rate == null) {
            return table(row("Error", flat("No rate is available from " + fromText + " to " + toText + ".")));
        }
        double weight = number(param(p, "CommonId3"));
        if (!(weight >= 0)) {
            return table(row("Error", flat("The weight '" + param(p, "CommonId3") + "' is not a number of 0 or more.")));
        }
        return table(row("From", from.optString("Name"), "To", to.optString("Name"), "Weight", money(weight) + " Kg",
                "BaseRate", money(rate.optDouble("Base")), "PerKgRate", money(rate.optDouble("PerKg")),
                "FreightAmount", money(freight(rate, weight)), "PickUpCharge", money(rate.optDouble("PickUpCharge")),
                "Currency", "INR"));
    }

    // ---------------------------------------------------------------- bookings

    private JSONObject uploadBooking(Map<String, String> p) {
        String mobile = mobile(p);
        if (!users.containsKey(mobile)) {
            return status("0", "Mobile number " + mobile + " is not registered.");
        }
        JSONObject form;
        try {
            form = new JSONObject(param(p, "JSONString")).getJSONObject("BookingForm");
        } catch (JSONException e) {
            return status("0", "The booking data could not be read: " + e.getMessage());
        }
        if (form.optString("ConsignorName").trim().isEmpty()) {
            return status("0", "Please enter the consignor (sender) name.");
        }
        if (form.optString("ConsigneeName").trim().isEmpty()) {
            return status("0", "Please enter the consignee (receiver) name.");
        }
        Booking b = new Booking();
        b.awb = String.valueOf(nextAwb++);
        b.owner = mobile;
        b.form = form;
        b.date = parseDate(form.optString("BookingDate"));
        if (b.date == null) {
            b.date = LocalDate.now();
        }
        b.status = "Booked";
        JSONObject rate = rate(country(form.optString("ConsignorCountry")), country(form.optString("ConsigneeCountry")));
        double weight = number(form.optString("TotalChargeWeight"));
        b.amount = rate != null && weight > 0 ? freight(rate, weight) : 0;
        // The screen charges the last quote it was given (no pickup choice is sent) and takes the
        // wallet's part off that; the wallet is debited the same part.
        if (lastQuote.containsKey(mobile)) {
            b.amount = lastQuote.get(mobile);
        }
        if ("Yes".equalsIgnoreCase(form.optString("UseWallet"))) {
            b.walletUsed = round2(Math.max(0, Math.min(balance(mobile), b.amount)));
            if (b.walletUsed > 0) {
                addWalletEntry(mobile, -b.walletUsed, b.awb, "Paid for booking " + b.awb);
            }
        }
        bookings.put(b.awb, b);
        addEvent(b, "Booked", "Shipment booked");
        return table(row("Status", "1", "Msg", "Booking saved. AWB No.: " + b.awb
                + (b.walletUsed > 0 ? " (" + money(b.walletUsed) + " paid from the wallet)" : ""), "AwbNo", b.awb));
    }

    private void addEvent(Booking b, String status, String remarks) {
        b.events.add(new String[]{LocalDateTime.now().format(TIME), status, remarks});
    }

    private JSONObject tracking(Map<String, String> p) {
        Booking b = bookings.get(param(p, "CommonId"));
        JSONObject reply = new JSONObject();
        JSONArray summary = new JSONArray(), events = new JSONArray();
        if (b != null) {
            JSONObject f = b.form;
            summary.put(row("AwbNo", b.awb, "BookingDate", b.date.format(DATE),
                    "ReferenceNo", flat(f.optString("ReferenceNo")),
                    "Consignor", flat(f.optString("ConsignorName")), "FromCity", flat(f.optString("ConsignorCity")),
                    "FromCountry", flat(countryName(f.optString("ConsignorCountry"))),
                    "Consignee", flat(f.optString("ConsigneeName")), "ToCity", flat(f.optString("ConsigneeCity")),
                    "ToCountry", flat(countryName(f.optString("ConsigneeCountry"))),
                    "Vendor", flat(f.optString("Vendor")), "ServiceType", flat(f.optString("ServiceType")),
                    "Pieces", flat(f.optString("Pieces")), "ChargeWeight", flat(f.optString("TotalChargeWeight")),
                    "Status", b.status));
            for (String[] e : b.events) {
                events.put(row("Date", e[0], "Status", e[1], "Remarks", flat(e[2])));
            }
        }
        put(reply, "Table", summary);
        put(reply, "Table1", events);
        return reply;
    }

    private JSONObject cancelOrder(Map<String, String> p) {
        String awb = param(p, "CommonId");
        Booking b = bookings.get(awb);
        if (b == null) {
            return status("0", "No booking was found with AWB No. " + awb + ".");
        }
        if (!b.owner.equals(mobile(p))) {
            return status("0", "AWB No. " + awb + " is not one of your bookings.");
        }
        String key = statusKey(b.status);
        if (key.equals("cancel")) {
            return status("0", "AWB No. " + awb + " is already cancelled.");
        }
        if (!key.equals("booked") && !key.equals("pending")) {
            return status("0", "AWB No. " + awb + " cannot be cancelled: it is already " + b.status + ".");
        }
        b.status = "Cancelled";
        addEvent(b, "Cancelled", "Pickup cancelled by the customer");
        return status("1", "The pickup for AWB No. " + awb + " is cancelled.");
    }

    private JSONObject orderHistory(Map<String, String> p) {
        String mobile = mobile(p);
        LocalDate from = null, to = null;
        if (!param(p, "FromDate").isEmpty() && (from = parseDate(param(p, "FromDate"))) == null
                || !param(p, "ToDate").isEmpty() && (to = parseDate(param(p, "ToDate"))) == null) {
            JSONObject reply = row("Error", "Dates must be written dd/MM/yyyy.");
            put(reply, "Table", new JSONArray());
            return reply;
        }
        String conName = param(p, "ConsignorName"), conMobile = param(p, "ConsignorMobile");
        String ceName = param(p, "ConsigneeName"), ceMobile = param(p, "ConsigneeMobile");
        String status = param(p, "Status");
        List<JSONObject> rows = new ArrayList<>();
        for (Booking b : bookings.values()) {
            JSONObject f = b.form;
            if (!b.owner.equals(mobile)
                    || from != null && b.date.isBefore(from)
                    || to != null && b.date.isAfter(to)
                    || !contains(f.optString("ConsignorName"), conName)
                    || !conMobile.isEmpty() && !conMobile.equals(f.optString("ConsignorPhone").trim())
                    || !contains(f.optString("ConsigneeName"), ceName)
                    || !ceMobile.isEmpty() && !ceMobile.equals(f.optString("ConsigneePhone").trim())
                    || !status.isEmpty() && !statusKey(status).equals(statusKey(b.status))) {
                continue;
            }
            rows.add(row("AwbNo", b.awb, "BookingDate", b.date.format(DATE), "ReferenceNo", f.optString("ReferenceNo"),
                    "Consignor", f.optString("ConsignorName"), "ConsignorMobile", f.optString("ConsignorPhone"),
                    "Consignee", f.optString("ConsigneeName"), "ConsigneeMobile", f.optString("ConsigneePhone"),
                    "FromCountry", countryName(f.optString("ConsignorCountry")),
                    "ToCountry", countryName(f.optString("ConsigneeCountry")),
                    "ChargeWeight", f.optString("TotalChargeWeight"), "Amount", money(b.amount), "Status", b.status));
        }
        return table(rows);
    }

    /** Canonical status key: "Rto" and "RTO" give rto, "Cancel" and "Cancelled" give cancel. */
    private static String statusKey(String status) {
        String key = status.toLowerCase(Locale.US).replaceAll("[^a-z]", "");
        return key.startsWith("cancel") ? "cancel" : key;
    }

    private static String statusName(String status) {
        switch (statusKey(status == null ? "" : status)) {
            case "booked": return "Booked";
            case "pickedup": return "PickedUp";
            case "delivered": return "Delivered";
            case "rto": return "RTO";
            case "pending": return "Pending";
            case "cancel": return "Cancelled";
            default: return null;
        }
    }

    private String countryName(String text) {
        JSONObject c = country(text);
        return c != null ? c.optString("Name") : text;
    }

    // ---------------------------------------------------------------- KYC documents

    private JSONObject uploadKyc(Map<String, String> p) {
        String mobile = mobile(p);
        if (!users.containsKey(mobile)) {
            return status("0", "Mobile number " + mobile + " is not registered.");
        }
        if (param(p, "KycFor").isEmpty()) {
            return status("0", "Please select what the KYC is for.");
        }
        if (param(p, "DocumentType").isEmpty()) {
            return status("0", "Please select the document type.");
        }
        String file = param(p, "KycDocumentFile");
        if (file.isEmpty()) {
            return status("0", "Please choose the document file.");
        }
        try {
            Base64.getDecoder().decode(file.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return status("0", "The document file is not valid Base64.");
        }
        KycDoc doc = new KycDoc();
        doc.id = nextKycId++;
        doc.owner = mobile;
        doc.kycFor = param(p, "KycFor");
        doc.kycForValue = param(p, "KycForValue");
        doc.documentType = param(p, "DocumentType");
        doc.fileName = param(p, "FileName");
        doc.file = file;
        kycDocs.add(doc);
        return status("1", "Document " + doc.documentType + " uploaded.");
    }

    private JSONObject kycList(Map<String, String> p) {
        String mobile = mobile(p);
        List<JSONObject> rows = new ArrayList<>();
        for (KycDoc d : kycDocs) {
            if (d.owner.equals(mobile)) {
                rows.add(row("KycDetailID", String.valueOf(d.id), "KycFor", d.kycFor, "KycForValue", d.kycForValue,
                        "DocumentType", d.documentType, "FileName", d.fileName));
            }
        }
        return table(rows);
    }

    private KycDoc kycDoc(Map<String, String> p) {
        for (KycDoc d : kycDocs) {
            if (String.valueOf(d.id).equals(param(p, "CommonId")) && d.owner.equals(mobile(p))) {
                return d;
            }
        }
        return null;
    }

    private JSONObject kycFile(Map<String, String> p) {
        KycDoc d = kycDoc(p);
        if (d == null) {
            return row("Error", "No document " + param(p, "CommonId") + " was found.");
        }
        return table(row("KycDocumentFile", d.file));
    }

    private JSONObject deleteKyc(Map<String, String> p) {
        KycDoc d = kycDoc(p);
        if (d == null) {
            return status("0", "No document " + param(p, "CommonId") + " was found.");
        }
        kycDocs.remove(d);
        return status("1", "Document deleted.");
    }

    // ---------------------------------------------------------------- helpers

    private static String param(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    private static String mobile(Map<String, String> p) {
        return param(p, "mobileNo");
    }

    private static JSONObject row(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            put(o, (String) keysAndValues[i], v == null ? "" : v);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject table(JSONObject... rows) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : rows) {
            list.add(r);
        }
        return table(list);
    }

    private static JSONObject table(List<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject r : rows) {
            array.put(r);
        }
        JSONObject o = new JSONObject();
        put(o, "Table", array);
        return o;
    }

    private static JSONObject status(String status, String msg) {
        return table(row("Status", status, "Msg", msg));
    }

    private static List<JSONObject> list(JSONObject parent, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray array = parent.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    /** Text the tracking and rate screens can split: no quotes, braces or backslashes. */
    private static String flat(String s) {
        return s.replace('"', '\'').replace('\\', '/').replace('{', '(').replace('}', ')');
    }

    private static boolean contains(String value, String part) {
        return part.isEmpty() || value.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static LocalDate parseDate(String s) {
        try {
            return LocalDate.parse(s.trim(), DATE_IN);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String hmacSha256Hex(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(MERCHANT_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject loadMasterData() {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/master-data.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/master-data.json is not on the class path");
            }
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read backend/master-data.json", e);
        }
    }
}
