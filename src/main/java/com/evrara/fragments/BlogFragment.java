/*
 * Shows a blog page inside a WebView and, on a long press, reads the page's current text selection
 * through JavaScript and looks it up in an online dictionary. The selection callback stores the
 * text in lastWord and starts a new WordLookupTask. The task fetches a JSON array on a worker
 * thread, then on the main thread picks one entry and passes its type and definition to
 * showWordMeaning, which builds the result dialog. The host must implement TitleListener: the
 * title is set when the view is created and reset to Dashboard on detach. Lifecycle starts and
 * stops and one usage event per creation go to analytics.
 */
package com.evrara.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.activities.MainActivity;
import com.evrara.utils.AppPreferences;
import com.moe.pushlibrary.MoEHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogFragment extends Fragment {
    /**
     * Host activity, cast in onAttach; onCreateView and onDetach use it to tell the host which
     * screen title to show.
     */
    private TitleListener listener;
    private View rootView;
    private String mParam1;
    private String mParam2;
    private WebView webView;
    private MoEHelper moEHelper;
    private Dialog wordDialog;
    /**
     * Selected text shared between the JavaScript callback and WordLookupTask: written just before
     * the task starts, then read for the request URL and again for the dialog heading.
     */
    private String lastWord;
    AppPreferences session;

    private String fragmentTag = "HowItWorksFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TitleListener) {
            listener = (TitleListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opting in makes onCreateOptionsMenu run, and that method empties the menu, so no menu
        // items show while this screen is up.
        setHasOptionsMenu(true);
        moEHelper = new MoEHelper(getActivity());
        session = new AppPreferences(getActivity());

        // Called on the instance returned by getInstance, not on the moEHelper created just above.
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
        // Arguments are optional; both params stay null when none are passed.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }

        // One custom event per fragment creation, tagged with the stored user id and the hour in
        // 12-hour form with an AM/PM marker, e.g. a creation at 14:30 gives "02 PM".
        Answers.getInstance().logCustom(new CustomEvent("Blog")
                .putCustomAttribute("UserID",session.getUserId())
                .putCustomAttribute("Time",String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime()))));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing drops items added by the host or by earlier fragments for as long as this
        // fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The WebView inside this layout is looked up in onViewCreated, not here.
        rootView = inflater.inflate(R.layout.fragment_how_it_works, container, false);

        if (listener != null) {
            listener.selectScreen(getResources().getString(R.string.blog));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the old view hierarchy be collected while the fragment
        // object itself lives on.
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hands the title back to the dashboard once this screen leaves its host.
        listener.selectScreen("Dashboard");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported in pairs, both using the activity's toString as the screen
        // name.
        moEHelper.onFragmentStart(getActivity(), getActivity().toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        moEHelper.onFragmentStop(getActivity(), getActivity().toString());
    }

    public interface TitleListener {
        public void selectScreen(String data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.work_how);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript must be on for the selection script run by evaluateJavascript in the
        // long-press handler.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.loadUrl("javascript:javascriptinterface.callback(window.getSelection().toString())");
        webView.loadUrl("https://learning-portal.example/blog");

        // Page console messages are forwarded to logcat under the tag MyApplication.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("MyApplication", message);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url --> ", url);
                // Loading the URL in the same view and returning true keeps every link inside this
                // WebView instead of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        // A long press looks up the currently selected word in the dictionary
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // evaluateJavascript exists only from KITKAT on; on older versions a long press
                // does nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // WebView passes the script's return value JSON-encoded, so a selection of
                    // word arrives as "\"word\"" and no selection as "\"\"".
                    webView.evaluateJavascript("javascript:(function(){var selObj = window.getSelection();var selTxt = selObj.toString();return selTxt;})();",
                            new ValueCallback<String>() {
                                public void parseResult(String result) {
                                    // The lenient reader decodes that JSON value: "\"apple\""
                                    // yields apple, while a null token or a non-string result
                                    // starts no lookup.
                                    JsonReader reader = new JsonReader(new StringReader(result));
                                    reader.setLenient(true);
                                    try {
                                        if (reader.peek() != JsonToken.NULL) {
                                            if (reader.peek() == JsonToken.STRING) {
                                                String msg = reader.nextString();
                                                if(msg != null) {
                                                    // An empty selection gives an empty string and
                                                    // starts no request.
                                                    if (msg != null && !msg.isEmpty() && !msg.equals("")) {
                                                        lastWord = msg;
                                                        // A fresh task is made for each lookup because an
                                                        // AsyncTask instance can be executed only once.
                                                        BlogFragment.WordLookupTask task = new BlogFragment.WordLookupTask();
                                                        task.execute();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            reader.close();
                                        } catch (IOException e) {
                                            // NOOP
                                        }
                                    }
                                }

                                @Override
                                public void onReceiveValue(String s) {
                                    parseResult(s);
                                }
                            });
                }
                // Returning false leaves the long press unconsumed, so the WebView's own text
                // selection still runs.
                return false;
            }
        });

        ((MainActivity) getActivity()).showFab();

    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the main thread and doInBackground on a
     * worker. As an inner class it reaches the fragment's lastWord and showWordMeaning.
     */
    private class WordLookupTask extends AsyncTask {
        /**
         * Stays null when the fetch or the parse fails, and onPostExecute reads null as failure.
         */
        JSONArray results = null;
        private String wordType, definition;
        private ProgressDialog progressDialog;
        private JSONObject entry;

        @Override
        protected Object doInBackground(Object[] objects) {
            // Uri.encode percent-escapes the word, so a selection like "ice cream" becomes
            // "ice%20cream" and stays one path segment.
            String url = "https://owlbot.info/api/v2/dictionary/"+Uri.encode(lastWord)+"?format=json";


            StringBuilder stringBuilder = new StringBuilder();
            HttpURLConnection httpConnection = null;
            try {
                StringBuilder sb = new StringBuilder(url);
                URL urlObj = new URL(sb.toString());
                httpConnection = (HttpURLConnection) urlObj.openConnection();
                InputStreamReader in = new InputStreamReader(httpConnection.getInputStream());
                int read;
                char[] buff = new char[1024];
                // The body is read in 1024-char chunks with the platform default charset until
                // read returns -1.
                while ((read = in.read(buff)) != -1) {
                    stringBuilder.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                // Connection errors are only logged, leaving stringBuilder empty or partial so the
                // parse below fails and results stays null.
                Log.e("MPChart", "Places API URL", e);
            } catch (IOException e) {
                Log.e("MPChart", "Error to Places API", e);
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            try {
                // An empty body or a JSON object instead of an array throws here, so results stays
                // null.
                results = new JSONArray(stringBuilder.toString());
            } catch (JSONException e) {
                Log.e("MPChart", "Cannot process JSON results", e);
            }
            return results;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A screen left or rotated during the lookup has no window left for the dialogs.
            if (!isAdded()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    JSONArray array = (JSONArray) result;
                    if (array == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    // The first entry whose "example" is not the text "null" wins; org.json turns
                    // a JSON null into "null" in getString. A missing "example" key throws and
                    // ends in the catch with no dialog. If no entry qualifies, as with an empty
                    // array, the dialog still shows with type and definition null, e.g.
                    // "Type:null".
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String str = object.getString("example");
                        if (str.equals("null") || str.length() < 0) {
                            continue;
                        } else {
                            entry = array.getJSONObject(i);
                            wordType = entry.getString("type");
                            definition = entry.getString("definition");
                            break;
                        }

                    }
                    progressDialog.dismiss();
                    showWordMeaning(lastWord, wordType, definition);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is opened on the main thread before the fetch. Each exit path in
            // onPostExecute dismisses it, but only on KITKAT and later, unless the screen has gone
            // and taken the dialog's window with it.
            progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
        }
    }
    /**
     * Builds a new cancelable dialog on each call and keeps it in wordDialog so the OK button can
     * close it. word must be non-empty, which the selection check guarantees: the first letter is
     * upper-cased, e.g. "apple" shows as "Apple".
     */
    private void showWordMeaning(String word, String wordType, String description) {
        wordDialog = new Dialog(getActivity(), R.style.cust_dialog);
        wordDialog.requestWindowFeature(1);
        wordDialog.setContentView(R.layout.dialog_word_meaning);
        wordDialog.setCancelable(true);
        TextView wordView = wordDialog.findViewById(R.id.word);
        TextView wordTypeView = wordDialog.findViewById(R.id.word_type);
        TextView wordDescriptionView = wordDialog.findViewById(R.id.word_meaning);
        TextView buttonOk = wordDialog.findViewById(R.id.ok);
        // Labels are joined with no space after the colon, e.g. "Meaning:a round fruit".
        String wordMeaningLabel = "Meaning:" + description;
        wordDescriptionView.setText(wordMeaningLabel);
        wordView.setText(word.substring(0, 1).toUpperCase() + word.substring(1));
        StringBuilder sb = new StringBuilder();
        sb.append("Type:" + wordType);
        wordTypeView.setText(sb.toString());
        wordDialog.show();
        // The listener can be set after show because a tap can only come later, on the main
        // thread.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordDialog.dismiss();
            }
        });
    }
}
