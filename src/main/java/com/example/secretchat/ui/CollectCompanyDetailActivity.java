/*
 * Shows the details of a job posting passed in as the "Job" intent extra: publisher name, industry
 * and user name, logo and background images, a relative publish time, job facts, tags, and up to
 * three of the latest comments. onCreate must call initView first, because showViewInfo writes
 * into the views it finds. setActionBar then installs a custom title with a home icon, which
 * onOptionsItemSelected answers by finishing. Images load through ImageLoader with cacheImage
 * options. The collect, chat and share controls are hidden, and tapping the comment bar opens
 * MyCollectAllCommentActivity with the same job.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.PlazaTagAdapter;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.ExpandableHeightGridView;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.example.secretchat.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CollectCompanyDetailActivity extends SwipeBackActivity {
    private ImageView mBackgroundIv;
    private RoundAngleImageView mHeadIv;
    private TextView mCompanyTv;
    private TextView mJobTv;
    private TextView mNameTv;
    private TextView mTimeTv;
    private ExpandableHeightGridView mGridView;
    private ImageView mCollectIv;
    private LinearLayout mChatLl;
    private LinearLayout mShareLl;
    private ActionBar mActionBar;
    private TextView mAddressTv;
    private TextView mSalaryTv;
    private TextView mWorkTimeTv;
    private TextView mDomainTv;
    private TextView mSizeTv;
    private TextView mPraiseCountTv;
    private TextView mCommentCountTv;
    private ExpandableHeightListView mListView;
    private TextView mAboutEt;
    private LinearLayout mCommentTv;
    private RelativeLayout mEditLl;
    private ExpandableHeightGridView mTagGv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plaza_engage_item);
        initView();
        showViewInfo();
        setActionBar();
    }

    @SuppressLint("NewApi")
    private void showViewInfo() {
        // Requires the launching intent to carry extras with a "Job" entry; without extras
        // getExtras() returns null and this line throws.
        Job job = (Job) getIntent().getExtras().get("Job");
        Publisher publisher = job.getPublisher();
        // Everything below, including the comment-bar click listener, is set only when the job has
        // a publisher; otherwise the views keep their layout defaults.
        if (publisher != null) {
            mCompanyTv.setText(job.getPublisher().getName());
            mJobTv.setText(job.getPublisher().getIndustry());
            mNameTv.setText(job.getPublisher().getUsername());
            String logoUrl = publisher.getLogo();
            if (logoUrl != null && !logoUrl.isEmpty()) {
                // Logo paths are relative: BASE_URL plus "app" plus the path makes the full URL. A
                // null or empty path falls back to the launcher icon set as background.
                ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + logoUrl, mHeadIv, cacheImage());
            } else {
                mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
            }

            String imageUrl = job.getImage();
            if (imageUrl != null && !imageUrl.isEmpty()) {
                ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + imageUrl, mBackgroundIv, cacheImage());
            } else {
                mBackgroundIv.setBackgroundResource(R.drawable.ic_plaza_background);
            }

            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long now = System.currentTimeMillis();
                String lasttime = job.getPubdate();
                Date publishDate = df.parse(lasttime);
                long last = publishDate.getTime();
                // Counts whole elapsed days plus one: 10 hours ago gives 0+1 = 1 and five days ago
                // gives 6. Division truncates toward zero, so a pubdate up to a day in the future
                // also gives 1.
                long days = (now - last) / (1000 * 60 * 60 * 24) + 1;

                // 1 to 3 days go through Utils.getDateBefore with a label such as "1天内"; 4 to 7
                // days show 一周内, 8 to 30 show 一月内, 31 to 365 show the month-day part of pubdate,
                // and older ones the full date part.
                if (days < 4) {
                    mTimeTv.setText(Utils.getDateBefore(publishDate, days + "天内"));
                } else if (days < 8) {
                    mTimeTv.setText("一周内");
                } else if (days < 31) {
                    mTimeTv.setText("一月内");
                } else if (days < 366) {
                    // Relies on pubdate being text in the yyyy-MM-dd HH:mm:ss pattern parsed
                    // above, so indexes 1 and 2 are the month and the day.
                    String[] month = lasttime.split(" ")[0].split("-");
                    mTimeTv.setText(month[1] + "-" + month[2]);
                } else {
                    mTimeTv.setText(lasttime.split(" ")[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mSizeTv.setText(job.getCompanysize());
            mAddressTv.setText(job.getCity());
            mSalaryTv.setText(job.getWage());
            mWorkTimeTv.setText(job.getYears());
            mDomainTv.setText(job.getJob());
            mPraiseCountTv.setText(job.getPraiseCnt() + "");
            // This count is overwritten below, either by the comment list size or by 0 when there
            // are no comments.
            mCommentCountTv.setText(job.getCommentCnt() == null ? "0" : job.getCommentCnt() + "");
            // job关于内容
            mAboutEt.setText(job.getAbout() + "");
            // job 标签内容
            String tag = job.getTag();
            if (!(tag == null || tag.length() == 0)) {
                String[] label;
                // split takes a regex, so the asterisks are escaped to split on the literal "**":
                // "a**b" gives [a, b], and a tag without it becomes a single label.
                if (tag.contains("**")) {
                    label = tag.split("\\*\\*");
                } else {
                    label = new String[]{tag};
                }
                List<String> lists = Arrays.asList(label);
                if (lists != null) {
                    List<QiuTemplate> datas = new ArrayList<QiuTemplate>();
                    for (int i = 0; i < lists.size(); i++) {
                        QiuTemplate qiu = new QiuTemplate(lists.get(i));
                        datas.add(qiu);
                    }
                    // The same datas list backs both the engage grid and the tag grid.
                    PlazaTagAdapter mAdapter = new PlazaTagAdapter(getApplicationContext(),
                            datas, R.layout.lable_grid_item);
                    mGridView.setAdapter(mAdapter);
                    mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(getApplicationContext(), datas, R.layout.item_tag) {

                        @Override
                        public void convert(ViewHolder holder, QiuTemplate t) {
                            holder.setText(R.id.tag_tv, t.getName());
                        }
                    });
                }
            }

            List<Comment> comments = job.getComment();
            if (comments != null && comments.size() > 0) {
                int size = comments.size();
                // The more-comments bar appears only when there are more than three comments,
                // since at most three are listed here.
                if (size <= 3) {
                    mCommentTv.setVisibility(View.GONE);
                } else {
                    mCommentTv.setVisibility(View.VISIBLE);
                }
                mCommentCountTv.setText(size + "");
                mListView.setVisibility(View.VISIBLE);
                List<Comment> comment = new ArrayList<Comment>();
                // Walks back from the end taking at most three and inserts each at index 0, so the
                // original order is kept: with five comments p runs 4, 3, 2 and the list holds
                // items 2, 3, 4.
                for (int k = 0, p = size - 1; p >= 0 && k < 3; p--, k++) {
                    comment.add(0, comments.get(p));
                }
                mListView.setAdapter(new CommonAdapter<Comment>(getApplicationContext(), comment, R.layout.item_plaza_engage_chat) {

                    @Override
                    public void convert(ViewHolder holder, Comment t) {
                        // Role "0" shows the committer's anonymous name and any other role the
                        // real name; an empty name falls back to a placeholder label, and each
                        // gets a trailing colon.
                        if (t.getCommiter().getRole().equals("0")) {
                            holder.setText(R.id.item_plaza_name, t.getCommiter().getAnonyname().equals("") ? "匿名:" : t.getCommiter().getAnonyname() + ":");
                        } else {
                            holder.setText(R.id.item_plaza_name, t.getCommiter().getName().equals("") ? "匿名公司:" : t.getCommiter().getName() + ":");
                        }
                        holder.setText(R.id.item_plaza_content, t.getContent());
                    }
                });
            } else {
                // A null and an empty comment list are handled alike: the count shows 0 and both
                // the list and the more-comments bar are hidden.
                mCommentCountTv.setText(new String("0"));
                mCommentTv.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }

            mCommentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent commentIntent = new Intent(getApplicationContext(), MyCollectAllCommentActivity.class);
                    // Hands on the same Job object this screen was opened with.
                    commentIntent.putExtra("Job", job);
                    startActivity(commentIntent);
                }
            });
        }
    }

    private void initView() {
        mAboutEt = (TextView) findViewById(R.id.about_content);
        mTagGv = (ExpandableHeightGridView) findViewById(R.id.tag_gv);
        mTagGv.setExpanded(true);
        mCollectIv = (ImageView) findViewById(R.id.id_plaza_iv_collect);
        // Collect, chat and share are set INVISIBLE rather than GONE, so they still take up their
        // space in the layout.
        mCollectIv.setVisibility(View.INVISIBLE);
        mChatLl = (LinearLayout) findViewById(R.id.id_plaza_ll_chat);
        mChatLl.setVisibility(View.INVISIBLE);
        mShareLl = (LinearLayout) findViewById(R.id.id_plaza_ll_share);
        mShareLl.setVisibility(View.INVISIBLE);
        mEditLl = (RelativeLayout) findViewById(R.id.id_engage_ll_edit);
        // Changes the existing LayoutParams in place before the first layout pass, fixing the
        // header height to AppConstants.IMAGE_HIGH pixels.
        mEditLl.getLayoutParams().height = AppConstants.IMAGE_HIGH;
        mListView = (ExpandableHeightListView) findViewById(R.id.id_plaza_engage_lv);
        mListView.setExpanded(true);// 设置全部展开
        mCommentTv = (LinearLayout) findViewById(R.id.id_plaza_engage_tv);
        mAddressTv = (TextView) findViewById(R.id.id_engage_address);
        mSalaryTv = (TextView) findViewById(R.id.id_engage_salary);
        mWorkTimeTv = (TextView) findViewById(R.id.id_engage_work_time);
        mDomainTv = (TextView) findViewById(R.id.id_engag_job);
        mSizeTv = (TextView) findViewById(R.id.id_engage_size);
        mPraiseCountTv = (TextView) findViewById(R.id.id_plaza_tv_praise);
        mCommentCountTv = (TextView) findViewById(R.id.id_plaza_comment_count);
        mBackgroundIv = (ImageView) findViewById(R.id.id_engage_image_bg);
        mHeadIv = (RoundAngleImageView) findViewById(R.id.id_engage_head_iv);
        mCompanyTv = (TextView) findViewById(R.id.id_engage_company_tv);
        mJobTv = (TextView) findViewById(R.id.id_engage_job_tv);
        mNameTv = (TextView) findViewById(R.id.id_engage_name_tv);
        mTimeTv = (TextView) findViewById(R.id.id_engage_time_tv);
        mGridView = (ExpandableHeightGridView) findViewById(R.id.id_engage_gv);
    }

    private void setActionBar() {
        mActionBar = getSupportActionBar();
        // SHOW_CUSTOM together with SHOW_HOME shows the custom title beside the home icon;
        // setHomeButtonEnabled makes that icon deliver android.R.id.home to onOptionsItemSelected.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        mActionBar.setCustomView(R.layout.actionbar_layout_title);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setIcon(R.drawable.ic_exit);
        ((TextView) mActionBar.getCustomView().findViewById(R.id.title_tv)).setText("公司详情");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes on home, then still passes the item to super and returns its result.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds new options on each call, caching in memory and on disk; both the logo and the
     * background loads use them.
     */
    static DisplayImageOptions cacheImage() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }
}
