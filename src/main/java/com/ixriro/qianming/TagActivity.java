/*
 * Builds the bookmarks screen: the back button closes it, and init reads the category from the
 * Posts singleton, calls getTag for it and hands Posts.posts to a TagListAdapter that also gets
 * this activity as its host. The no-data tip replaces the list when that array is null or empty.
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixriro.qianming.model.TagListAdapter;
import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.tool.StatusBarUtils;

/**
 * The bookmarks of home posts. A row can be deleted, or picked to jump to: the row sets
 * Posts.redirectTag and Posts.currentTag and closes this screen, and the home list loads from
 * that post when it resumes.
 */
public class TagActivity extends Activity {

    ListView tagListView;
    TextView noDataTip;
    TagListAdapter tagListAdapter;
    /**
     * Holds 1 only until init overwrites it with Posts.fromCategory, which the caller has to set
     * before opening this screen.
     */
    int category = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.navColor);
        setContentView(R.layout.activity_tag);

        init();
    }

    public void init() {
        Button buttonBack = (Button) findViewById(R.id.buttonBackTag);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tagListView = (ListView) findViewById(R.id.tagList);
        noDataTip = (TextView) findViewById(R.id.tagNoDataTip);

        category = Posts.getInstance().fromCategory;
        // getTag runs before Posts.posts is read below, so the adapter receives whatever that call
        // leaves in the array.
        Posts.getInstance().getTag(category);

        tagListAdapter = new TagListAdapter(this);
        tagListAdapter.host = this;
        tagListAdapter.category = category;
        tagListAdapter.posts = Posts.getInstance().posts;
        tagListView.setAdapter(tagListAdapter);

        if (tagListAdapter.posts == null || tagListAdapter.posts.length() == 0) {
            showNoDataTip();
        }
    }

    /**
     * One-way: nothing in this class shows the list again once the tip is up.
     */
    public void showNoDataTip() {
        tagListView.setVisibility(View.GONE);
        noDataTip.setVisibility(View.VISIBLE);
    }
}
