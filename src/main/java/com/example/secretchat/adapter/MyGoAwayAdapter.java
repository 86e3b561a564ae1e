/*
 * Builds one list row per Job with the adapter's view-recycling pattern: getConvertView inflates a
 * row and caches its child views in a ViewHolder, or reuses a recycled row's holder. It then fills
 * in the job's fields, a publish time relative to now, two tag grids, the last three comments and
 * click handlers that open other activities. The head photo and display name shown on every row
 * come from the application's current user, not from the job. The position, top, page and
 * isLastPage fields are paging state kept for callers; this class only stores and updates them.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.ActivityGoAwayInfo;
import com.example.secretchat.ui.MySecretCommentActivity;
import com.example.secretchat.ui.UserCommentAllEngageActivity;
import com.example.secretchat.ui.UserCommentAllGoAwayActivity;
import com.example.secretchat.utils.Toaster;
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

@SuppressLint("NewApi")
public class MyGoAwayAdapter extends BaseAdapter<Job> {
    /**
     * Inside getConvertView the name position refers to the row parameter, so this field is
     * touched only through getPosition and setPosition.
     */
    private int position = 0;
    private int top = 0;
    /**
     * page counts loaded pages and isLastPage marks the end of loading; pageAdd advances page and
     * pageReset restores both to their start values.
     */
    private int page = 0;
    private boolean isLastPage = false;
    private Activity mActivity;

    /**
     * The Activity is kept separately because PlazaListener is built from an Activity, while the
     * other code uses the base class's getContext.
     */
    public MyGoAwayAdapter(Activity activity, List<Job> list) {
        super(activity, list);
        mActivity = activity;
    }

    /**
     * Left empty, so scrolling to the last item asks this adapter for nothing more.
     */
    @Override
    protected void onLastItemVisible() {

    }

    @Override
    protected View getConvertView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up only when a new row is inflated; a recycled row gets all of them
        // back from its tag, so every field must be reset on each bind.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.plaza_go_away_item, parent, false);
            holder = new ViewHolder();
            holder.mAboutEt = (TextView) convertView.findViewById(R.id.about_content);
            holder.mTagGv = (ExpandableHeightGridView) convertView.findViewById(R.id.tag_gv);
            holder.mTagGv.setExpanded(true);

            holder.mCollectIv = (ImageView) convertView.findViewById(R.id.id_go_away_iv_collect);

            holder.mPraiseLl = (LinearLayout) convertView.findViewById(R.id.id_go_away_ll_praise);
            holder.mCommentLl = (LinearLayout) convertView.findViewById(R.id.id_go_away_ll_comment);
            holder.mChatLl = (LinearLayout) convertView.findViewById(R.id.id_go_away_ll_chat);
            // INVISIBLE rather than GONE keeps the chat and share slots taking up space in the row
            // layout.
            holder.mChatLl.setVisibility(View.INVISIBLE);
            holder.mShareLl = (LinearLayout) convertView.findViewById(R.id.id_go_away_ll_share);
            holder.mShareLl.setVisibility(View.INVISIBLE);

            holder.mListView = (ExpandableHeightListView) convertView.findViewById(R.id.id_plaza_ao_away_lv);
            holder.mListView.setExpanded(true);
            holder.mCommentTv = (LinearLayout) convertView.findViewById(R.id.id_plaza_ao_away_tv);
            holder.mPlazaLl = (RelativeLayout) convertView.findViewById(R.id.id_plaza_go_away_ll);

            holder.mAddressTv = (TextView) convertView.findViewById(R.id.id_go_address);
            holder.mSalaryTv = (TextView) convertView.findViewById(R.id.id_go_salary);
            holder.mWorkTimeTv = (TextView) convertView.findViewById(R.id.id_go_work_time);
            holder.mDomainTv = (TextView) convertView.findViewById(R.id.id_go_domain);
            holder.mJobTv = (TextView) convertView.findViewById(R.id.id_go_job);
            holder.mPraiseCountTv = (TextView) convertView.findViewById(R.id.id_plaza_tv_praise);
            holder.mCommentCountTv = (TextView) convertView.findViewById(R.id.id_go_comment_count);

            holder.mBackgroundIv = (ImageView) convertView.findViewById(R.id.id_go_image_bg);
            holder.mGridView = (ExpandableHeightGridView) convertView.findViewById(R.id.id_go_gv);
            holder.mHeadIv = (RoundAngleImageView) convertView.findViewById(R.id.id_go_head_iv);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.id_go_name_tv);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.id_go_time_tv);
            // The role is read only at inflation, so a recycled row keeps the collect-icon
            // visibility set when it was first created; role 0 hides it.
            holder.mCollectIv.setVisibility(Utils.getUser().getRole() == 0 ? View.GONE : View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Job job = getItem(position);
        // A new listener is made on each bind so it carries this row's position; the action string
        // is handed to it for its refresh.
        final PlazaListener mListener = new PlazaListener(mActivity, position);
        mListener.setACTION("REFRESH_PRAISE_COLLECT_PIN");
        final User user = SecretChatApplication.sUser;
        //头像
        ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + user.getPhoto(), holder.mHeadIv, cacheImage());
        //背景
        String imageUrl = job.getImage();
        // On a recycled row a load for a previous image may still be running, so it is cancelled
        // before the default background is set, or the old picture could arrive late.
        if (imageUrl == null || imageUrl.isEmpty()) {
            ImageLoader.getInstance().cancelDisplayTask(holder.mBackgroundIv);
            holder.mBackgroundIv.setImageDrawable(null);
            holder.mBackgroundIv.setBackgroundResource(R.drawable.ic_plaza_background);
        } else
            ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + imageUrl, holder.mBackgroundIv, cacheImage());
        //名字
        holder.mNameTv.setText(user.getAnonyname() + "");
        //时间
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            // This parse's result is not used; a null or badly formed pubdate throws here and goes
            // to the catch below.
            df.parse(job.getPubdate());
            long cur = System.currentTimeMillis();// 获取当前时间
            String lasttime = job.getPubdate();
            Date publishDate = df.parse(lasttime);
            long last = publishDate.getTime();
            // Whole elapsed days plus one: a post 2 hours old gives 0 + 1 = 1, one 3.5 days old
            // gives 3 + 1 = 4.
            long days = (cur - last) / (1000 * 60 * 60 * 24) + 1;

            // Days 1 to 3 go to Utils.getDateBefore with a label such as "2天内", 4 to 7 show one
            // week, 8 to 30 one month, 31 to 365 month-day, and older posts the full date.
            if (days < 4) {
                holder.mTimeTv.setText(Utils.getDateBefore(publishDate, days + "天内"));
            } else if (days < 8) {
                holder.mTimeTv.setText("一周内");
            } else if (days < 31) {
                holder.mTimeTv.setText("一月内");
            } else if (days < 366) {
                // From "yyyy-MM-dd HH:mm:ss", splitting on the space and then the dashes leaves
                // month at index 1 and day at index 2.
                String[] tmpD = lasttime.split(" ");
                tmpD = tmpD[0].split("-");
                holder.mTimeTv.setText(tmpD[1] + "-" + tmpD[2]);
            } else {
                lasttime = lasttime.split(" ")[0];
                holder.mTimeTv.setText(lasttime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the text on any failure stops a recycled row from showing the previous
            // job's time.
            holder.mTimeTv.setText("");
        }
        // Concatenating with "" turns a null about into the text "null" instead of passing null to
        // setText.
        holder.mAboutEt.setText(job.getAbout() + "");
        holder.mAddressTv.setText(job.getCity());
        holder.mSalaryTv.setText(job.getWage());
        holder.mWorkTimeTv.setText(job.getYears());
        holder.mDomainTv.setText(job.getSkills());
        holder.mJobTv.setText(job.getJob());


        holder.mPraiseCountTv.setText(job.getPraiseCnt() + "");

        // Tags arrive as one string joined by "**"; for example, "a**b" gives two labels, and a
        // string without the separator gives one label.
        String tag = job.getTag();
        if (tag != null && tag.length() != 0) {
            String[] label;
            if (tag.contains("**")) {
                // Each asterisk is escaped because split takes a regular expression, where * is a
                // quantifier.
                label = tag.split("\\*\\*");
            } else {
                label = new String[1];
                label[0] = tag;
            }
            List<String> lists = Arrays.asList(label);
            if (lists != null) {
                // The same QiuTemplate list feeds both grids, one through PlazaTagAdapter and one
                // through a CommonAdapter using the item_tag layout.
                List<QiuTemplate> datas = new ArrayList<>();
                for (int i = 0; i < lists.size(); i++) {
                    datas.add(new QiuTemplate(lists.get(i)));
                }
                PlazaTagAdapter mAdapter = new PlazaTagAdapter(getContext(), datas, R.layout.lable_grid_item);
                holder.mGridView.setAdapter(mAdapter);
                holder.mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(getContext(), datas, R.layout.item_tag) {
                    @Override
                    public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, QiuTemplate t) {
                        holder.setText(R.id.tag_tv, t.getName());
                    }
                });
            }
        } else {
            // Null adapters clear the tags a recycled row may still show from an earlier job.
            holder.mGridView.setAdapter(null);
            holder.mTagGv.setAdapter(null);
        }

        final List<Comment> comments = job.getComment();

        if (comments != null && comments.size() > 0) {
            int size = comments.size();
            // The list below shows at most three comments, so the view that opens the full comment
            // page appears only when there are more than three.
            if (size <= 3) {
                holder.mCommentTv.setVisibility(View.GONE);
            } else {
                holder.mCommentTv.setVisibility(View.VISIBLE);
            }
            holder.mCommentCountTv.setText(size + "");
            holder.mListView.setVisibility(View.VISIBLE);

            // keep only the last three comments, in their original order
            List<Comment> comment = new ArrayList<Comment>();
            // Walks backward from the newest entry and inserts at the front; with size 5, i = 4, 3
            // and 2 are added, i = 1 fails 3 > 3 and breaks, leaving items 2, 3, 4 in order.
            for (int i = size - 1; i >= 0; i--) {
                if (3 > size - 1 - i) {
                    comment.add(0, comments.get(i));
                } else {
                    break;
                }
            }

            holder.mListView.setAdapter(new CommonAdapter<Comment>(getContext(), comment, R.layout.item_plaza_go_away_chat) {
                @Override
                public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, final Comment t) {

                    // Role is compared as the string "0" here, whereas the collect icon compares
                    // an int. Role "0" shows the anonymous name, any other role shows the name,
                    // and empty names fall back to fixed labels.
                    if (t.getCommiter().getRole().equals("0")) {
                        holder.setText(R.id.item_plaza_go_away_name, t.getCommiter().getAnonyname().equals("") ? "匿名:" : t.getCommiter().getAnonyname() + ":");
                    } else {
                        holder.setText(R.id.item_plaza_go_away_name, t.getCommiter().getName().equals("") ? "匿名公司:" : t.getCommiter().getName() + ":");
                    }

                    holder.setText(R.id.item_plaza_go_away_content, t.getContent());
                    // Tapping a commenter's name shows their anonymous name in a toast, then opens
                    // one of two comment-history activities chosen by role, passing the commiter
                    // object as the "commiter" extra.
                    holder.getView(R.id.item_plaza_go_away_name).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Toaster.showShort(mContext, t.getCommiter().getAnonyname() + "");
                            if ((t.getCommiter().getRole()).equals("0")) {
                                MyGoAwayAdapter.this.getContext().startActivity(new Intent(MyGoAwayAdapter.this.getContext(),
                                        UserCommentAllGoAwayActivity.class).putExtra("commiter", t.getCommiter()));
                            } else {
                                MyGoAwayAdapter.this.getContext().startActivity(new Intent(MyGoAwayAdapter.this.getContext(),
                                        UserCommentAllEngageActivity.class).putExtra("commiter", t.getCommiter()));
                            }

                        }
                    });
                }
            });
        } else {
            // With no comments the count reads 0 and both the list and the more view are hidden,
            // so a recycled row drops its earlier comments.
            holder.mCommentCountTv.setText("0");
            holder.mCommentTv.setVisibility(View.GONE);
            holder.mListView.setVisibility(View.GONE);
        }

        // The listener is set on every bind even when the view is hidden, and opens the comment
        // page with the job under the "job" key.
        holder.mCommentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent commentIntent = new Intent(getContext(), MySecretCommentActivity.class);
                commentIntent.putExtra("job", job);
                getContext().startActivity(commentIntent);
            }
        });
        holder.mShareLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is handed to PlazaListener with code 1; the share view itself was made
                // invisible at inflation.
                mListener.onShareClick(v, job, 1);
            }
        });
        // A tap on the row body opens the detail screen under the key "Job", with the adapter
        // position and flags that hide its bottom, praise and collect buttons.
        holder.mPlazaLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityGoAwayInfo.class);
                intent.putExtra("Job", job);
                intent.putExtra("position", position);
                intent.putExtra("hide_bottom_button", true);
                intent.putExtra("hide_praise_button", true);
                intent.putExtra("hide_collect_button", true);
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds one row's child views so binding skips findViewById; mCommentTv is the LinearLayout
     * that opens the full comment page.
     */
    static class ViewHolder {
        ExpandableHeightListView mListView;

        LinearLayout mCommentTv;

        ImageView mCollectIv;
        LinearLayout mPraiseLl;
        LinearLayout mCommentLl;
        LinearLayout mChatLl;
        LinearLayout mShareLl;

        TextView mPraiseCountTv;
        TextView mCommentCountTv;
        TextView mAddressTv;
        TextView mSalaryTv;
        TextView mWorkTimeTv;
        TextView mDomainTv;
        TextView mJobTv;

        RoundAngleImageView mHeadIv;
        ExpandableHeightGridView mGridView;
        TextView mNameTv;
        TextView mTimeTv;
        TextView mAboutEt;
        ExpandableHeightGridView mTagGv;
        ImageView mBackgroundIv;

        RelativeLayout mPlazaLl;
    }

    /**
     * Builds new options on each call, with memory and disk caching on, so repeated loads of the
     * same URL can be served from cache; each bind calls it up to twice.
     */
    static DisplayImageOptions cacheImage() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    /**
     * Callers advance the page after a load; pageReset is for starting over from the first page.
     */
    public void pageAdd() {
        page++;
    }

    public void pageReset() {
        page = 0;
        isLastPage = false;
    }
}
