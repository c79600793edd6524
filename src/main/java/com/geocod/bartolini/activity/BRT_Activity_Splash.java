package com.geocod.bartolini.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import com.gecod.bartolini.activity.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import app.brt.ApiClient;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.PreferenceStore;
import app.model.BranchDetail;
import app.model.Destination;
import app.model.PageInfo;
import app.net.UpdateCheckRunner;
import app.net.VersionCheckTask;
import app.xml.JsonException;
import app.xml.XmlArray;
import app.xml.XmlNode;

/**
 * The launcher: sets up the app's shared state, loads the pages and the branch list, registers the
 * device and checks the version, then goes on to the app (or to the change-app screen).
 */
public class BRT_Activity_Splash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Shared state is set before either task starts, so the background work can reach it.
        AppUtils.appContext = getApplicationContext();
        AppUtils.inflater = LayoutInflater.from(getApplicationContext());
        AppUtils.appState = new PreferenceStore(getApplicationContext());
        AppGlobals.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        new StartupDataTask().execute();
        new VersionCheckTask(AppUtils.generateRandomId(), new UpdateCheckRunner(this)).execute();
    }

    /**
     * Hands the search that the launching intent carries ("tipo" B or N and "codice") to the
     * shipments screen, then opens the app, or the change-app screen when this version is retired.
     */
    public void handleIntentData() {
        Uri data = getIntent().getData();
        // getQueryParameter throws on an opaque URI, hence the isHierarchical check. An absent
        // parameter sets null.
        if (data != null && data.isHierarchical()) {
            AppGlobals.trackingTypeKey = data.getQueryParameter("tipo");
            AppGlobals.trackingCodeInput = data.getQueryParameter("codice");
        }
        // dismissApp is read at this moment, so it decides the next screen only if it is already
        // set.
        startActivity(new Intent(this, AppGlobals.dismissApp ? BRT_Activity_CambioApp.class : BRT_Activity_Main.class));
        // Removes the splash from the back stack.
        finish();
    }

    /**
     * Loads the pages (their lists, header and footer, and each page's HTML: the services pages,
     * then the company pages) and the branch list.
     */
    public static final class StartupDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // AppGlobals.pages and pageHtml are replaced only when every fetch parses. A
                // single failure keeps the previous values.
                Destination pages = new Destination(new XmlNode(ApiClient.fetchPage("pagine")), 2);
                ArrayList<String> html = new ArrayList<>();
                // pageHtml follows this order: the pageInfo entries first, then pages, one HTML
                // text per page.
                ArrayList<PageInfo> all = new ArrayList<>(pages.pageInfo);
                all.addAll(pages.pages);
                for (PageInfo page : all) {
                    html.add(new XmlNode(ApiClient.fetchPage(page.pageId)).getString("html"));
                }
                AppGlobals.pages = pages;
                AppGlobals.pageHtml.clear();
                AppGlobals.pageHtml.addAll(html);
            } catch (JsonException e) {
                e.printStackTrace();
            }
            // Runs even when the page load failed, because each part has its own catch.
            try {
                XmlArray list = new XmlNode(ApiClient.fetchPudoList()).getArray("filiali");
                ArrayList<BranchDetail> branches = new ArrayList<>();
                // A missing or non-array "filiali" gives an empty branch list rather than an
                // error.
                for (int i = 0; list != null && i < list.length(); i++) {
                    branches.add(new BranchDetail(list.getNode(i)));
                }
                AppGlobals.branches = branches;
            } catch (JsonException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
