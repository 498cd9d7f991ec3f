/*
 * Gathers static helpers that an Android app's screens call directly: score-band coloring for
 * progress bars, labels, donuts and charts; image size, type and compression checks; dialogs and
 * toasts; date string conversions; activity navigation and toolbar setup; and analytics, maps,
 * dialer and email intents. Nearly every method works only on the views, contexts or strings
 * passed to it. Shared state is limited to a few static fields: the last compressed image, the
 * location tracker of the last directions request, and the last password toggle. Several dialog
 * helpers send their OK button through private methods that start an activity, finish the current
 * one and dismiss the dialog, so those need the passed context to be an Activity.
 */
package com.evrara.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.HtmlCompat;
import android.support.v7.app.AppCompatActivity;

import com.evrara.R;
import com.evrara.model.PlaceDetail;
import com.github.lzyzsd.circleprogress.DonutNewProgress;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.lzyzsd.circleprogress.DonutStatusProgress;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.moe.pushlibrary.MoEHelper;
import com.squareup.picasso.Picasso;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and are called through the class name.
 */
public class AppUtils {

    private static String defaultText = "";
    /**
     * Public, mutable list that starts as null, so readers must check for null before using it.
     */
    public static ArrayList<PlaceDetail> criteriaList = null;
    /**
     * Public and mutable, starting at 800. Because it is static, a change by any caller is seen by
     * all others.
     */
    public static float maxImageSizeKb = 800;
    /**
     * Set to 0 when a click toggle reveals a password and to 1 when it masks it again. It is
     * shared by every field wired through setPasswordToggleOnClick.
     */
    private static int passwordVisible =1;
    /**
     * Kept between calls to openDirectionsFromCurrent so that the previous tracker can be stopped
     * before a new one is made.
     */
    private static LocationService gpsTracker;

    /* Set Highlighted Progress Bar Color */
    public static void setProgressBarColor(int score, ProgressBar progressBar, Context context) {
        // The bands are 0–39 red, 40–59 green, 60–79 golden, and 80 and up blue. For example, 65
        // fails the first two tests and gets progressbar_golden. A negative score matches no
        // branch and leaves the current drawable unchanged.
        if (score >= 0 && score < 40) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_red));
        } else if (score >= 40 && score < 60) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_green));
        } else if (score >= 60 && score < 80) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_golden));
        } else if (score >= 80) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_blue));
        }
    }

    /* Set Score Title Based On Value */
    public static void setScoreLabel(int score, TextView scoreTitle
            , Context context) {
        // The neutral color is set first, so a negative score, which matches no band, still gets
        // it while the text keeps its previous value.
        scoreTitle.setTextColor(context.getResources().getColor(R.color.edit_text_color));
        // The band edges are the same as in setProgressBarColor, but the colors differ: 40–59
        // shows AVERAGE in golden, while the progress bar uses its green drawable for that band.
        if (score >= 0 && score < 40) {
            scoreTitle.setText("POOR");
            scoreTitle.setTextColor(context.getResources().getColor(R.color.theme_red));
        } else if (score >= 40 && score < 60) {
            scoreTitle.setText("AVERAGE");
            scoreTitle.setTextColor(context.getResources().getColor(R.color.golden));
        } else if (score >= 60 && score < 80) {
            scoreTitle.setText("GOOD");
            scoreTitle.setTextColor(context.getResources().getColor(R.color.green_text));
        } else if (score >= 80) {
            scoreTitle.setText("EXCELLENT");
            scoreTitle.setTextColor(context.getResources().getColor(R.color.blue));
        }
    }

    /* Dependent on score set donut progress color */
    public static void setDonutNewProgressColor(int score, DonutNewProgress donutProgress, Context context) {
        // Progress is set before the band color. A score below 0 gets the progress value and the
        // neutral text color but keeps the previous stroke color.
        donutProgress.setProgress(score);
        donutProgress.setTextColor(context.getResources().getColor(R.color.edit_text_color));
        if (score >= 0 && score < 40) {
            donutProgress.setFinishedStrokeColor(context.getResources().getColor(R.color.theme_red));
        } else if (score >= 40 && score < 60) {
            donutProgress.setFinishedStrokeColor(context.getResources().getColor(R.color.golden));
        } else if (score >= 60 && score < 80) {
            donutProgress.setFinishedStrokeColor(context.getResources().getColor(R.color.green_text));
        } else if (score >= 80) {
            donutProgress.setFinishedStrokeColor(context.getResources().getColor(R.color.blue));
        }
    }

    /* Dependent on score set donut progress color */
    public static void setDonutProgressColor(int score, DonutProgress donutProgress, Context context) {
        // Same bands and colors as setDonutNewProgressColor, applied to the DonutProgress widget
        // type.
        donutProgress.setProgress(score);
        donutProgress.setTextColor(context.getResources().getColor(R.color.edit_text_color));
        if (score >= 0 && score < 40) {
            donutProgress.setFinishedStrokeColor(context.getResources().getColor(R.color.theme_red));
        } else if (score >= 40 && score < 60) {
            donutProgress.setFinishedStrokeColor(context.getResources().getColor(R.color.golden));
        } else if (score >= 60 && score < 80) {
            donutProgress.setFinishedStrokeColor(context.getResources().getColor(R.color.green_text));
        } else if (score >= 80) {
            donutProgress.setFinishedStrokeColor(context.getResources().getColor(R.color.blue));
        }
    }

    /* Set Progress Color For Donut Progress */
    public static void setScoreProgress(int score,
                                        DonutStatusProgress donutStatusProgress,
                                        Context context) {
        // finishedColor and prefixTxt are assigned only inside a band, and each band calls
        // setStatusProgress itself, so a negative score sets only the progress and the text color.
        int finishedColor;
        String prefixTxt;
        donutStatusProgress.setProgress(score);
        donutStatusProgress.setTextColor(context.getResources().getColor(R.color.edit_text_color));
        // For example, a score of 80 fails the first three tests and lands in the last band, which
        // gives blue with the prefix Excellent.
        if (score >= 0 && score < 40) {
            finishedColor = context.getResources().getColor(R.color.theme_red);
            prefixTxt = "Poor";
            setStatusProgress(donutStatusProgress, finishedColor, prefixTxt);
        } else if (score >= 40 && score < 60) {
            finishedColor = context.getResources().getColor(R.color.golden);
            prefixTxt = "Average";
            setStatusProgress(donutStatusProgress, finishedColor, prefixTxt);
        } else if (score >= 60 && score < 80) {
            finishedColor = context.getResources().getColor(R.color.green_text);
            prefixTxt = "Good";
            setStatusProgress(donutStatusProgress, finishedColor, prefixTxt);
        } else if (score >= 80) {
            finishedColor = context.getResources().getColor(R.color.blue);
            prefixTxt = "Excellent";
            setStatusProgress(donutStatusProgress, finishedColor, prefixTxt);
        }
    }

    /* Image Compression */
    private static File compressedFile;

    /**
     * Resolves the URI to a file path, then writes a JPEG at quality 95 into the public Pictures
     * directory and returns the file that Compressor writes there.
     */
    public static File compressImage(Context ctx, Uri uri) {
        compressedFile = null;
        try {
            // This path comes from the MediaStore DATA column and is null when the cursor has no
            // row or the column is empty. There is then nothing to compress, and null is returned.
            String filePath = getRealPathFromUri(uri, ctx);
            if (filePath == null) {
                return null;
            }
            File actualImage = new File(filePath);
            // The builder setters are applied first; compressToFile then does the work and can
            // throw IOException.
            compressedFile = new Compressor(ctx)
                    .setQuality(95)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath())
                    .compressToFile(actualImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // compressedFile is static but is reset at the start of each call. If compression
        // throws an IOException, this returns null.
        return compressedFile;
    }

    /**
     * Builds a cancelable dialog without a title from dialog_info, fills its text views, and wires
     * the email view after showing it; a listener set after show still takes effect.
     */
    public static void showImageInfoDialog(final Context context) {
        final AppPreferences pref = new AppPreferences(context);
        final Dialog infoDialog = new Dialog(context, R.style.cust_dialog);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.dialog_info);
        infoDialog.setCancelable(true);
        TextView txt_info1 = (TextView) infoDialog.findViewById(R.id.txt_info1);
        TextView email = (TextView) infoDialog.findViewById(R.id.email);
        // The string is parsed as HTML, so the bold tags render as bold text instead of raw
        // markup.
        txt_info1.setText((HtmlCompat
                .fromHtml("1. Image size should not exceed <b>5 MB</b> <b>Only JPG, JPEG, & PNG</b> images are supported."
                        , 1)));
        // LinkMovementMethod is what makes the anchor respond to taps; without it the link text is
        // shown but clicking it does nothing.
        TextView compressLink = (TextView) infoDialog.findViewById(R.id.compress_image_url);
        compressLink.setText(Html.fromHtml("<a href=\"https://tinypng.com/\">" +
                "https://tinypng.com/</a> "));
        compressLink.setLinksClickable(true);
        compressLink.setMovementMethod(LinkMovementMethod.getInstance());
        infoDialog.show();
        /* Email click */
        email.setOnClickListener(view -> sendDocumentEmail(context, pref, view));
    }

    /**
     * ACTION_SENDTO with a mailto URI narrows the targets to apps that handle email. The address
     * comes from the email string resource, and the subject includes the stored username.
     */
    private static void sendDocumentEmail(final Context context, final AppPreferences pref, final View view) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", context.getString(R.string.email), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Upload documents"
                + " ( " + pref.getUsername() + " ) "
                + "Tutor App (Android)");
        // Wrapping the intent in a chooser shows the app picker every time instead of going to a
        // default app.
        context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    public static String getOsVersion() {
        // No space is added, so SDK level 28 gives Android28.
        String osVersion = "Android" + android.os.Build.VERSION.SDK_INT;
        return osVersion;
    }

    /**
     * If put throws, the exception is dropped and the event is still sent with an empty properties
     * object.
     */
    public static void trackEvent2(String key, String value, String event, Context context) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(key, value);
        } catch (JSONException e) {
        }
        MoEHelper.getInstance(context).trackEvent(event, properties);
    }

    public static void setUserAttribute(String key, String value, Context context) {
        // Passed straight to the analytics SDK; nothing is stored in this class.
        MoEHelper.getInstance(context).setUserAttribute(key, value);
    }

    public static void openDirections(String slat, String slng, String dlat, String dlng,
                                      Context context) {
        // Builds a maps URL with the start at saddr=slat,slng and the destination at
        // daddr=dlat,dlng. The coordinates are inserted exactly as given, with no checks or
        // encoding.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr="
                        + slat + "," + slng + "&daddr=" + dlat + "," + dlng));
        // NEW_TASK lets this start from a context that is not an Activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The maps intent is started only when the tracker can get location and getLocation returns a
     * non-null fix at call time.
     */
    public static void openDirectionsFromCurrent(String dLat, String dlng, Context context) {

        // The tracker of an earlier tap is replaced, so its updates are stopped first.
        if (gpsTracker != null)
            gpsTracker.stopUsingLocation();
        gpsTracker = new LocationService(context);
        if (gpsTracker.canGetLocation()) {

            // When no fix is available yet, getLocation is called again and nothing opens on this
            // call.
            if (gpsTracker.getLocation() != null) {
                double latitude = gpsTracker.getLatitude();
                double longitude = gpsTracker.getLongitude();

                String latitudeStr = Double.toString(latitude);
                String longitudeStr = Double.toString(longitude);

                // The text (current location) is appended after the start coordinates as their
                // label. hl and iwloc are passed through as plain URL parameters.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + "saddr=" +
                                latitudeStr.trim() + "," + longitudeStr.trim() +
                                "(current location)&iwloc=A&hl=es&daddr=" + dLat + "," + dlng));
                context.startActivity(intent);

            } else {
                gpsTracker.getLocation();
            }

        } else {
            // When location cannot be obtained, the tracker shows its own settings prompt instead
            // of opening maps.
            gpsTracker.showSettingsAlert();
        }
    }

    /* Location Enabled or not */
    public static boolean isLocationEnabled(Context context) {
        // Defaults to true, so below API 23 the result is true without asking LocationService;
        // from 23 up it is whatever canGetLocation reports.
        boolean enabled = true;
        if (Build.VERSION.SDK_INT >= 23) {
            // This check uses a fresh tracker that is not kept in gpsTracker.
            if (new LocationService(context).canGetLocation()) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Returns false at the first permission not granted. It returns true below API 23, when the
     * context or the array is null, and when no permissions are passed.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasWritePermission(Context context) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // canWrite reports the special write-settings grant, which is separate from runtime
            // permissions. Below API 23 the method returns true.
            if (Settings.System.canWrite(context)) {
                granted = true;
            } else {
                granted = false;
            }
        }
        return granted;
    }

    public static void addRequiredMark(TextView view) {
        // The text is read as a plain string, so any spans it already had are dropped when the new
        // text is set. For example, Name becomes Name* with only the asterisk in red.
        String str = view.getText().toString();
        String strWithAsterisk = str + "*";
        view.setText(createAsteriskSpan(strWithAsterisk, str.length(), str),
                TextView.BufferType.SPANNABLE);
    }

    private static Spannable createAsteriskSpan(String msg, int asteriskPosition, String str) {
        Spannable spanMsg = new SpannableString(msg);
        // The span runs from asteriskPosition to str.length() + 1 and so covers only the appended
        // asterisk; for Name that is [4, 5). EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
        // outside the red span.
        spanMsg.setSpan(new ForegroundColorSpan(Color.RED), asteriskPosition,
                (str + "*").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanMsg;
    }

    /**
     * File.length returns 0 for a missing file, so a missing file reports 0 instead of failing.
     */
    public static float getSizeInMb(File file) {
        // The divisor is a float, so the division keeps the fraction. For example, 1,572,864
        // bytes gives 1.5.
        return file.length() / (1024f * 1024f);
    }

    public static float getSizeInKb(File file) {
        // Float division here as well. For example, 1,536 bytes gives 1.5.
        return file.length() / (1024f);
    }

    public static void showToast(final Context context, final String msg) {
        // Toasts need a thread with a Looper, which in practice means the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(final Context context, final String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /* is image file */
    public static boolean isImageFile(Uri mSelectedUri, Context context) {
        // The MIME type is looked up once. A null type, such as an unknown extension or a
        // provider that returns none, counts as not an image.
        String mimeType = getMimeType(mSelectedUri, context);
        return mimeType != null && (mimeType.contains("image/jpg")
                || mimeType.contains("image/jpeg")
                || mimeType.contains("image/png"));
    }

    /**
     * Content URIs ask the ContentResolver for the type; any other scheme, such as file, guesses
     * the type from the lower-cased extension of the URL. A URI without a scheme makes the String
     * switch throw NullPointerException, so callers must pass a URI that has one.
     */
    private static String getMimeType(Uri mSelectedUri, Context context) {
        String mimeType;
        switch (mSelectedUri.getScheme()) {
            case ContentResolver.SCHEME_CONTENT:
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(mSelectedUri);
                break;
            default:
                // A URL without an extension gives an empty extension, which maps to a null type.
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mSelectedUri.toString());
                mimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * iMonth is zero-based, as GregorianCalendar expects. The birth date at midnight is compared
     * with the current moment moved back 18 years, so a person whose 18th birthday is today counts
     * as adult: that midnight is earlier than the shifted current time.
     */
    public static boolean isAdult(int iYear, int iMonth, int iDay) {
        boolean checkBirthDate;
        GregorianCalendar dob = new GregorianCalendar(iYear, iMonth, iDay);
        GregorianCalendar minAdultAge = new GregorianCalendar();
        minAdultAge.add(Calendar.YEAR, -18);

        if (minAdultAge.before(dob)) {
            checkBirthDate = false;
        } else {
            checkBirthDate = true;
        }

        return checkBirthDate;
    }

    public static boolean validateNotEmpty(EditText edt, Context context,
                                           String errorMessage) {
        boolean isValid = true;
        // Only the length is checked, so text made only of spaces passes. On failure a Note alert
        // with errorMessage is shown and false is returned; the field itself gets no error mark.
        if (edt.length() > 0) {
            isValid = true;
        } else {
            isValid = false;
            showInfoAlert("Note", errorMessage, context);
        }
        return isValid;
    }

    public static String getDeviceName() {
        // Joins the brand and device build fields with one space.
        return Build.BRAND + " " + Build.DEVICE;
    }

    /**
     * Returns an empty string when the package lookup fails; otherwise it returns the versionName
     * declared for this package.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error in ", "Error in VersionName");
        }
        return version;
    }

    /**
     * Queries only the DATA column and returns null when the query yields no rows.
     * getColumnIndexOrThrow throws IllegalArgumentException if the provider has no such column.
     * The cursor is closed before the path is returned.
     */
    public static String getRealPathFromUri(Uri contentUri, Context context) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        assert cursor != null;
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    /* Run Garbage Collection */
    public static void runGarbageCollection() {
        // These calls only request finalization and collection; the runtime decides whether and
        // when they actually happen.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /* Convert yyyy-MM-dd date to dd-MM-yyyy */
    public static String formatDateDmy(String date) {
        // A null date throws NullPointerException at equalsIgnoreCase. An empty date returns null
        // without parsing, and so does unparseable input after its stack trace is printed.
        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
        // next month instead of failing.
        String convertedDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        try {
            if (!date.equalsIgnoreCase("")) {
                java.util.Date myDate = dateFormat.parse(date);
                convertedDate = sdf.format(myDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /* Get Current Date */
    public static String getCurrentDate() {
        // Locale.US keeps ASCII digits and English names whatever the device locale is; the date
        // itself uses the device's default time zone.
        DateFormat dfDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String date = dfDate.format(Calendar.getInstance().getTime());
        return date;
    }

    /* Get Current Year */
    public static String getCurrentYear() {
        // The four-digit year as a string, taken from the current instant in the default time
        // zone.
        DateFormat dfDate = new SimpleDateFormat("yyyy", Locale.US);
        String date = dfDate.format(Calendar.getInstance().getTime());
        return date;
    }

    /* Convert dd-MM-yyyy date to yyyy-MM-dd */
    public static String toIsoDate(String dmyDate) {

        // Returns null when parsing fails. parse only needs a matching prefix, so any text after a
        // complete date is ignored.
        SimpleDateFormat inputParser = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {

            dmyDate = formatter.format(inputParser.parse(dmyDate));
            return dmyDate;

        } catch (android.net.ParseException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /* Convert yyyy-MM-dd date to dd-MM-yyyy, E format */
    public static String formatDateWithDay(String date) {

        // E with Locale.US adds a short English weekday name, such as Mon, after the comma.
        SimpleDateFormat inputParser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy, E", Locale.US);
        try {

            date = formatter.format(inputParser.parse(date));
            return date;

        } catch (android.net.ParseException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /* Convert dd-MM-yyyy date to dd,E MMM format */
    public static String formatDateMonSmall(String date) {
        // The output is the day of month, a comma, the short weekday, a space and the short month
        // name, all in English.
        SimpleDateFormat inputParser = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat formatter = new SimpleDateFormat("dd,E MMM", Locale.US);
        try {
            date = formatter.format(inputParser.parse(date));
            return date;
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatDateShortYear(String date) {
        SimpleDateFormat inputParser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // yy keeps only the last two digits of the year in the output.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy", Locale.US);
        try {
            date = formatter.format(inputParser.parse(date));
            return date;
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /* Convert dd/MM/yyyy date to MM/dd/yyyy */
    public static String convertSlashDate(String date) {
        // Only swaps the day and month positions; a parse failure gives null.
        SimpleDateFormat inputParser = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        try {
            date = formatter.format(inputParser.parse(date));
            return date;
        } catch (android.net.ParseException e) {
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /* Set Save Button Background */
    public static void setSaveButtonBackground(ImageView view, Context context) {
        Drawable myIcon = context.getResources().getDrawable(R.mipmap.save_button);
        // setBackgroundDrawable replaces the view's background, not its image content.
        view.setBackgroundDrawable(myIcon);
    }

    /* Show Status Criteria */
    public static void showStatusCriteria(Context context) {
        // Inflated with a null parent, so the layout params on the root of custom_percent_alert
        // are not applied.
        View percentAlert = LayoutInflater.from(context)
                .inflate(R.layout.custom_percent_alert, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, 3);
        mBuilder.setView(percentAlert);
        // The custom view and the message are both shown, and the neutral OK button only dismisses
        // the dialog.
        mBuilder.setMessage("What the Percentage slabs indicate.")
                .setTitle("Status Criteria")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok, (dialog, id2) -> dismissDialog(dialog,id2))
                .show();
    }

    /* Close Dialog */
    private static void dismissDialog(DialogInterface dialog,int id2){

        dialog.dismiss();

    }

    /* Set Text Color */
    public static void setTextColor(TextView textView, int color) {
        textView.setTextColor((color));
    }

    /* Log user action */
    public static void logUserAction(String userAction, Context context) {
        AppPreferences pref = new AppPreferences(context);
        // hh a gives a 12-hour hour with AM or PM, so half past two in the afternoon is logged as
        // 02 PM. The user id is read from AppPreferences on each call.
        Answers.getInstance().logCustom(new CustomEvent(userAction)
                .putCustomAttribute("UserID", pref.getUserId())
                .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat
                        ("hh a", Locale.US).format(Calendar.getInstance().getTime()))));
    }

    /* Show Alert with out any activity */
    public static void showAlert(String msg, Context context) {
        // Cancelable, and OK only dismisses.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, 3);
        mBuilder.setMessage(msg)
                .setTitle("Alert!")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /* Show Alert with out any activity */
    public static void showInfoAlert(String title, String msg, Context context) {
        // Looks the same as showAlert but takes a title from the caller; closeDialog dismisses it
        // on OK.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, 3);
        mBuilder.setMessage(msg)
                .setTitle(title)
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok, (dialog, which) -> closeDialog(dialog, which))
                .show();
    }

    /* Show Error On Field */
    public static void showError(EditText edt, String msg) {
        // Shows the message in the field's error popup and icon; passing null clears it.
        edt.setError(msg);
    }

    /*Set Style for  label */
    public static void setStrikeThrough(TextView textView) {
        // OR adds the strike-through flag while keeping other paint flags, such as underline.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /*Set Bottom Line */
    public static void setUnderline(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /*Remove Strike Through Line */
    public static void removeStrikeThrough(TextView textView) {
        // AND with the inverted flag clears only strike-through and leaves the other flags as they
        // were.
        textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    /* Setup Toolbar With Back */
    public static void setupToolbarWithBack(String screenTitle, AppCompatActivity activity) {
        // getSupportActionBar returns null when the activity has no action bar, so these calls
        // need one to be set or they throw NullPointerException. A leading space pads the title.
        activity.getSupportActionBar().setTitle(" " + screenTitle);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.left_arrow);
    }

    /* Setup Toolbar With cancel icon button*/
    public static void setupToolbarWithClose(String screenTitle, AppCompatActivity activity) {
        // Same steps as setupToolbarWithBack, but the up indicator is the multiply icon.
        activity.getSupportActionBar().setTitle(" " + screenTitle);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.multiply);
    }

    /* Setup Toolbar With
     * NO ICon
     * */
    public static void setupToolbarNoIcon(String screenTitle, AppCompatActivity activity) {
        // Leaves the up indicator unchanged, so it shows whatever icon was set before.
        activity.getSupportActionBar().setTitle(" " + screenTitle);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /* Setyp Toolbar Title only */
    public static void setupToolbarTitle(String screenTitle, AppCompatActivity activity) {
        // Same steps and icon as setupToolbarWithBack.
        activity.getSupportActionBar().setTitle(" " + screenTitle);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.left_arrow);
    }

    /* Setyp Toolbar Title With logo*/
    public static void setupToolbarWithIcon(String screenTitle, AppCompatActivity activity) {
        activity.getSupportActionBar().setTitle(" " + screenTitle);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The app icon becomes the up indicator; tapping it still sends the home-as-up event.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.app_icon);
    }

    /* Load Image */
    public static void loadImage(Context context, ImageView img, int imgDrawable) {
        // Loads a drawable resource id, scaled to 50 by 50 pixels.
        Picasso.with(context).load(imgDrawable).resize(50, 50).into(img);
    }

    /* Open Activity */
    public static void openActivity(Context dContext, Class dActivity) {
        // A plain start with no flags, so the context must be able to start activities; an
        // Activity does.
        dContext.startActivity(new Intent(dContext, dActivity));
    }

    /* Open Activity clearing top */
    public static void openActivityClearTop(Context dContext, Class dActivity) {
        Intent intent = new Intent(dContext, dActivity);
        // CLEAR_TOP finishes the activities above an existing instance of the target, and NEW_TASK
        // allows starting from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        dContext.startActivity(intent);
    }

    /* Show Alert and open target Activity */
    public static void showAlertAndOpen(String title, String msg, Context context, Class bActivity) {
        // Cancelable, so back or a tap outside closes the dialog without navigating; only OK opens
        // bActivity and finishes the current activity.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, 3);
        mBuilder.setMessage(msg)
                .setTitle(title)
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok,
                        (dialog, id2) -> openActivityAndExit(context, bActivity, dialog, id2))
                .show();
    }

    /* Show Alert and Dismiss */
    public static void showAlertAndDismiss(String title, String msg, Context context) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, 3);
        // OK dismisses the dialog and then finishes the current activity, so the context must be
        // an Activity.
        mBuilder.setMessage(msg)
                .setTitle(title)
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok,
                        (dialog, id2) -> dismissAndFinish(context, dialog, id2))
                .show();
    }

    /* Show non-cancelable Alert and open target Activity */
    public static void showAlertNonCancelableAndOpen(String title, String msg, Context context
            , Class bActivity) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, 3);
        // Non-cancelable, so OK is the only way out, and it always opens bActivity.
        mBuilder.setMessage(msg)
                .setTitle(title)
                .setIcon(R.drawable.nabu)
                .setCancelable(false)
                .setNeutralButton(android.R.string.ok,
                        (dialog, id2) -> openActivityAndExit(context, bActivity, dialog, id2))
                .show();
    }

    /* Show Alert & exit */
    public static void showAlertAndFinish(String title, String msg, Context context
            , Class bActivity) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, 3);
        // No icon and non-cancelable; OK starts bActivity with history turned off and finishes the
        // current activity.
        mBuilder.setMessage(msg)
                .setTitle(title)
                .setCancelable(false)
                .setNeutralButton(android.R.string.ok, (dialog, id2) -> startActivityAndFinish
                        (context, bActivity, dialog, id2))
                .show();
    }

    /* Show Alert & called to navigate to the particular Activity */
    public static void showAlertAndNavigate(String title, String msg, Context context, Class target) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, 3);
        // Unlike the other alert helpers, OK starts target without finishing the current activity
        // and without adding flags.
        mBuilder.setMessage(msg)
                .setTitle(title)
                .setIcon(R.mipmap.app_icon)
                .setCancelable(false)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, target);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /* Set Status Progress */
    public static void setStatusProgress(DonutStatusProgress donutStatusProgress, int finishedColor, String prefixTxt) {

        // Applies the color and the prefix, and sets the text size to 20 for every band.
        donutStatusProgress.setFinishedStrokeColor(finishedColor);
        donutStatusProgress.setPrefixText(prefixTxt);
        donutStatusProgress.setTextSize(20);

    }

    /* Open Activity, finish current one and close dialog */
    private static void startActivityAndFinish(Context context, Class bactivity,
                                               DialogInterface dialog, int id) {
        Intent intent = new Intent(context, bactivity);
        // setFlags first replaces any existing flags, then addFlags keeps NO_HISTORY alongside
        // CLEAR_TOP and NEW_TASK. NO_HISTORY takes the started activity off the stack once the
        // user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast below needs an Activity context; any other Context throws ClassCastException
        // after the target has already been started.
        context.startActivity(intent);
        ((Activity) context).finish();
        dialog.dismiss();
    }

    /* Close dialog and finish current Activity */
    private static void dismissAndFinish(Context context, DialogInterface dialog, int id) {
        // The dialog is dismissed before the Activity that hosts it is finished.
        dialog.dismiss();
        ((Activity) context).finish();
    }

    /* Open Activity, finish current one and close dialog */
    private static void openActivityAndExit(Context context, Class bactivity, DialogInterface dialog, int id) {
        // Same steps and flags as startActivityAndFinish.
        Intent intent = new Intent(context, bactivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity) context).finish();
        dialog.dismiss();
    }

    /* Close Dialog */
    private static void closeDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /* Setup Blink Animation */
    public static void startBlinkAnimation(Context context, int animationId) {
        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        animation.setDuration(1000); //You can manage the blinking time with this parameter
        animation.setRepeatMode(Animation.INFINITE);
        animation.setRepeatCount(Animation.INFINITE);
    }

    /* Setup Chart */
    public static void setupScoreChart(DecoView decoView, float maxScore, float score) {

        //Create background track
        decoView.addSeries(new SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                .setRange(0f, 100f, 100f)//Set the display min and max value for the track
                .setInitialVisibility(false)
                .setLineWidth(28f)
                .build());

        //Create data series track

        final SeriesItem seriesItem1 = new SeriesItem.Builder
                (Color.argb(255, 139, 195, 74))
                .setRange(0f, 100f, 0f)
                .setLineWidth(28f)
                .setSpinClockwise(true)
                .build();

        // This second series spins the other way and is driven by maxScore, while seriesItem1 is
        // driven by score; both use the fixed 0 to 100 range.
        final SeriesItem seriesItem2 = new SeriesItem.Builder
                (Color.argb(255, 3, 169, 244))
                .setRange(0f, 100f, 0f)
                .setLineWidth(28f)
                .setSpinClockwise(false)
                .build();

        // addSeries returns the index that each event uses to find its series. Every call adds new
        // series and events, so calling this twice on the same view stacks more tracks.
        int seriesIndex1 = decoView.addSeries(seriesItem1);
        int seriesIndex2 = decoView.addSeries(seriesItem2);

        // EVENT_SHOW reveals the hidden background track over 1000 ms, starting after 50 ms.
        DecoEvent backAnim = new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true
        ).setDelay(50L
        ).setDuration(1000L
        ).build();
        decoView.addEvent(backAnim);

        decoView.animate();

        // Moves series 1 from 0 to score, and the next event moves series 2 to maxScore, both
        // after 50 ms.
        DecoEvent seriesPercentageEvent1 = new DecoEvent.Builder(score).setIndex(seriesIndex1).setDelay(50L).build();


        DecoEvent seriesPercentageEvent2 = new DecoEvent.Builder(maxScore).setIndex(seriesIndex2).setDelay(50L).build();


        decoView.addEvent(seriesPercentageEvent1);

        decoView.addEvent(seriesPercentageEvent2);

    }


    /* Setup Chart */
    public static void setupColoredChart(DecoView decoView, float maxScore, float score, int r, int g, int b) {

        //Create background track
        decoView.addSeries(new SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                .setRange(0f, maxScore, maxScore)//Set the display min and max value for the track
                .setInitialVisibility(false)
                .setLineWidth(28f)
                .build());

        //Create data series track

        final SeriesItem seriesItem1 = new SeriesItem.Builder
                (Color.argb(255, r, g, b))
                .setRange(0f, maxScore, 0f)
                .setLineWidth(28f)
                .build();


        // Here both ranges span 0 to maxScore, so score is drawn as a share of maxScore: with
        // maxScore 50 and score 25 the arc fills half the track.
        int seriesIndex1 = decoView.addSeries(seriesItem1);

        // The background track is revealed in 100 ms, faster than in setupScoreChart.
        DecoEvent backAnim = new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true
        ).setDelay(50L
        ).setDuration(100L
        ).build();
        decoView.addEvent(backAnim);
        DecoEvent seriesPercentageEvent1 = new DecoEvent.Builder(score).setIndex(seriesIndex1).setDelay(50L).build();
        decoView.addEvent(seriesPercentageEvent1);

    }

    /* Load Thumbnail Img */
    public static void loadThumbnail(Context context, ImageView img, int imgDrawable) {
        // Same as loadImage but at 300 by 300 pixels.
        Picasso.with(context).load(imgDrawable).resize(300, 300).into(img);
    }

    /* Dial Phone Number */
    public static void dialPhone(Context context, String phoneNo) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed. A plus is
        // prefixed, so phoneNo should be the digits with country code and no plus of its own, or
        // the number gets two.
        Intent call = new Intent(Intent.ACTION_DIAL);
        call.setData(Uri.parse("tel:+" + phoneNo));
        context.startActivity(call);
    }

    /* Get Response Code */
    public static int getResponseCode(String urlString) throws IOException {
        // This performs a network request on the calling thread. On Android's main thread it
        // throws NetworkOnMainThreadException. The connection is disconnected before returning.
        URL u = new URL(urlString);
        HttpURLConnection huc = (HttpURLConnection) u.openConnection();
        try {
            huc.setRequestMethod("GET");
            huc.connect();
            // Returns the HTTP status, such as 200 or 404.
            return huc.getResponseCode();
        } finally {
            huc.disconnect();
        }
    }

    /* Toggle Password */
    public static void setPasswordToggleOnClick(EditText editText, ImageView imageView) {

        // Each call adds a listener bound to one field. The setSelection afterwards moves the
        // cursor to the end, because changing the input type can reset it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field's own input type decides whether it is revealed or masked next.
                // passwordVisible only records the most recent toggle.
                if (editText.getInputType() != 144) {
                    editText.setInputType(144);
                    passwordVisible = 0;
                } else {
                    editText.setInputType(129);
                    passwordVisible = 1;
                }
                editText.setSelection(editText.length());
            }
        });
    }

    /* Set Toggle Password */
    public static void setPasswordToggleOnTouch(EditText editText, ImageView imageView){
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Pressing reveals the text as plain text; releasing restores the masked
                        // type.
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;

                    case MotionEvent.ACTION_UP:
                        editText.setInputType(129);
                        break;
                }
                // Returning true consumes every touch, so the image view gets no click events.
                return true;
            }
        });
    }

    /* start Timer */
    public static void startResendCountdown(TextView txtOtpTimer, TextView tvResendOtp) {
        // Counts down 120,000 ms in ticks of 1,000 ms. Integer division drops the fraction, so
        // 59,400 ms left shows as 59 sec.
        new CountDownTimer(120000, 1000) {


            @Override
            public void onFinish() {
                // At the end the timer text is hidden and the resend view appears.
                txtOtpTimer.setVisibility(View.GONE);
                tvResendOtp.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick sets the visibility again, so the resend view stays hidden while the
                // countdown runs.
                txtOtpTimer.setVisibility(View.VISIBLE);
                tvResendOtp.setVisibility(View.GONE);
                txtOtpTimer.setText("Resend OTP : " +
                        millisUntilFinished / 1000 + " sec");
            }
        }.start();

    }

    /* Set Toolbar Subtitle */
    public static void setToolbarSubtitle(String subtitle, AppCompatActivity activity) {
        // Like the toolbar setup methods, this needs a support action bar on the activity.
        activity.getSupportActionBar().setSubtitle(subtitle);
    }

    /* Open Activity with one id, read back under route_from */
    public static void openActivityWithId(Context dContext, Class dActivity, String id) {
        // The extra key is the value of the route_from string resource, so the receiving activity
        // must read it under that same resource.
        Intent intent = new Intent(dContext, dActivity);
        intent.putExtra(dContext.getString(R.string.route_from), id);
        dContext.startActivity(intent);
    }

    public static void startActivityWithId(Context dContext, Class dActivity, String id) {
        // Delegates to openActivityWithId, with the same key and behavior.
        openActivityWithId(dContext, dActivity, id);
    }

    /* Get Current Month */
    public static String getCurrentMonth() {
        // Two-digit month, 01 to 12.
        DateFormat dfDate = new SimpleDateFormat("MM", Locale.US);
        return dfDate.format(Calendar.getInstance().getTime());
    }

    /* Get Current Day */
    public static String getCurrentDay() {
        // Two-digit day of month from the current instant.
        DateFormat dfDate = new SimpleDateFormat("dd", Locale.US);
        return dfDate.format(Calendar.getInstance().getTime());
    }

    /* A picked date (month from 0, as DatePicker gives it) is valid when it is not after today */
    public static boolean isValidDate(int year, int month, int day) {
        // The picked date at midnight is compared with the current moment, so today is valid and
        // tomorrow is not.
        return !new GregorianCalendar(year, month, day).after(Calendar.getInstance());
    }

    /* "-" for a null or empty value, optionally after trimming */
    public static String valueOrDash(String value, boolean trim) {
        // With trim true, a string of three spaces becomes empty and gives -; with trim false it
        // is returned unchanged.
        if (value != null && trim) {
            value = value.trim();
        }
        return (value == null || value.isEmpty()) ? "-" : value;
    }

    /* Large and extra large screens count as tablets */
    public static String getDeviceType(Context context) {
        // The mask keeps only the size bits. LARGE and XLARGE are at or above SIZE_LARGE, while
        // SMALL and NORMAL fall below it.
        int size = context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
    }

    /* No Context here, so the id is derived from the build fields */
    public static String getDeviceId() {
        // nameUUIDFromBytes builds a name-based UUID, so the same build fields give the same id on
        // every call, and devices whose fields are identical get the same id.
        return java.util.UUID.nameUUIDFromBytes((Build.BRAND + Build.DEVICE + Build.MODEL + Build.FINGERPRINT).getBytes()).toString();
    }

    /* Apply the style of that name, if the app has one */
    public static void applyTheme(String theme, Activity activity) {
        // getIdentifier returns 0 when no style of that name exists, and a null name skips the
        // lookup; in both cases the theme stays as it is. setTheme only affects views inflated
        // after it, so call this before setContentView.
        int styleId = theme == null ? 0 : activity.getResources().getIdentifier(theme, "style", activity.getPackageName());
        if (styleId != 0) {
            activity.setTheme(styleId);
        }
    }

    /* Open Activity with one value under the route_from key */
    public static void openActivityWithExtra(Context dContext, Class dActivity, String value) {
        // Same as openActivityWithId.
        Intent intent = new Intent(dContext, dActivity);
        intent.putExtra(dContext.getString(R.string.route_from), value);
        dContext.startActivity(intent);
    }

    /* Remove Bottom Line */
    public static void removeUnderline(TextView textView) {
        // Clears only the underline flag and leaves the other paint flags as they were.
        textView.setPaintFlags(textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
    }

    /* Convert dd/MM/yyyy date to yyyy-MM-dd */
    public static String formatDateForServer(String date) {
        // Slashes become dashes before parsing as dd-MM-yyyy, so dd/MM/yyyy input yields
        // yyyy-MM-dd. A null date throws NullPointerException.
        return toIsoDate(date.replace('/', '-'));
    }
}
