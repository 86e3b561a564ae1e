/*
 * Builds each row of a plaza list of Job items. A row shows the publisher's head and name, a
 * background image, the job fields, a relative publish time, tag grids, up to three comments, and
 * collect, praise, comment, chat and share actions. getConvertView inflates a row layout only when
 * no recycled view is given, caches its child views in a ViewHolder stored as the view tag, and
 * then rebinds every field and listener for the job at that position. addAll drops null jobs and
 * jobs without a publisher before handing the list to the base adapter. The adapter also stores
 * list position, top offset, page number and last-page flag for callers to read and set.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.CommitSider;
import com.example.secretchat.entity.Commiter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.ActivityGoAwayInfo;
import com.example.secretchat.ui.CommentActivity;
import com.example.secretchat.ui.UserAllGoAwayActivity;
import com.example.secretchat.ui.UserCommentAllEngageActivity;
import com.example.secretchat.ui.UserCommentAllGoAwayActivity;
import com.example.secretchat.ui.chat.db.UserInfoDao;
import com.example.secretchat.ui.chat.entity.UserInfo;
import com.example.secretchat.ui.chat.ui.ChatActivity;
import com.example.secretchat.ui.comment.NetComment;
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
//Plaza中GoAway的Adapter
public class GoAwayAdapter extends BaseAdapter<Job>
{

    /**
     * Stores the Activity separately because dialogs, the layout inflater and PlazaListener need
     * an Activity, not just a Context.
     */
    public GoAwayAdapter(Activity activity,List<Job> list)
    {
        super(activity,list);
        this.mActivity = activity;
    }

    /**
     * Binds one row by reusing the cached ViewHolder when convertView is recycled. Every view that
     * a previous job may have changed is reset on each pass, so stale values do not carry over
     * between jobs.
     */
    @Override
    protected View getConvertView(final int position, View convertView,
            ViewGroup parent)
    {
        ViewHolder holder = null;
        // Inflating with attachToRoot false gives the row the parent's layout params without
        // adding it to the parent.
        if (convertView == null)
        {
            convertView = getInflater().inflate(R.layout.plaza_go_away_item,
                    parent, false);
            holder = new ViewHolder();
            
            //About TextView
            holder.mAboutEt = (TextView) convertView.findViewById(R.id.about_content);
            holder.mTagGv = (ExpandableHeightGridView) convertView.findViewById(R.id.tag_gv);
            // Done only at inflation, because the holder and its grid are kept for every later
            // reuse of this row.
            holder.mTagGv.setExpanded(true);
            
            //收藏
            holder.mCollectIv = (ImageView) convertView
                    .findViewById(R.id.id_go_away_iv_collect);
            
            //赞
            holder.mPraiseLl = (LinearLayout) convertView
                    .findViewById(R.id.id_go_away_ll_praise);
            
            //评论
            holder.mCommentLl = (LinearLayout) convertView
                    .findViewById(R.id.id_go_away_ll_comment);
            
            //聊天
            holder.mChatLl = (LinearLayout) convertView
                    .findViewById(R.id.id_go_away_ll_chat);
            
            //分享
            holder.mShareLl = (LinearLayout) convertView
                    .findViewById(R.id.id_go_away_ll_share);
            
            //评论列表
            holder.mListView = (ExpandableHeightListView) convertView
                    .findViewById(R.id.id_plaza_ao_away_lv);
            holder.mListView.setExpanded(true);
            holder.mCommentTv = (LinearLayout) convertView
                    .findViewById(R.id.id_plaza_ao_away_tv);

            //背景图片所在的布局
            holder.mPlazaLl = (RelativeLayout) convertView
                    .findViewById(R.id.id_plaza_go_away_ll);
            // Fixes the image area height once per inflated row, so all rows share the same
            // background height.
            holder.mPlazaLl.getLayoutParams().height = AppConstants.IMAGE_HIGH;
            
            //职位信息
            holder.mAddressTv = (TextView) convertView
                    .findViewById(R.id.id_go_address);
            holder.mSalaryTv = (TextView) convertView
                    .findViewById(R.id.id_go_salary);
            holder.mWorkTimeTv = (TextView) convertView
                    .findViewById(R.id.id_go_work_time);
            holder.mDomainTv = (TextView) convertView
                    .findViewById(R.id.id_go_domain);
            holder.mJobTv = (TextView) convertView.findViewById(R.id.id_go_job);

            //赞和评论数量
            holder.mPraiseCountTv = (TextView) convertView
                    .findViewById(R.id.id_plaza_tv_praise);
            holder.mCommentCountTv = (TextView) convertView
                    .findViewById(R.id.id_go_comment_count);

            //背景图片
            holder.mBackgroundIv = (ImageView) convertView
                    .findViewById(R.id.id_go_image_bg);

            //标签列表
            holder.mGridView = (ExpandableHeightGridView) convertView
                    .findViewById(R.id.id_go_gv);

            //用户信息
            holder.mHeadIv = (RoundAngleImageView) convertView
                    .findViewById(R.id.id_go_head_iv);
            holder.mNameTv = (TextView) convertView
                    .findViewById(R.id.id_go_name_tv);
            holder.mTimeTv = (TextView) convertView
                    .findViewById(R.id.id_go_time_tv);
            
            // The collect icon is hidden for users whose role is 0. This is evaluated only when
            // the row is inflated, so a recycled row keeps the visibility chosen at that time.
            holder.mCollectIv.setVisibility(Utils.getUser().getRole() == 0?View.GONE:View.VISIBLE);
            
            //设置Holder
            convertView.setTag(holder);
        }
        else
        {
            // Recycled row: its child views were already looked up and stored as the tag when it
            // was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        final Job job = this.getItem(position);

        final Publisher publisher = job.getPublisher();//获取Publisher

        // A job without a publisher cannot be bound, so its row is hidden and returned before any
        // data or listener is set. addAll already removes such jobs from lists passed through it.
        if (publisher == null)
        {
            convertView.setVisibility(View.GONE);
            return convertView;
        }
        else
        {
            // A recycled row may have been hidden for a job without a publisher.
            convertView.setVisibility(View.VISIBLE);
            // A new listener is made on every bind with this row's position. The click handlers
            // below capture it, so they act on the current job rather than the job the recycled
            // view showed before.
            final PlazaListener mListener = new PlazaListener(mActivity, position);
            mListener.setACTION("REFRESH_PRAISE_COLLECT_QIU");

            //如果没有头像，就设置启动图片
            String headUrl = publisher.getHead();
            // With no head URL, any pending image load for this view is cancelled and the old
            // bitmap cleared, so a late load meant for a previous job cannot overwrite the
            // launcher icon.
            if (headUrl == null || headUrl.isEmpty())
            {
                ImageLoader.getInstance().cancelDisplayTask(holder.mHeadIv);
                holder.mHeadIv.setImageDrawable(null);
                holder.mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
            }
            else
                ImageLoader
                        .getInstance()
                        .displayImage(
                                SecretChatRestClient.BASE_URL + "app" + headUrl,
                                holder.mHeadIv, cacheImage());

            //如果没有背景图片，就设置默认的背景图片
            String imageUrl = job.getImage();
            // Same handling as the head image: cancel any pending load, clear the old bitmap, and
            // fall back to the default plaza background.
            if (imageUrl == null || imageUrl.isEmpty())
            {
                ImageLoader.getInstance().cancelDisplayTask(holder.mBackgroundIv);
                holder.mBackgroundIv.setImageDrawable(null);
                holder.mBackgroundIv
                        .setBackgroundResource(R.drawable.ic_plaza_background);
            }
            else
                ImageLoader.getInstance().displayImage(
                        SecretChatRestClient.BASE_URL + "app" + imageUrl,
                        holder.mBackgroundIv, cacheImage());

            //设置名字
            holder.mNameTv.setText(job.getPublisher().getAnonyname());
            
            //设置发布时间
            try
            {
                // Pubdate must match yyyy-MM-dd HH:mm:ss. A null or differently formatted value
                // throws and falls into the catch below.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.parse(job.getPubdate());
                long now = System.currentTimeMillis();
                String lasttime = job.getPubdate();
                Date publishDate = df.parse(lasttime);
                long last = publishDate.getTime();
                // Counts whole elapsed days and adds one. For example, 30 hours ago gives
                // 108000000 / 86400000 = 1, plus 1 = 2, so the label text is 2天内.
                long days = (now - last) / 86400000 + 1;
                // Buckets by day count: 1 to 3 go through Utils.getDateBefore, 4 to 7 show 一周内, 8
                // to 30 show 一月内, 31 to 365 show month-day, and anything older shows the full date
                // part.
                if (days < 4)
                    holder.mTimeTv.setText(Utils.getDateBefore(publishDate,days+"天内"));
                else if (days < 8)
                    holder.mTimeTv.setText("一周内");
                else if (days < 31)
                    holder.mTimeTv.setText("一月内");
                else if (days < 366)
                {
                    // Splits the date part of the pubdate on dashes into year, month and day, then
                    // shows only month and day, such as 05-14.
                    String[] month = lasttime.split(" ")[0].split("-");
                    holder.mTimeTv.setText(month[1] + "-" + month[2]);
                }
                else
                    holder.mTimeTv.setText(lasttime.split(" ")[0]);
            }
            catch (Exception e)
            {
                // If parsing fails, the exception is printed and the time is left blank.
                e.printStackTrace();
                // The text is cleared so a recycled row does not keep the previous job's time.
                holder.mTimeTv.setText("");
            }

            //setAbout
            holder.mAboutEt.setText(job.getAbout()+"");
            
            //设置工作地址
            holder.mAddressTv.setText(job.getCity());
            
            //设置薪资
            holder.mSalaryTv.setText(job.getWage());
            
            //设置工作年限
            holder.mWorkTimeTv.setText(job.getYears());
            
            //设置专业领域
            holder.mDomainTv.setText(job.getSkills()+"");
            
            //设置职位
            holder.mJobTv.setText(job.getJob());

            //设置praise
            holder.mPraiseCountTv.setText(""+job.getPraiseCnt());
            
            //设置评论个数
            holder.mCommentCountTv.setText(job.getCommentCnt() == null ? "0"
                    : job.getCommentCnt() + "");

            //设置标签
            String tag = job.getTag();
            // Tags arrive as one string joined by "**". The asterisks are escaped because split
            // takes a regex. For example, "Java**Android" becomes two tags, and a string without
            // "**" becomes a single tag.
            if (tag != null && tag.length() != 0)
            {
                String[] label;
                if (tag.contains("**"))
                    label = tag.split("\\*\\*");
                else {
                    label = new String[1];
                    label[0] = tag;
                }

                List<String> lists = Arrays.asList(label);
                if (lists != null)
                {
                    // One QiuTemplate list feeds both tag grids: mGridView through PlazaTagAdapter
                    // with lable_grid_item, and mTagGv through an inline adapter with item_tag.
                    List<QiuTemplate> datas = new ArrayList<QiuTemplate>();
                    for (int i = 0; i < lists.size(); i++)
                    {
                        datas.add(new QiuTemplate(lists.get(i)));
                    }

                    PlazaTagAdapter mAdapter = new PlazaTagAdapter(
                            this.getContext(), datas, R.layout.lable_grid_item);
                    holder.mGridView.setAdapter(mAdapter);
                    holder.mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(getContext(), datas, R.layout.item_tag) {

						@Override
						public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, QiuTemplate t) {
							holder.setText(R.id.tag_tv, t.getName());
						}
					});
                }
            }
            else
            {
                // Clearing both adapters keeps a recycled row from showing the previous job's
                // tags.
                holder.mGridView.setAdapter(null);
                holder.mTagGv.setAdapter(null);
            }

            
            List<Comment> comments = job.getComment();
            // At most three comments are listed. The more link appears only when there are over
            // three. For example, 5 comments list the first 3, show the link, and set the count to
            // 5.
            if (comments != null && comments.size() > 0)
            {
                int size = comments.size();
                if (size <= 3)
                {
                    holder.mCommentTv.setVisibility(View.GONE);
                }
                else
                {
                    size = 3;
                    holder.mCommentTv.setVisibility(View.VISIBLE);
                }
                
                // Overwrites the count set from getCommentCnt with the length of the comment list
                // carried by the job.
                holder.mCommentCountTv.setText(comments.size()+"");
                
                
                holder.mListView.setVisibility(View.VISIBLE);
                // Copies the first size comments in order. List item positions therefore match
                // indexes in job.getComment(), which the item click handler below depends on.
                List<Comment> comment = new ArrayList<Comment>();
                for (int i = 0; i < size; i++)
                {
                    comment.add(comments.get(i));
                }

                // Each comment line shows the commiter's name and, when the comment replies to
                // someone, "回复" followed by the replied-to name, then the comment text.
                holder.mListView.setAdapter(new CommonAdapter<Comment>(getContext(), comment, R.layout.item_plaza_go_away_chat) {

                    @Override
                    public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, final Comment t) {
                        Commiter commiter = t.getCommiter();
                        CommitSider commitSider = t.getCommitSider();
                        String commiterName = "匿名";
                        // Role "1" shows the real name and any other role shows the anonymous
                        // name. A null or empty result, or a missing commiter, shows 匿名.
                        if (commiter!= null) {
                            if (commiter.getRole().equals("1")) {
                                commiterName = commiter.getName();
                            } else {
                                commiterName = commiter.getAnonyname();
                            }
                            if (commiterName == null || commiterName.isEmpty()) {
                                commiterName = "匿名";
                            }
                        }

                        if (commitSider != null) {
                            String commitSiderName;
                            if (commitSider.getRole().equals("1")) {
                                commitSiderName = commitSider.getName();
                            } else {
                                commitSiderName = commitSider.getAnonyname();
                            }

                            if (commitSiderName == null || commitSiderName.isEmpty()) {
                                commitSiderName = "匿名";
                            }

                            // Names are HTML-escaped before Html.fromHtml, so characters such as <
                            // in a name display as text instead of being read as markup. Names are
                            // blue and 回复 is grey.
                            holder.setText(R.id.item_plaza_go_away_name, Html.fromHtml("<font color='#2c9de8'>" + TextUtils.htmlEncode(commiterName) + "</font>" + "<font color='#aaaaaa'>" + "回复" + "</font>" + "<font color='#2c9de8'>" + TextUtils.htmlEncode(commitSiderName) + "</font>"));
                        } else {
                            holder.setText(R.id.item_plaza_go_away_name, Html.fromHtml("<font color='#2c9de8'>" + TextUtils.htmlEncode(commiterName) + "</font>"));
                        }

                        holder.setText(R.id.item_plaza_go_away_content, t.getContent());

                        // Clicking the name line of a comment opens that commiter's comment
                        // history.
                        holder.getView(R.id.item_plaza_go_away_name).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Role "0" opens the commiter's GoAway comments and every other
                                // role opens the Engage comments. A comment with no commiter
                                // shows as 匿名 and opens nothing.
                                if (t.getCommiter() == null) {
                                    return;
                                }
                                if (t.getCommiter().getRole().equals("0")) {
                                    GoAwayAdapter.this.getContext().startActivity(new Intent(GoAwayAdapter.this.getContext(), UserCommentAllGoAwayActivity.class).putExtra("commiter", t.getCommiter()));
                                } else {
                                    GoAwayAdapter.this.getContext().startActivity(new Intent(GoAwayAdapter.this.getContext(), UserCommentAllEngageActivity.class).putExtra("commiter", t.getCommiter()));
                                }


                            }
                        });
                    }
                });
            }
            else
            {
                holder.mCommentCountTv.setText("0");
                holder.mCommentTv.setVisibility(View.GONE);
                holder.mListView.setVisibility(View.GONE);
            }

            // Tapping the image area opens the job detail screen, passing the job and this row's
            // position.
            holder.mPlazaLl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getContext().startActivity(
                            new Intent(getContext(), ActivityGoAwayInfo.class)
                                    .putExtra("Job", job).putExtra("position",
                                            position));
                }
            });

            // The icon background is picked directly as well: collected only when isCollect equals
            // 1, so null counts as not collected.
            mListener.initCollect(holder.mCollectIv, job.getIsCollect());
            holder.mCollectIv.setBackgroundDrawable(mActivity
                    .getResources().getDrawable(
                            job.getIsCollect() != null
                                    && job.getIsCollect() == 1 ? R.drawable.ic_plaza_collect_have
                                    : R.drawable.ic_plaza_collect_none));
            holder.mCollectIv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mListener.onCollectClick(v, job, 0);
                }
            });

            // Praise state and count are applied through the listener before its click handler is
            // attached.
            mListener.initPraise(holder.mPraiseLl, job.getIsPraise(),job.getPraiseCnt());
            holder.mPraiseLl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mListener.onPraiseClick(v, job, 0);
                }
            });

            // Opens the comment screen for this job with type 0. The more link below starts the
            // same screen with the same extras.
            holder.mCommentLl.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent commentIntent = new Intent(getContext(),
                            CommentActivity.class);
                    commentIntent.putExtra("Job", job);
                    commentIntent.putExtra("type", 0);
                    getContext().startActivity(commentIntent);

                }
            });

            // The job's tel serves as the chat user id.
            holder.mChatLl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String username = job.getTel();
                    // Chat is refused when the job's tel matches the logged-in user name.
                    if (username.equals(SecretChatApplication.getInstance()
                            .getUserName()))
                        // 不能和自己聊天
                        Toast.makeText(
                                getContext(),
                                getContext().getResources().getString(
                                    R.string.Cant_chat_with_yourself), Toast.LENGTH_SHORT)
                                .show();
                    else
                    {
                        Intent intent = new Intent(getContext(),
                                ChatActivity.class);
                        // it is single chat
                        intent.putExtra("userId", username);
                        intent.putExtra("nickName", publisher.getAnonyname());
                        // Before the chat opens, the publisher is saved as a contact with the tel,
                        // anonymous name and head path used for this chat.
                        UserInfo entity = new UserInfo();
                        entity.setTel(username);
                        entity.setNickName(publisher.getAnonyname());
                        entity.setHeadImage(publisher.getHead());
                        new UserInfoDao(mContext).saveContact(entity);
                        getContext().startActivity(intent);
                    }
                }
            });

            holder.mShareLl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sharing goes through the row's listener with 1 as its last argument, where
                    // collect and praise pass 0.
                    mListener.onShareClick(v,job,1);
                }
            });

            holder.mCommentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent commentIntent = new Intent(getContext(),
                            CommentActivity.class);
                    commentIntent.putExtra("Job", job);
                    commentIntent.putExtra("type", 0);
                    getContext().startActivity(commentIntent);

                }
            });

            // Tapping a listed comment opens a bottom reply dialog. The position indexes
            // job.getComment() directly, which matches the displayed copy because the first items
            // were copied in order.
            holder.mListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
                        {

                            final Commiter commiter = job.getComment().get(position)
                                    .getCommiter();
                            // Reads the name text as rendered. For a reply such as "A回复B", the
                            // split keeps the part before 回复, so the hint reads 回复A.
                            String name = ((TextView) view
                                    .findViewById(R.id.item_plaza_go_away_name))
                                    .getText().toString().trim();
                            String[] names = null;
                            if (name.contains("回复"))
                                names = name.split("回复");

                            // The dialog is shown before its window content and attributes are
                            // set, so the custom layout replaces the default dialog content on the
                            // live window.
                            final AlertDialog dialog = new AlertDialog.Builder(
                                    mActivity).create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();

                            Window window = dialog.getWindow();
                            window.setContentView(R.layout.dialog); // 为弹出框
                                                                    // 设置布局
                            WindowManager.LayoutParams params = window
                                    .getAttributes();
                            // Full width, anchored to the bottom, dimmed to half behind it, with
                            // the soft keyboard shown so the reply field can be typed into at
                            // once.
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
                            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            params.dimAmount = 0.5f;
                            window.setGravity(Gravity.BOTTOM);
                            window.setAttributes(params);

                            final EditText content = (EditText) window
                                    .findViewById(R.id.content);
                            content.setHint(names == null ? "回复" + name : "回复"
                                    + names[0]);
                            window.findViewById(R.id.sumbit).setOnClickListener(
                                    new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // Dismisses first, then sends the trimmed text for
                                            // this job with type 0, targeting the clicked
                                            // comment's commiter.
                                            dialog.dismiss();
                                            new NetComment(mContext, content
                                                    .getText().toString().trim(),
                                                    job, 0, commiter);
                                        }
                                    });
                        }
                    });

            // Tapping the head opens the publisher's GoAway list, passing the job and kind 1.
            holder.mHeadIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(
                            new Intent(getContext(), UserAllGoAwayActivity.class)
                                    .putExtra("Job", job).putExtra("kind",1));
                }
            });
        }
        return convertView;
    }

    //Holder类
    static class ViewHolder
    {
        /**
         * The RelativeLayout holding the background image. It takes the detail-screen click.
         */
        RelativeLayout mPlazaLl;//PlazaLayout
        ImageView mBackgroundIv;//背景
        TextView mPraiseCountTv;//praiseCount
        TextView mCommentCountTv;//CommentCount
        /**
         * Filled from the same tag list as mTagGv, but with a different item layout.
         */
        ExpandableHeightGridView mGridView;//标签
        ImageView mCollectIv;//collect
        LinearLayout mPraiseLl;//praise
        LinearLayout mCommentLl;//Comment
        LinearLayout mChatLl;//Chat
        LinearLayout mShareLl;//Share
        RoundAngleImageView mHeadIv;//head
        TextView mNameTv;//name
        ExpandableHeightListView mListView;//评论列表
        TextView mTimeTv;//Time
        /**
         * Container for the more-comments link, visible only when a job has over three comments.
         */
        LinearLayout mCommentTv;
        
        //About
        TextView mAboutEt;//AboutText
        TextView mAddressTv;//工作地址
        TextView mSalaryTv;//薪资
        TextView mWorkTimeTv;//工作年限
        TextView mDomainTv;//专业领域
        TextView mJobTv;//职位
        ExpandableHeightGridView mTagGv;//标签GridView
    }

    /**
     * Shows the dialog layout through a builder. Submit toasts "1" followed by the trimmed input.
     */
    public void showDialogWithoutFragment(View view)
    {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog, null);
        // The AlertDialog returned by show is not kept, so submit cannot dismiss it.
        builder.setView(v).show();

        final EditText edit = (EditText) v.findViewById(R.id.content);

        v.findViewById(R.id.sumbit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toaster.showLong(mContext, "1" + edit.getText().toString().trim());
            }
        });
    }

    private Activity mActivity;

    long lastToast = 0;

    /**
     * The base adapter's end-of-list hook is overridden with no action.
     */
    @Override
    protected void onLastItemVisible()
    {
    }

    /**
     * Builds fresh options on each call, caching loaded images in memory and on disk.
     */
    static DisplayImageOptions cacheImage()
    {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * Filters in place before delegating. The list must support remove, because null jobs and jobs
     * without a publisher are deleted from the caller's list itself.
     */
    @Override
    public void addAll(List<? extends Job> list)
    {
        if(list!=null) {
            int size = list.size();
            // Walks backwards so removing index i never shifts items not yet checked. For example,
            // [A, null, B without publisher] ends as [A].
            for (int i = size - 1; i >= 0; i--) {
                Job job = list.get(i);
                if (job == null) {
                    list.remove(i);
                    continue;
                }
                Publisher publisher = job.getPublisher();

                if (publisher == null) {
                    list.remove(i);
                }
            }
        }else
            return;
        super.addAll(list);
    }

    /**
     * 保存ListView的状态
     */
    private int position = 0;
    /**
     * Pixel offset of the first visible row, stored with position so a caller can restore the
     * scroll state.
     */
    private int top = 0;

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

    /**
     * Current page index, starting at 0. It is moved by pageAdd and pageReset.
     */
    private int page = 0;
    /**
     * Set by callers through setIsLastPage, and cleared again by pageReset.
     */
    private boolean isLastPage = false;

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
     * Advances the page by one. It does not consult isLastPage.
     */
    public void pageAdd() {
        this.page++;
    }

    /**
     * Restores the initial paging state: page 0 and not on the last page.
     */
    public void pageReset() {
        this.page = 0;
        isLastPage = false;

    }

}
