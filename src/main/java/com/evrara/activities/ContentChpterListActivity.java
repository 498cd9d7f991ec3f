/*
 * Shows a list of either chapters or sub-subjects handed over in the launching intent, and opens
 * ContentActivity for the item the user long-presses. The intent's route_from extra picks the
 * branch. A chapter value builds an inline adapter with one text row per Chapter, and a
 * sub_subject value uses SubSubjectListAdapter over SubjectItem objects. Both read their list from
 * the same chapter_name extra. Any other value hides the list and shows the unavailability layout
 * instead. The chosen item's id and name are written to AppPreferences, not to an intent extra,
 * before ContentActivity is opened.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.adapters.ChapterListAdapter;
import com.evrara.adapters.SubSubjectListAdapter;
import com.evrara.models.ChapterListResponse;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ItemClickListener;
import com.evrara.utils.RecyclerTouchListener;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;

public class ContentChpterListActivity extends AppCompatActivity {

    /**
     * Preferences wrapper created in onCreate before any listener can fire; the long-press
     * handlers write the selected item's id and name into it.
     */
    private AppPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_chpter_list);
        session = new AppPreferences(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_chapters);
        LinearLayout unavailableLayout = findViewById(R.id.unavailability);
        Intent intent = getIntent();
        AppUtils.setupToolbarWithBack(intent.getStringExtra(getResources().getString(R.string.title)),this);
        String data = intent.getStringExtra(getResources().getString(R.string.route_from));
        // Stays null only on the fallback branch, which returns before the listener is attached,
        // so addOnItemTouchListener at the end always receives one of the two listeners built
        // below.
        RecyclerTouchListener touchListener = null;
        // Matching ignores case, so a route string that differs from the resource only in letter
        // case still selects this branch.
        if (data.equalsIgnoreCase(getResources().getString(R.string.chapter))) {
            // Both branches read from the same chapter_name key and only the element type differs,
            // so the sender must store the list type that matches its route value.
            ArrayList<ChapterListResponse.ChapterListData.Chapter> chapters = intent.getParcelableArrayListExtra(getResources().getString(R.string.chapter_name));
            // ChapterListAdapter is the expandable subject tree, so the chapter names get a plain row adapter here
            RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Each row is the platform's single-TextView layout, which is why
                    // onBindViewHolder can cast itemView straight to TextView; the anonymous
                    // subclass is needed because RecyclerView.ViewHolder is abstract.
                    return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(chapters.get(position).getName());
                }

                @Override
                public int getItemCount() {
                    // Row count comes straight from the captured list, so adapter positions and
                    // the indexes used by the long-press handler refer to the same items.
                    return chapters.size();
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(adapter);
            // The tap callback is left empty, so only a long press opens a chapter's content.
            touchListener = new RecyclerTouchListener(this, recyclerView, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onItemLongClick(View view, int position) {
                    // The id and name reach the next screen through preferences rather than the
                    // intent, and they are written before ContentActivity starts.
                    session.setContentId(chapters.get(position).getId());
                    session.setContentName(chapters.get(position).getName());
                    AppUtils.openActivity(ContentChpterListActivity.this, ContentActivity.class);
                }
            });
        } else if (data.equalsIgnoreCase(getResources().getString(R.string.sub_subject))) {
            ArrayList<ChapterListResponse.ChapterListData.SubSubject.SubjectItem> subSubjects = intent.getParcelableArrayListExtra(getResources().getString(R.string.chapter_name));
            // Positions passed to the long-press handler below index into the same subSubjects
            // list this adapter shows.
            SubSubjectListAdapter adapter = new SubSubjectListAdapter(this, subSubjects);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(adapter);
            touchListener = new RecyclerTouchListener(this, recyclerView, new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onItemLongClick(View view, int position) {
                    session.setContentId(subSubjects.get(position).getId());
                    session.setContentName(subSubjects.get(position).getName());
                    AppUtils.openActivity(ContentChpterListActivity.this, ContentActivity.class);
                }
            });

        } else {
            // Unknown route: the list is hidden, the empty-state layout is shown, and the early
            // return skips attaching a touch listener.
            recyclerView.setVisibility(View.GONE);
            unavailableLayout.setVisibility(View.VISIBLE);
            return;
        }

        recyclerView.addOnItemTouchListener(touchListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
