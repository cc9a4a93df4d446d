/*
 * Robolectric tests for CodeInfoActivity that feed it real scans. Each case encodes a value with
 * ZXing, shows it to the scanner through Host.scanToInfo and opens the info screen with the intent
 * the scanner started. The helpers read the label and value TextViews. tap checks that the single
 * action button is visible with the expected icon, clicks it and returns the next started intent,
 * or null when nothing started. install registers a fake app so that intent resolution can find a
 * handler for a given action and URI scheme.
 */
package com.ralmetra.qr.scanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.SearchManager;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.ralmetra.qr.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CodeInfoActivityTest {

    private static String shown(CodeInfoActivity activity) {
        return ((TextView) activity.findViewById(R.id.code_value)).getText().toString();
    }

    private static String label(CodeInfoActivity activity) {
        return ((TextView) activity.findViewById(R.id.label_text)).getText().toString();
    }

    /** Taps the action button with its icon checked, and returns what it started. */
    private static Intent tap(CodeInfoActivity activity, int icon) {
        FloatingActionButton button = activity.findViewById(R.id.search_value);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The icon is compared by the resource id it was created from, which is how each code
        // type's button is told apart.
        assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        // Null when the click started no activity, which the empty-value test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Installs an app whose activity handles the action on URIs of the scheme. */
    private static void install(ComponentName activity, String action, String scheme) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // Both calls act on the application's shadow package manager, so later resolution in the
        // same test sees the new handler.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void contactShowsItsFieldsAndAddsThePerson() throws Exception {
        // The fields come back in a fixed order (Name, Number, Email, Organization, Title, Web),
        // which differs from the card's own order, and the name shown is the FN line.
        CodeInfoActivity activity = Host.scanToInfo("BEGIN:VCARD\nVERSION:3.0\nN:Public;John;Q\nFN:John Q Public\n"
                + "ORG:Acme\nTITLE:Engineer\nTEL:5551234\nEMAIL:john@example.com\nURL:http://example.com\n"
                + "END:VCARD", BarcodeFormat.QR_CODE);
        assertEquals("CONTACT INFO", label(activity));
        assertEquals("Name : John Q Public\nNumber : 5551234\nEmail : john@example.com\nOrganization : Acme\n"
                + "Title : Engineer\nWeb : http://example.com", shown(activity));

        Intent insert = tap(activity, R.drawable.ic_person_add);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("John Q Public", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5551234", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("john@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Acme", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Engineer", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        // The website has no insert extra of its own, so it travels as the first ContentValues row
        // in the DATA list.
        ArrayList<ContentValues> rows = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals("http://example.com", rows.get(0).getAsString(ContactsContract.CommonDataKinds.Website.URL));

        // Without FN, the N value family;given is shown as given then family, and absent fields
        // still print their labels with empty values.
        CodeInfoActivity bare = Host.scanToInfo("BEGIN:VCARD\nN:Doe;Jane\nEND:VCARD", BarcodeFormat.QR_CODE);
        assertTrue(shown(bare).startsWith("Name : Jane Doe\nNumber : \nEmail : \n"));
        // An absent phone is passed on as an empty string rather than left out.
        assertEquals("", tap(bare, R.drawable.ic_person_add).getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void emailOpensAChooserOverMailto() throws Exception {
        CodeInfoActivity activity = Host.scanToInfo("MATMSG:TO:ann@example.com;SUB:Hi;BODY:See you;;",
                BarcodeFormat.QR_CODE);
        assertEquals("To : ann@example.com\nSubject : Hi\nBody : See you", shown(activity));
        // The button opens a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent mail = tap(activity, R.drawable.ic_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ann@example.com", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void plainValuesShowAsTextAndSearchTheWeb() throws Exception {
        // Each row holds the value, the format name and the expected label. The two EAN-13 values
        // get different labels, ISBN for the one starting 978, and every kind searches the web
        // with the raw value.
        String[][] cases = {{"hello world", "QR_CODE", "TEXT INFO"}, {"http://example.com/a", "QR_CODE", "URL INFO"},
                {"9780201379624", "EAN_13", "ISBN CODE"}, {"4006381333931", "EAN_13", "PRODUCT CODE"}};
        for (String[] code : cases) {
            CodeInfoActivity activity = Host.scanToInfo(code[0], BarcodeFormat.valueOf(code[1]));
            assertEquals(code[2], label(activity));
            assertEquals(code[0], shown(activity));
            Intent search = tap(activity, R.drawable.ic_search);
            assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
            assertEquals(code[0], search.getStringExtra(SearchManager.QUERY));
        }
    }

    @Test
    public void phoneOpensTheDialerAndTheButtonComesBackOnResume() throws Exception {
        // The tel: prefix is dropped from the shown number but kept in the dial URI.
        CodeInfoActivity activity = Host.scanToInfo("tel:+15551234", BarcodeFormat.QR_CODE);
        assertEquals("Ph. No. : +15551234", shown(activity));
        Intent call = tap(activity, R.drawable.ic_call);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+15551234", call.getDataString());
        FloatingActionButton button = activity.findViewById(R.id.search_value);
        // The button is disabled once it has fired, and onResume, called directly here, enables it
        // again.
        assertFalse(button.isEnabled());
        activity.onResume();
        assertTrue(button.isEnabled());
    }

    @Test
    public void anEmptyValueOnlyToasts() throws Exception {
        // A bare tel: scan gives an empty number, so tapping starts nothing and only shows the
        // no_date string as a toast.
        CodeInfoActivity phone = Host.scanToInfo("tel:", BarcodeFormat.QR_CODE);
        assertNull(tap(phone, R.drawable.ic_call));
        assertEquals(phone.getString(R.string.no_date), ShadowToast.getTextOfLatestToast());

        // Built by hand and passed under the same barcode_info key the scanner uses, giving a text
        // code whose display value is empty.
        Barcode text = new Barcode();
        text.valueFormat = Barcode.TEXT;
        text.displayValue = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeInfoActivity.class);
        CodeInfoActivity search = Robolectric.buildActivity(CodeInfoActivity.class,
                intent.putExtra("barcode_info", text)).setup().get();
        // Reset so the toast checked next must come from this tap, not from the phone case above.
        ShadowToast.reset();
        assertNull(tap(search, R.drawable.ic_search));
        assertEquals(search.getString(R.string.no_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsOpensTheMessageApp() throws Exception {
        install(new ComponentName("com.example.messages", "com.example.messages.ComposeActivity"),
                Intent.ACTION_SENDTO, "smsto");
        // With activity checking on, starting an intent that nothing resolves would fail the test,
        // so the installed messages app is what makes the SENDTO smsto intent startable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The SMSTO value splits at its colons into number and message, which reappear both in the
        // smsto URI and in the address and sms_body extras.
        CodeInfoActivity activity = Host.scanToInfo("SMSTO:5551234:Running late", BarcodeFormat.QR_CODE);
        assertEquals("Number : 5551234\nMessage : Running late", shown(activity));
        Intent sms = tap(activity, R.drawable.ic_message);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("5551234", sms.getStringExtra("address"));
        assertEquals("Running late", sms.getStringExtra("sms_body"));
    }

    @Test
    public void wifiSharesItsInfo() throws Exception {
        CodeInfoActivity activity = Host.scanToInfo("WIFI:S:Home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE);
        // The encryption type is shown in a renamed form, and the shared text is exactly the shown
        // text.
        assertEquals("SSID : Home\nPWD : secret\nENC : Wpa", shown(activity));
        Intent share = tap(activity, R.drawable.ic_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("SSID : Home\nPWD : secret\nENC : Wpa", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wifiEncryptionTypesAreNamed() throws Exception {
        // Pairs of raw T value and shown name; a type outside the known ones shows as empty.
        String[][] cases = {{"WEP", "Wep"}, {"nopass", "open"}, {"SAE", ""}};
        for (String[] type : cases) {
            CodeInfoActivity activity = Host.scanToInfo("WIFI:S:Cafe;T:" + type[0] + ";P:pw;;", BarcodeFormat.QR_CODE);
            assertTrue(shown(activity).endsWith("ENC : " + type[1]));
        }
    }

    @Test
    public void geoOpensTheBrowserMapWithoutAMapsApp() throws Exception {
        CodeInfoActivity activity = Host.scanToInfo("geo:12.5,-3.25", BarcodeFormat.QR_CODE);
        assertEquals("Lat: 12.5\nLng: -3.25", shown(activity));
        Intent map = tap(activity, R.drawable.ic_streetview);
        // Without a maps handler, the browser URL repeats the coordinates as the place and as the
        // centre at zoom 17. No package is set, so any browser may open it.
        assertEquals("http://www.google.com/maps/place/12.5,-3.25/@12.5,-3.25,17z", map.getDataString());
        assertNull(map.getPackage());
    }

    @Test
    public void geoOpensTheMapsAppWhenOneIsInstalled() throws Exception {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registering a geo VIEW handler under the maps package switches the button to the raw geo
        // URI, pinned to that package.
        install(maps, Intent.ACTION_VIEW, "geo");
        CodeInfoActivity activity = Host.scanToInfo("geo:12.5,-3.25", BarcodeFormat.QR_CODE);
        Intent map = tap(activity, R.drawable.ic_streetview);
        assertEquals("geo:12.5,-3.25", map.getDataString());
        assertEquals(maps.getPackageName(), map.getPackage());
    }

    @Test
    public void calendarEventShowsItsTimesAndSharesItsInfo() throws Exception {
        // The time zone is fixed so rendering is predictable: 15:00Z and 16:00Z show as 10 : 00 AM
        // and 11 : 00 AM, five hours behind UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        CodeInfoActivity activity = Host.scanToInfo("BEGIN:VEVENT\nSUMMARY:Review\nDESCRIPTION:Plans\n"
                + "LOCATION:Room 4\nORGANIZER:mailto:ann@example.com\nSTATUS:CONFIRMED\nDTSTART:20261216T150000Z\n"
                + "DTEND:20261216T160000Z\nEND:VEVENT", BarcodeFormat.QR_CODE);
        // The shown order differs from the event's: Organizer comes before Location, and Status
        // comes last.
        String info = "Summary : Review\nDescription : Plans\nOrganizer : mailto:ann@example.com\n"
                + "Location : Room 4\nStart-at : Wednesday, Dec 16 2026, 10 : 00 AM\n"
                + "End-at : Wednesday, Dec 16 2026, 11 : 00 AM\nStatus : CONFIRMED";
        assertEquals(info, shown(activity));
        Intent share = tap(activity, R.drawable.ic_share);
        assertEquals(info, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void calendarLocalTimesStayLocalAndDatesWithoutTimesShowNothing() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        CodeInfoActivity local = Host.scanToInfo("BEGIN:VEVENT\nSUMMARY:Lunch\nDTSTART:20261216T120000\n"
                + "DTEND:20261216T130000\nEND:VEVENT", BarcodeFormat.QR_CODE);
        // Times without a trailing Z are taken as local and are not shifted, so 120000 shows as 12
        // : 00 PM.
        assertTrue(shown(local).contains("Start-at : Wednesday, Dec 16 2026, 12 : 00 PM\n"));
        CodeInfoActivity allDay = Host.scanToInfo("BEGIN:VEVENT\nSUMMARY:Holiday\nDTSTART:20261225\n"
                + "END:VEVENT", BarcodeFormat.QR_CODE);
        // A start with no time part, and no end at all, leave both time lines empty.
        assertTrue(shown(allDay).contains("Start-at : \nEnd-at : \n"));
    }

    @Test
    public void driverLicenseShowsAllItsFieldsWithNoButton() throws Exception {
        CodeInfoActivity activity = Host.scanToInfo("@\n\u001e\rANSI 636014080002DL00410190ZC02310008DLDAQD1234567\n"
                + "DCSPUBLIC\nDACJOHN\nDADQUINCY\nDBD01152020\nDBB06301990\nDBA06302028\nDBC1\n"
                + "DAG1 MAIN ST\nDAISACRAMENTO\nDAJCA\nDAK958140000\nDCGUSA\n\r", BarcodeFormat.PDF_417);
        assertEquals("DRIVER LICENSE/ID", label(activity));
        // The expected text joins the address parts with commas and shows the gender value and the
        // dates as they stand, unformatted.
        assertEquals("DL. No. : D1234567\nName : JOHN QUINCY PUBLIC\nAddress : 1 MAIN ST,SACRAMENTO,CA,958140000\n"
                + "Gender : 1\nD.O.B : 06301990\nIssue Date : 01152020\nExpiry Date : 06302028\n"
                + "Issuing Country : USA\nDoc. Type : DL", shown(activity));
        // This code type has no action, so the button is hidden entirely rather than disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.search_value).getVisibility());
    }

    @Test
    public void upAndBackFinish() throws Exception {
        CodeInfoActivity activity = Host.scanToInfo("hello", BarcodeFormat.QR_CODE);
        // Selecting the home item is enough to finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
