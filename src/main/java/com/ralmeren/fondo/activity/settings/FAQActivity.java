/*
 * Shows FAQ entries fetched over the network in a RecyclerView, with a progress bar while loading
 * and an empty-state panel with a retry action on failure. The views and adapter set up in
 * initViews and initAdapter must exist before onPostCreate starts the first request through
 * loadFaqs. RequestManager reports back to this activity as its ResultListener. onResponse parses
 * the JSON with Gson and hands the items to FaqAdapter, while onError or any parsing exception
 * reveals the empty state. The retry button calls loadFaqs again.
 */
package com.ralmeren.fondo.activity.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.BaseActivity;
import com.ralmeren.fondo.adapter.FaqAdapter;
import com.ralmeren.fondo.fragment.EmptyStateView;
import com.ralmeren.fondo.model.SettingsResponse;
import com.ralmeren.fondo.network.ApiUrls;
import com.ralmeren.fondo.network.RequestManager;
import com.ralmeren.fondo.callback.ResultListener;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.lang.reflect.Modifier;

public final class FAQActivity extends BaseActivity implements ResultListener {
    private FaqAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private EmptyStateView emptyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On Lollipop and later the window must draw system bar backgrounds, with translucent
        // status cleared, for setStatusBarColor to take effect; earlier versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewFaq);
        progressBar = (ProgressBar) findViewById(R.id.pBLoading);
        // The empty state is configured here with a message, an image and a retry action that
        // reissues the request; it is shown only from onResponse failures or onError.
        emptyState = new EmptyStateView((RelativeLayout) findViewById(R.id.rLNoState));
        emptyState.setMessage(R.string.could_not_load_faqs);
        emptyState.setImage(R.drawable.ic_sad_msg);
        emptyState.setActionText(R.string.retry);
        emptyState.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFaqs();
            }
        });
    }

    @Override
    public void initToolbar() {
        super.initToolbar();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setTitle("FAQ");
    }

    @Override
    public void initAdapter() {
        super.initAdapter();

        adapter = new FaqAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadFaqs();
    }

    /**
     * Hides the empty state and shows the progress bar before sending, so a retry never leaves
     * both visible. The request body is an empty JSON object, and the final string comes back as
     * methodName, which both callbacks ignore.
     */
    private void loadFaqs() {
        emptyState.hide();
        progressBar.setVisibility(View.VISIBLE);
        JSONObject para = new JSONObject();
        RequestManager.getInstance(this).requestJson(para, ApiUrls.getInstance().getFaqsUrl(), 0, this, "getAllWallpaperList");
    }

    @Override
    public void onResponse(JSONObject response, String methodName) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only fields that carry Gson's Expose annotation and are not final, transient or
            // static are filled from the response.
            gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            // A malformed response, or one that yields null data, throws here and lands in the
            // catch, which leaves the adapter's previous items in place.
            SettingsResponse data = gsonBuilder.create().fromJson(response.toString(), SettingsResponse.class);
            adapter.setItems(data.getItems());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            emptyState.show();
        } finally {
            // Runs on success and failure alike, so the spinner never stays up after a response.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String methodName) {
        progressBar.setVisibility(View.GONE);
        emptyState.show();
    }
}
