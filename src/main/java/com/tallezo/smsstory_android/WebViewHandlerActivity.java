/*
 * Shows a web page inside the app. onCreate reads the URL and title from the "passing url" bundle,
 * then setupWebView binds the toolbar, turns on JavaScript and loads the page. The WebView's
 * client loads every clicked link in the same view.
 */
package com.tallezo.smsstory_android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

public class WebViewHandlerActivity extends AppCompatActivity {

    WebView webView;
    String url,pageTitle;
    ImageView backButton;
    TextView titleView;
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(){
        backButton = findViewById(R.id.imageButtonBack);
        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.textViewTopHolderTitle);
        titleView.setText(pageTitle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // JavaScript is on; overview mode with the wide viewport off lays the page out at the
        // view's own width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        // InAppWebViewClient loads each navigated URL in this view and returns true.
        webView.setWebViewClient(new InAppWebViewClient());
        webView.loadUrl(url);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_handler);





        Intent intent = getIntent();
        // The caller must supply this bundle with "urlToVisit" and "titleToShow"; without it the
        // bundle is null and the next line throws.
        Bundle bundle = intent.getBundleExtra("passing url");
        url = bundle.getString("urlToVisit");
        pageTitle = bundle.getString("titleToShow");

        setupWebView();


    }
}
