// Stand-in for Google Play services vision's BarcodeDetector: ZXing decodes the frame, its result parsers type the
// value, and an AAMVA driver licence in a PDF417 is read here from its element ids.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeDetector extends Detector<Barcode> {

    /** ZXing's formats in the order of the vision format bits, CODE_128 (1) to AZTEC (4096). */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private final MultiFormatReader reader = new MultiFormatReader();

    /** formats is a mask of the vision format bits; 0 reads every format. */
    private BarcodeDetector(int formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        List<BarcodeFormat> wanted = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if ((formats & (1 << i)) != 0) {
                wanted.add(FORMATS[i]);
            }
        }
        if (!wanted.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        }
        reader.setHints(hints);
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        byte[] data = frame.getGrayscaleImageData().array();
        int width = frame.getMetadata().getWidth(), height = frame.getMetadata().getHeight();
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // At most one code per frame, always under key 0. The library can report several codes
            // found in one frame, each under its own key.
            barcodes.append(0, toBarcode(reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)))));
        } catch (NotFoundException e) {
            // No code in this frame: no items.
        } finally {
            reader.reset();
        }
        return barcodes;
    }

    private static Barcode toBarcode(Result result) {
        Barcode barcode = new Barcode();
        String text = result.getText();
        barcode.rawValue = text;
        barcode.displayValue = text;
        if (result.getBarcodeFormat() == BarcodeFormat.PDF_417 && text.contains("ANSI ")) {
            barcode.valueFormat = Barcode.DRIVER_LICENSE;
            barcode.driverLicense = driverLicense(text);
            return barcode;
        }
        ParsedResult parsed = ResultParser.parseResult(result);
        barcode.displayValue = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                barcode.valueFormat = Barcode.CONTACT_INFO;
                barcode.contactInfo = contactInfo((AddressBookParsedResult) parsed);
                break;
            case EMAIL_ADDRESS:
                EmailAddressParsedResult email = (EmailAddressParsedResult) parsed;
                barcode.valueFormat = Barcode.EMAIL;
                barcode.email = new Barcode.Email(firstOf(email.getTos()), email.getSubject(), email.getBody());
                break;
            case TEL:
                barcode.valueFormat = Barcode.PHONE;
                barcode.phone = new Barcode.Phone(((TelParsedResult) parsed).getNumber());
                break;
            case SMS:
                SMSParsedResult sms = (SMSParsedResult) parsed;
                barcode.valueFormat = Barcode.SMS;
                barcode.sms = new Barcode.Sms(firstOf(sms.getNumbers()), sms.getBody());
                break;
            case WIFI:
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                String encryption = wifi.getNetworkEncryption();
                barcode.valueFormat = Barcode.WIFI;
                // Encryption strings starting with WPA give 2, WEP gives 3, and nopass or an empty
                // string gives 1, matching the library's WPA, WEP and OPEN. Any other string gives
                // 0, which is none of those constants.
                barcode.wifi = new Barcode.WiFi(wifi.getSsid(), wifi.getPassword(),
                        encryption.startsWith("WPA") ? 2 : encryption.equals("WEP") ? 3
                                : encryption.equals("nopass") || encryption.isEmpty() ? 1 : 0);
                break;
            case GEO:
                GeoParsedResult geo = (GeoParsedResult) parsed;
                barcode.valueFormat = Barcode.GEO;
                barcode.geoPoint = new Barcode.GeoPoint(geo.getLatitude(), geo.getLongitude());
                break;
            case CALENDAR:
                barcode.valueFormat = Barcode.CALENDAR_EVENT;
                barcode.calendarEvent = calendarEvent(text);
                break;
            case URI:
                // Only the value format is set, because this stub's Barcode has no url field to
                // carry the title and address that the library's UrlBookmark holds.
                barcode.valueFormat = Barcode.URL;
                break;
            case ISBN:
                barcode.valueFormat = Barcode.ISBN;
                break;
            case PRODUCT:
                barcode.valueFormat = Barcode.PRODUCT;
                break;
            default:
                barcode.valueFormat = Barcode.TEXT;
        }
        return barcode;
    }

    private static Barcode.ContactInfo contactInfo(AddressBookParsedResult card) {
        Barcode.ContactInfo contact = new Barcode.ContactInfo();
        // Unlike the library, which fills the name from the card's own name parts, this splits the
        // first full name on whitespace. "A B C D" gives first A, middle "B C" and last D, while a
        // single word leaves middle and last empty.
        String[] name = Objects.toString(firstOf(card.getNames()), "").trim().split("\\s+");
        contact.name = new Barcode.PersonName(name[0],
                String.join(" ", Arrays.copyOfRange(name, 1, Math.max(1, name.length - 1))),
                name.length > 1 ? name[name.length - 1] : "");
        String[] numbers = orEmpty(card.getPhoneNumbers()), addresses = orEmpty(card.getEmails());
        contact.phones = new Barcode.Phone[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            contact.phones[i] = new Barcode.Phone(numbers[i]);
        }
        contact.emails = new Barcode.Email[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            contact.emails[i] = new Barcode.Email(addresses[i], "", "");
        }
        contact.urls = orEmpty(card.getURLs());
        contact.organization = card.getOrg();
        contact.title = card.getTitle();
        return contact;
    }

    /** The VEVENT's own lines, so that the times keep the form they are written in. */
    private static Barcode.CalendarEvent calendarEvent(String text) {
        Barcode.CalendarEvent event = new Barcode.CalendarEvent();
        event.summary = find(text, property("SUMMARY"));
        event.description = find(text, property("DESCRIPTION"));
        event.location = find(text, property("LOCATION"));
        event.organizer = find(text, property("ORGANIZER"));
        event.status = find(text, property("STATUS"));
        event.start = new Barcode.CalendarDateTime(find(text, property("DTSTART")));
        event.end = new Barcode.CalendarDateTime(find(text, property("DTEND")));
        return event;
    }

    /** AAMVA data elements: a three-letter id, then the value up to the line's end. */
    private static Barcode.DriverLicense driverLicense(String text) {
        Barcode.DriverLicense license = new Barcode.DriverLicense();
        license.documentType = find(text, "(DL|ID)[A-Z]{3}");
        license.licenseNumber = find(text, element("DAQ"));
        license.lastName = find(text, element("DCS"));
        license.firstName = find(text, element("DAC"));
        license.middleName = find(text, element("DAD"));
        license.addressStreet = find(text, element("DAG"));
        license.addressCity = find(text, element("DAI"));
        license.addressState = find(text, element("DAJ"));
        license.addressZip = find(text, element("DAK"));
        license.gender = find(text, element("DBC"));
        license.birthDate = find(text, element("DBB"));
        license.issueDate = find(text, element("DBD"));
        license.expiryDate = find(text, element("DBA"));
        license.issuingCountry = find(text, element("DCG"));
        return license;
    }

    private static String property(String name) {
        return "(?m)^" + name + "(?:;[^:\\r\\n]*)?:([^\\r\\n]*)";
    }

    private static String element(String id) {
        return "(?:\\n|DL|ID)" + id + "([^\\r\\n]*)";
    }

    /** The first group of the first match, or "" when the text has none. */
    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    private static String firstOf(String[] values) {
        return values == null || values.length == 0 ? null : values[0];
    }

    private static String[] orEmpty(String[] values) {
        return values == null ? new String[0] : values;
    }
}
