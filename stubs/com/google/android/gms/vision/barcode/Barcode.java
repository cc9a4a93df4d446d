// Stand-in for Google Play services vision's Barcode: the value of a decoded code and its typed fields by format.
// It travels in an Intent field by field, the typed fields serialized.
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Barcode implements Parcelable {

    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int ISBN = 3;
    public static final int PHONE = 4;
    public static final int PRODUCT = 5;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;
    public static final int WIFI = 9;
    public static final int GEO = 10;
    public static final int CALENDAR_EVENT = 11;
    public static final int DRIVER_LICENSE = 12;

    /**
     * Unlike the library's Barcode, there is no format, cornerPoints or url field, so the
     * symbology, the corner positions and a URL's own title and address are not kept apart from
     * rawValue.
     */
    public int valueFormat;
    public String rawValue, displayValue;
    public ContactInfo contactInfo;
    public Email email;
    public Phone phone;
    public Sms sms;
    public WiFi wifi;
    public GeoPoint geoPoint;
    public CalendarEvent calendarEvent;
    public DriverLicense driverLicense;

    public static class ContactInfo implements Serializable {
        public PersonName name;
        public Phone[] phones;
        public Email[] emails;
        public String[] urls;
        public String organization, title;
    }

    public static class PersonName implements Serializable {
        public String first, middle, last;

        public PersonName(String first, String middle, String last) {
            this.first = first;
            this.middle = middle;
            this.last = last;
        }
    }

    public static class Phone implements Serializable {
        public String number;

        public Phone(String number) {
            this.number = number;
        }
    }

    public static class Email implements Serializable {
        public String address, subject, body;

        public Email(String address, String subject, String body) {
            this.address = address;
            this.subject = subject;
            this.body = body;
        }
    }

    public static class Sms implements Serializable {
        public String phoneNumber, message;

        public Sms(String phoneNumber, String message) {
            this.phoneNumber = phoneNumber;
            this.message = message;
        }
    }

    public static class WiFi implements Serializable {
        public String ssid, password;
        /**
         * The library names these values WiFi.OPEN 1, WPA 2 and WEP 3. This stub declares no such
         * constants, and its Phone and Email have no type field either, unlike the library's.
         */
        public int encryptionType;

        public WiFi(String ssid, String password, int encryptionType) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }
    }

    public static class GeoPoint implements Serializable {
        public double lat, lng;

        public GeoPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static class CalendarEvent implements Serializable {
        public String summary, description, location, organizer, status;
        public CalendarDateTime start, end;
    }

    public static class CalendarDateTime implements Serializable {
        public String rawValue;
        public boolean isUtc;

        public CalendarDateTime(String rawValue) {
            this.rawValue = rawValue;
            // The library's CalendarDateTime also splits the time into year, month, day, hours,
            // minutes and seconds. This stub keeps only the raw text and sets isUtc when that text
            // ends in Z.
            this.isUtc = rawValue != null && rawValue.endsWith("Z");
        }
    }

    public static class DriverLicense implements Serializable {
        public String documentType, firstName, middleName, lastName, gender, addressStreet, addressCity,
                addressState, addressZip, licenseNumber, issueDate, expiryDate, birthDate, issuingCountry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(valueFormat);
        dest.writeString(rawValue);
        dest.writeString(displayValue);
        // The typed fields go through Java serialization here, whereas the library's nested types
        // are parcelable themselves. A null field is written as null and comes back as null.
        for (Serializable field : new Serializable[]{contactInfo, email, phone, sms, wifi, geoPoint, calendarEvent,
                driverLicense}) {
            dest.writeSerializable(field);
        }
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            Barcode barcode = new Barcode();
            barcode.valueFormat = in.readInt();
            barcode.rawValue = in.readString();
            barcode.displayValue = in.readString();
            barcode.contactInfo = (ContactInfo) in.readSerializable();
            barcode.email = (Email) in.readSerializable();
            barcode.phone = (Phone) in.readSerializable();
            barcode.sms = (Sms) in.readSerializable();
            barcode.wifi = (WiFi) in.readSerializable();
            barcode.geoPoint = (GeoPoint) in.readSerializable();
            barcode.calendarEvent = (CalendarEvent) in.readSerializable();
            barcode.driverLicense = (DriverLicense) in.readSerializable();
            return barcode;
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
