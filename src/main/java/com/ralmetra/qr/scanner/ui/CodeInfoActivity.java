/*
 * Shows the details of one scanned barcode and offers one action for it. onCreate finds the views,
 * starts loading an interstitial ad, reads the Barcode passed under the "barcode_info" extra and
 * picks a show method from its value format. Each show method builds labelled HTML from the
 * decoded fields and puts it in the value view. Most show methods then call one setup method,
 * which restyles the single floating button and binds its click to an intent for another app. The
 * button disables itself when it fires, and onResume enables it again.
 */
package com.ralmetra.qr.scanner.ui;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetra.qr.scanner.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.vision.barcode.Barcode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Laid out by activity_code_info and expects to be started with a Barcode parcelable under the
 * "barcode_info" key.
 */
public class CodeInfoActivity extends AppCompatActivity {

    /**
     * The one action button that every setup method shares. Each call replaces its icon, click
     * listener and, in most cases, its tint, so the last setup made is the one the user sees.
     */
    private FloatingActionButton actionButton;
    private TextView labelView, codeValueView;
    /**
     * Copied from barcodeInfo.valueFormat. It keeps its default of zero when the intent carries no
     * barcode.
     */
    private int barcodeType;
    private Barcode barcodeInfo;
    private AdRequest adRequest;

    /**
     * Reads the date string with the in pattern and writes it back out with the out pattern. On a
     * ParseException the stack trace is printed and an empty string is returned, so the caller
     * shows a blank field instead of failing.
     */
    private String formatDate(SimpleDateFormat in, SimpleDateFormat out, String date) {
        String formattedDate = "";
        try {
            Date oldDate = in.parse(date);
            formattedDate = out.format(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Shows the ad only once it has finished loading. An ad that has not loaded is left alone.
     */
    private void showInterstitial(final InterstitialAd interstitialAd) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Used for phone codes. The number is checked when the button is tapped, not here: a null or
     * empty number shows the no_date toast instead of starting anything. Otherwise the button is
     * disabled first, so extra taps while the dialer opens cannot start a second activity.
     * onResume enables it again.
     */
    private void setupCallButton(final String num) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_call));
        ColorStateList csl = AppCompatResources.getColorStateList(this, R.color.fabColorCall);
        actionButton.setBackgroundTintList(csl);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (num == null || num.equals("")) {
                    Toast.makeText(CodeInfoActivity.this, getResources().getString(R.string.no_date), Toast.LENGTH_SHORT).show();
                } else {
                    actionButton.setEnabled(false);
                    // The number is appended to the tel: scheme exactly as it was scanned.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+num));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Unlike the call button, this one launches without an empty check. ACTION_SENDTO with an
     * smsto: URI sends the intent to messaging apps. The number is also placed in the "address"
     * extra and the text in "sms_body", which messaging apps read to prefill the message.
     */
    private void setupSmsButton(final String number, final String message) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_message));
        ColorStateList csl = AppCompatResources.getColorStateList(this, R.color.fabColorMessage);
        actionButton.setBackgroundTintList(csl);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionButton.setEnabled(false);
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+number));
                intent.putExtra("address", number);
                intent.putExtra("sms_body",message);
                startActivity(intent);
            }
        });
    }

    /**
     * The address goes into the mailto: data and the subject and body into the standard extras.
     * Wrapping the intent in a chooser titled "Send mail..." lets the user pick among the apps
     * that handle it, rather than a default being used without asking.
     */
    private void setupEmailButton(final String email, final String subject, final String body) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_email));
        ColorStateList csl = AppCompatResources.getColorStateList(this, R.color.fabColorEmail);
        actionButton.setBackgroundTintList(csl);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionButton.setEnabled(false);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"+email));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Send mail..."));
            }
        });
    }

    /**
     * Opens the system contact editor with the fields filled in. Name, phone, email, company and
     * job title each have their own Insert extra. The web address travels in the DATA list as a
     * Website row. ACTION_INSERT only fills in the editor, so nothing is saved until the user
     * confirms there.
     */
    private void setupContactButton(final String newName,final String newPhone,final String newEmail,
                                    final String newCompany,final String newJob,final String newWeb) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_person_add));

        ColorStateList csl = AppCompatResources.getColorStateList(this, R.color.fabColorAddPerson);
        actionButton.setBackgroundTintList(csl);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionButton.setEnabled(false);

                ArrayList< ContentValues > data = new ArrayList< ContentValues >();

                // The web address has no insert extra of its own, so it goes in as a data row
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Website.URL, newWeb);
                data.add(row);

                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, newName);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, newPhone);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, newEmail);
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, newCompany);
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, newJob);
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
                startActivity(intent);
            }
        });
    }

    /**
     * Shared by text, URL, ISBN and product codes. A non-empty value goes to ACTION_WEB_SEARCH
     * under SearchManager.QUERY. A null or empty one only shows the no_date toast.
     */
    private void setupSearchButton(final String text) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search));
        ColorStateList csl = AppCompatResources.getColorStateList(this, R.color.fabColorSearch);
        actionButton.setBackgroundTintList(csl);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (text == null || text.equals("")) {
                    Toast.makeText(CodeInfoActivity.this, getResources().getString(R.string.no_date), Toast.LENGTH_SHORT).show();
                } else {
                    actionButton.setEnabled(false);
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, text);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Takes the coordinates as the strings that showGeoInfo displays. Both must be non-empty
     * before the button launches anything.
     */
    private void setupLocationButton(final String lat, final String lng) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_streetview));
        ColorStateList csl = AppCompatResources.getColorStateList(this, R.color.fabColorLocation);
        actionButton.setBackgroundTintList(csl);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lat == null || lat.equals("") || lng == null || lng.equals("")) {
                    Toast.makeText(CodeInfoActivity.this, getResources().getString(R.string.no_date), Toast.LENGTH_SHORT).show();
                }else {
                    actionButton.setEnabled(false);
                    // For lat 12.5 and lng 77.25 this gives geo:12.5,77.25. The intent is then
                    // pinned to the Maps package, so only that app can receive it.
                    Uri locateUri = Uri.parse("geo:"+lat+","+lng);
                    Intent locIntent = new Intent(Intent.ACTION_VIEW, locateUri);
                    locIntent.setPackage("com.google.android.apps.maps");

                    // Falls back to the browser when the Maps app is not installed
                    if (locIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(locIntent);
                    } else {
                        // The web fallback puts the same pair in twice: once as the place and once
                        // after the @ sign, followed by the ,17z suffix.
                        Uri uri = Uri.parse("http://www.google.com/maps/place/" +
                                lat + "," + lng + "/@" + lat + "," + lng + ",17z");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                }
            }
        });
    }

    /**
     * Swaps only the icon. The button keeps the tint it already has, unlike the other setups,
     * which each set their own colour.
     */
    private void setupShareButton(final String text) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_share));

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (text == null || text.equals("")) {
                    Toast.makeText(CodeInfoActivity.this, getResources().getString(R.string.no_date), Toast.LENGTH_SHORT).show();
                } else{
                    actionButton.setEnabled(false);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.setType("text/plain");
                    // ACTION_SEND with the text/plain type lets the user pick any app that accepts
                    // shared text.
                    startActivity(sendIntent);
                }
            }
        });
    }

    /**
     * adRequest must be built before loadInterstitialAd runs, because that method passes it to
     * loadAd. The three views must be found before showContent runs, because every show and setup
     * method writes to them.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        adRequest = new AdRequest.Builder().build();
        loadInterstitialAd();

        labelView = findViewById(R.id.label_text);
        codeValueView = findViewById(R.id.code_value);
        actionButton = findViewById(R.id.search_value);
    }

    /**
     * The extra key must match the one QRScannerActivity uses when it starts this activity. If the
     * extra is missing, barcodeInfo stays null and barcodeType keeps its default of zero.
     */
    private void readBarcodeInfo() {
        barcodeInfo = getIntent().getParcelableExtra("barcode_info");
        if(barcodeInfo!=null) {
            barcodeType = barcodeInfo.valueFormat;
        }
    }

    /**
     * Chooses the heading and the show method from the value format. ISBN, product, text and URL
     * codes all share showTextInfo. A format that no case names leaves the label, the value view
     * and the button untouched.
     */
    private void showContent() {
        switch (barcodeType) {
            case Barcode.CONTACT_INFO:
                labelView.setText("CONTACT INFO");
                showContactInfo();
                break;
            case Barcode.EMAIL:
                labelView.setText("EMAIL INFO");
                showEmailInfo();
                break;
            case Barcode.ISBN:
                labelView.setText("ISBN CODE");
                showTextInfo();
                break;
            case Barcode.PHONE:
                labelView.setText("PHONE INFO");
                showPhoneInfo();
                break;
            case Barcode.PRODUCT:
                labelView.setText("PRODUCT CODE");
                showTextInfo();
                break;
            case Barcode.SMS:
                labelView.setText("SMS INFO");
                showSmsInfo();
                break;
            case Barcode.TEXT:
                labelView.setText("TEXT INFO");
                showTextInfo();
                break;
            case Barcode.URL:
                labelView.setText("URL INFO");
                showTextInfo();
                break;
            case Barcode.WIFI:
                labelView.setText("WIFI INFO");
                showWifiInfo();
                break;
            case Barcode.GEO:
                labelView.setText("GEO CODE OR INFO");
                showGeoInfo();
                break;
            case Barcode.CALENDAR_EVENT:
                labelView.setText("CALENDAR EVENT");
                showCalendarInfo();
                break;
            case Barcode.DRIVER_LICENSE:
                labelView.setText("DRIVER LICENSE/ID");
                showDriverLicenseInfo();
                break;
        }
    }

    private void showContactInfo() {
        String name,num,email,comp,job,web;

        Barcode.ContactInfo contact = barcodeInfo.contactInfo;
        // The name parts are joined with single spaces. Only the first phone, email and URL are
        // shown and passed on, and one the card lacks is left empty.
        name = contact.name.first+" "+contact.name.middle+" "+contact.name.last;
        num = contact.phones.length > 0 ? contact.phones[0].number : "";
        email = contact.emails.length > 0 ? contact.emails[0].address : "";
        web = contact.urls.length > 0 ? contact.urls[0] : "";
        comp = contact.organization;
        job = contact.title;

        // Each field appears under a bold label on its own line. The same unchanged values go on
        // to the contact button.
        String info = "<b>Name :</b> "+name+
                "<br><b>Number :</b> "+num+
                "<br><b>Email :</b> "+email+
                "<br><b>Organization :</b> "+comp+
                "<br><b>Title :</b> "+job+
                "<br><b>Web :</b> "+web;
        // The flags overload of fromHtml exists only from Android N onward, so older releases use
        // the one-argument form. Every show method below repeats this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            codeValueView.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
        } else {
            codeValueView.setText(Html.fromHtml(info));
        }

        setupContactButton(name,num,email,comp,job,web);
    }

    private void showEmailInfo() {
        String to,sub,body;

        Barcode.Email email = barcodeInfo.email;
        to = email.address;
        sub = email.subject;
        body = email.body;

        // The address, subject and body shown here are passed unchanged to the email button.
        String info = "<b>To :</b> "+to+
                "<br><b>Subject :</b> "+sub+
                "<br><b>Body :</b> "+body;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            codeValueView.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
        } else {
            codeValueView.setText(Html.fromHtml(info));
        }

        setupEmailButton(to,sub,body);
    }

    private void showPhoneInfo() {
        String phone;

        // The number is shown as scanned and handed to the call button. That button's empty check
        // covers codes that carry no number.
        phone = barcodeInfo.phone.number;

        String info = "<b>Ph. No. :</b> "+phone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            codeValueView.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
        } else {
            codeValueView.setText(Html.fromHtml(info));
        }

        setupCallButton(phone);
    }

    private void showSmsInfo() {
        String num,msg;
        Barcode.Sms sms = barcodeInfo.sms;
        num = sms.phoneNumber;
        msg = sms.message;

        // The number and message shown here become the recipient and prefilled text for the SMS
        // button.
        String info = "<b>Number :</b> "+num+
                "<br><b>Message :</b> "+msg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            codeValueView.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
        } else {
            codeValueView.setText(Html.fromHtml(info));
        }

        setupSmsButton(num,msg);
    }

    private void showTextInfo() {
        // The display value is set as plain text, not HTML, and the same string becomes the search
        // query.
        String text = barcodeInfo.displayValue;
        codeValueView.setText(text);

        setupSearchButton(text);
    }

    private void showWifiInfo() {
        String ssid,pwd,enc;

        Barcode.WiFi wifi = barcodeInfo.wifi;
        ssid = wifi.ssid;
        pwd = wifi.password;
        // Maps the numeric type to a label: 1 gives "open", 2 gives "Wpa", 3 gives "Wep", and any
        // other value gives an empty label.
        switch (wifi.encryptionType) {
            case 1:
                enc = "open";
                break;
            case 2:
                enc = "Wpa";
                break;
            case 3:
                enc = "Wep";
                break;
            default:
                enc = "";
        }

        String info = "<b>SSID :</b> "+ssid+"<br><b>PWD :</b> "+pwd+"<br><b>ENC :</b> "+enc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            codeValueView.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
        } else {
            codeValueView.setText(Html.fromHtml(info));
        }

        // The shared text is the info as shown, without its HTML tags.
        setupShareButton(codeValueView.getText().toString());
    }

    private void showGeoInfo() {
        String lng,lat;

        Barcode.GeoPoint geo = barcodeInfo.geoPoint;
        // String.valueOf writes the double in decimal form, so a latitude of 12.5 becomes "12.5".
        // The location button therefore receives the same text that is shown.
        lat = String.valueOf(geo.lat);
        lng = String.valueOf(geo.lng);

        String info = "<b>Lat:</b> "+lat+
                "<br><b>Lng:</b> "+lng;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            codeValueView.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
        } else {
            codeValueView.setText(Html.fromHtml(info));
        }

        setupLocationButton(lat,lng);
    }

    /**
     * Reformats the start and end times into a readable form that begins with the weekday, and
     * shows the other event fields as decoded. As in showWifiInfo, the share button sends the
     * rendered text.
     */
    private void showCalendarInfo() {
        String sum,desc,loc,org,status,start,end;
        String inPattern,outPattern;

        Barcode.CalendarEvent cal = barcodeInfo.calendarEvent;
        sum = cal.summary;
        desc = cal.description;
        loc = cal.location;
        org = cal.organizer;
        status = cal.status;
        // UTC times carry a trailing 'Z' and are parsed in the UTC zone
        if(cal.start.isUtc) {
            inPattern = "yyyyMMdd'T'HHmmss'Z'";
            // Only the start's isUtc flag is checked, and the chosen pattern parses both start and
            // end. formatOut keeps the device's default zone, so a UTC start of 09:00:00 is
            // displayed shifted by the local offset.
            outPattern = "EEEE, MMM dd yyyy, hh : mm a";
            SimpleDateFormat formatIn = new SimpleDateFormat(inPattern, Locale.getDefault());
            SimpleDateFormat formatOut = new SimpleDateFormat(outPattern, Locale.getDefault());
            formatIn.setTimeZone(TimeZone.getTimeZone("UTC"));
            start = formatDate(formatIn,formatOut,cal.start.rawValue);
            end = formatDate(formatIn,formatOut,cal.end.rawValue);
        } else {
            // Without the Z, both formatters use the default zone, so the clock time passes
            // through unchanged and only its layout changes. A raw value that matches neither
            // pattern ends up as an empty string through formatDate.
            inPattern = "yyyyMMdd'T'HHmmss";
            outPattern = "EEEE, MMM dd yyyy, hh : mm a";
            SimpleDateFormat formatIn = new SimpleDateFormat(inPattern, Locale.getDefault());
            SimpleDateFormat formatOut = new SimpleDateFormat(outPattern, Locale.getDefault());
            start = formatDate(formatIn,formatOut,cal.start.rawValue);
            end = formatDate(formatIn,formatOut,cal.end.rawValue);
        }

        String info = "<b>Summary :</b> "+sum+
                "<br><b>Description :</b> "+desc+
                "<br><b>Organizer :</b> "+org+
                "<br><b>Location :</b> "+loc+
                "<br><b>Start-at :</b> "+start +
                "<br><b>End-at :</b> "+end +
                "<br><b>Status :</b> "+status;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            codeValueView.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
        } else {
            codeValueView.setText(Html.fromHtml(info));
        }

        setupShareButton(codeValueView.getText().toString());
    }

    /**
     * Shows the licence fields only. This method leaves the action button exactly as it was.
     */
    private void showDriverLicenseInfo() {
        String lic,name,addr,gen,birth,issue,expiry,country,docType;

        Barcode.DriverLicense dl = barcodeInfo.driverLicense;
        lic = dl.licenseNumber;
        // The name parts are joined with single spaces.
        name = dl.firstName+" "+dl.middleName+" "+dl.lastName;
        // The address parts are joined with bare commas, so the parts a, b, c and d display as
        // "a,b,c,d".
        addr = dl.addressStreet+","+dl.addressCity+","+dl.addressState+","+dl.addressZip;
        gen = dl.gender;
        birth = dl.birthDate;
        issue = dl.issueDate;
        expiry = dl.expiryDate;
        country = dl.issuingCountry;
        docType = dl.documentType;

        String info = "<b>DL. No. :</b> "+lic+
                "<br><b>Name :</b> "+name+
                "<br><b>Address :</b> "+addr+
                "<br><b>Gender :</b> "+gen+
                "<br><b>D.O.B :</b> "+birth+
                "<br><b>Issue Date :</b> "+issue +
                "<br><b>Expiry Date :</b> "+expiry +
                "<br><b>Issuing Country :</b> "+country +
                "<br><b>Doc. Type :</b> "+docType;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            codeValueView.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_COMPACT));
        } else {
            codeValueView.setText(Html.fromHtml(info));
        }
    }

    /**
     * Builds a new interstitial for the ad unit id from resources and starts loading it with
     * adRequest, which must already be set. Its listener shows the ad as soon as loading
     * completes, so the ad appears over this screen without any user action. It is called once,
     * from initViews.
     */
    private void loadInterstitialAd() {
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showInterstitial(interstitial);
            }
        });
    }

    /**
     * Also reached from the toolbar's up arrow, through onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_info);

        initViews();
        readBarcodeInfo();
        showContent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow that initViews enables is handled as a back press.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Enables the action button again, since each click disables it before leaving. Returning
        // from the launched app therefore leaves the button usable.
        super.onResume();
        actionButton.setEnabled(true);
    }

}
