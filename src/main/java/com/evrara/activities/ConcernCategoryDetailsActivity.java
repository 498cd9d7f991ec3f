/*
 * Shows the FAQ entries passed in the launching Intent as a list, and takes the toolbar title from
 * the same Intent. Tapping an entry opens ConcernFAQDetailActivity with that entry's question id,
 * question, answer, screen, button name and type, and remembers the type. Tapping the not-resolved
 * text opens RaiseConcernActivity as a general concern and passes the last tapped type, which is
 * still null if no entry was tapped. No network call is made; all the data comes from the extras.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.adapters.ConcernAdapter;
import com.evrara.models.FaqListResponse;
import com.evrara.utils.AppUtils;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ItemClickListener;
import com.evrara.utils.RecyclerTouchListener;

import java.util.ArrayList;

public class ConcernCategoryDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    AppPreferences sessionManager;
    /**
     * Set only by a tap on a list entry and read by onClick; it is null until the first tap.
     */
    private String selectedType;

    private void initViews() {
        // The preferences are created here so that onClick can store the concern type.
        sessionManager = new AppPreferences(this);
        recyclerView = findViewById(R.id.recycler_concern_category_list);
        TextView textIssue = findViewById(R.id.txt_not_resolved_issue);
        textIssue.setOnClickListener(this);

    }

    private void loadFaqList() {
        try {
            Intent intent = getIntent();
            AppUtils.setupToolbarWithBack(intent.getStringExtra(getResources().getString(R.string.title)), this);
            // The caller must put the list in the Intent as a parcelable array list under the
            // concern_faq key; without it the list is null, size() throws, and the catch leaves
            // the recycler without an adapter.
            ArrayList<FaqListResponse.FaqCategory.FaqContent.FaqDetail> faqList = intent.getParcelableArrayListExtra(getResources()
                    .getString(R.string.concern_faq));
            // An empty list hides the recycler, and nothing else is shown in its place.
            if (faqList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                ConcernAdapter concernAdapter = new ConcernAdapter(ConcernCategoryDetailsActivity.this, faqList);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(concernAdapter);
                // A tap on a question opens its answer screen
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(ConcernCategoryDetailsActivity.this, recyclerView, new ItemClickListener() {
                    @Override
                    public void onItemLongClick(View view, int position) {

                    }


                    @Override
                    public void onItemClick(View view, int position) {
                        // The tap position indexes the same list the adapter was built from, so it
                        // always refers to the entry that was shown.
                        selectedType = faqList.get(position).getType();
                        Intent intent = new Intent(ConcernCategoryDetailsActivity.this, ConcernFAQDetailActivity.class);
                        intent.putExtra(getResources().getString(R.string.concern_question_id), String.valueOf(faqList.get(position)
                                .getQuestionId()));
                        intent.putExtra(getResources().getString(R.string.concern_question), faqList.get(position).getQuestion());
                        intent.putExtra(getResources().getString(R.string.concern_answer), faqList.get(position).getAnswer());
                        intent.putExtra(getResources().getString(R.string.concern_screen), faqList.get(position).getScreen());
                        intent.putExtra(getResources().getString(R.string.concern_btn_name), faqList.get(position).getButtonName());
                        intent.putExtra(getResources().getString(R.string.concern_type), faqList.get(position).getType());
                        startActivity(intent);
                    }
                }));
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Stores concern type 3 before launching, and always sends question id 0 together with the
        // last tapped type.
        sessionManager.setConcernType("3");
        Intent intent = new Intent(this, RaiseConcernActivity.class);
        intent.putExtra(getString(R.string.route_from), getString(R.string.general));
        intent.putExtra(getString(R.string.type_array), selectedType);
        intent.putExtra(getString(R.string.question_id), "0");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern_category_detail);
        initViews();
        // initViews must run first so that recyclerView exists when loadFaqList fills it.
        loadFaqList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
