/*
 * Home timeline screen on top of StatusActivity, with its own fetch task for the data. The task
 * pulls a friends-timeline page from the shared Weibo client and collects the statuses. It queues
 * avatar and thumbnail URLs according to potraitLevel and imageLevel, then downloads the queued
 * images in the background. A title-bar button opens a user picker, and each user picked there is
 * opened in a user weibo screen. When the recalculated since_id grows, it is stored in StaticInfo
 * and announced by broadcast.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import weibo4j.Paging;
import weibo4j.User;
import weibo4j.Weibo;
import weibo4j.WeiboException;

public class HomeActivity extends StatusActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initTitileBar(getString(R.string.my_main_home), true);
    }

    @Override
    protected void initPopMenu()
    {

        ImageButton btn = (ImageButton) findViewById(R.id.title_bar_menu_button);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Request code 302 is the one onActivityResult checks for the picked users.
                HomeActivity.this.startActivityForResult(new Intent(
                        "mowb.action.UserSelectActivity"), 302);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // 得到数据
            if (requestCode == 302)
            {
                // The "data" extra is cast to a list of User; each user starts its own
                // UserWeiboActivity with type 3, so picking three users opens three screens one
                // above another.
                ArrayList<User> users = (ArrayList<User>) data.getExtras().get(
                        "data");
                for (User user : users)
                {
                    // 切换到用户微博
                    Intent intent = new Intent("mowb.action.UserWeiboActivity");
                    Bundle b = new Bundle();
                    b.putSerializable("user", user);
                    b.putInt("type", 3);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected AsyncTask getFetchDataTask()
    {
        // Overrides the StatusActivity hook so that fetches use the home-timeline loader below.
        return new MyFetchDataTask();
    }

    /**
     * 取weibo内容与用户图像
     */
    protected class MyFetchDataTask extends StatusActivity.FetchDataTask
    {

        @Override
        protected Integer getData()
        {

            try
            {
                // Clears the rows and download queue from any earlier call so they are not added
                // twice.
                tempDataModel.clear();
                tempUrls.clear();
                Weibo weibo = StaticInfo.weibo;

                List<weibo4j.Status> statuses;
                // A negative last_id fetches by page number alone; otherwise last_id is passed
                // along with the page to Paging.
                if (last_id < 0)
                    statuses = weibo.getFriendsTimeline(new Paging(page));
                else
                    statuses = weibo
                            .getFriendsTimeline(new Paging(last_id, page));

                for (weibo4j.Status status : statuses)
                {
                    tempDataModel.add(status);
                }
                publishProgress(50);
                for (weibo4j.Status status : statuses)
                {

                    // With potraitLevel above zero, addImgeUrl is given tempUrls and can queue the
                    // avatar for download. At zero or below, addImgeUrlFromCache receives no
                    // tempUrls, so no avatar is downloaded.
                    if (HomeActivity.this.potraitLevel > 0)
                        BitmapUtil.addImgeUrl(status.getUser()
                                .getProfileImageURL(), cacheDir, tempUrls,
                                cacheImageUrls);
                    else
                        // 只从缓存中取
                        BitmapUtil.addImgeUrlFromCache(status.getUser()
                                .getProfileImageURL(), cacheDir,
                                cacheImageUrls);
                    // The same rule holds for thumbnails, including the thumbnail of a retweeted
                    // status when there is one.
                    if (HomeActivity.this.imageLevel > 0)
                    {

                        BitmapUtil.addImgeUrl(status.getThumbnail_pic(),
                                cacheDir, tempUrls, cacheImageUrls);
                        // 转发微博中的图像
                        if (status.getRetweetDetails() != null)
                            BitmapUtil.addImgeUrl(status.getRetweetDetails()
                                    .getThumbnail_pic(), cacheDir, tempUrls,
                                    cacheImageUrls);
                    }
                    else
                    {
                        BitmapUtil.addImgeUrlFromCache(status.getThumbnail_pic(),
                                cacheDir, cacheImageUrls);
                        if (status.getRetweetDetails() != null)
                            BitmapUtil.addImgeUrlFromCache(status.getRetweetDetails()
                                    .getThumbnail_pic(), cacheDir, cacheImageUrls);
                    }
                }

                try
                {
                    // 网络中取图像
                    if (tempUrls != null)
                    {
                        // Downloads run one after another; an IOException stops them with 0, as
                        // does a WeiboException from the timeline call.
                        for (int i = 0; i < tempUrls.size(); i++)
                        {
                            Bitmap bm = BitmapUtil.getBitmap(tempUrls.get(i).url);
                            tempUrls.get(i).bitmap = bm;
                        }
                    }
                    Log.d("picture thread", "Loading User Icon finished");
                }
                catch (IOException e)
                {
                    Log.d("picture thread", e.getStackTrace().toString());
                    return 0;
                }
            }
            catch (WeiboException e)
            {
                Log.d("picture thread", e.getStackTrace().toString());
                return 0;
            }
            return 1;
        }

        /**
         * 重新设置since_id max_id的取值
         */
        @Override
        protected void setMaxId()
        {
            // Only a since_id larger than the stored one is kept and announced, so loading older
            // pages never lowers it. For example, with 100 stored, 120 is saved and broadcast,
            // while 90 changes nothing.
            super.setMaxId();
            if (since_id > StaticInfo.since_id)
            {
                StaticInfo.since_id = since_id;

                // 广播通知since_id已变化
                Intent intent = new Intent("com.fenrario.mowb.action.service.stop");
                Bundle bundle = new Bundle();
                bundle.putInt("change", 12);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        }
    }
}
