/*
 * Shows the friends' path timeline by giving PathMessageActivity its own fetch task. getData
 * fetches one page of MPath items into tempDataModel and reports progress 50. It then queues
 * portrait URLs and loads each queued bitmap into its entry. It returns 1 on success and 0 when
 * the paths request or a bitmap download fails.
 */
package com.fenrario.mowb.action;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenrario.mowb.R;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

import weibo4j.MPath;
import weibo4j.Paging;
import weibo4j.Post;
import weibo4j.WeiboException;

public class MPathMessageActivity extends PathMessageActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sets the title bar text to the home string.
        initTitileBar(getString(R.string.my_main_home), true);
    }

    @Override
    protected AsyncTask getFetchDataTask()
    {
        return new MyFetchDataTask();
    }

    protected class MyFetchDataTask extends FetchDataTask
    {
        protected MyFetchDataTask()
        {
            super();            
        }
        /***********************************
         * fetch friends' paths and their portraits
         ***********************************/
        @Override
        protected Integer getData()
        {
            try
            {
            	// Reset the temporary data model and image urls
            	tempDataModel.clear();
            	tempUrls.clear();
                Post weibo = new Post("", "");
                List<MPath> paths;
                // A negative last_id asks by page number alone; otherwise last_id is also sent
                // with the page.
                if (last_id < 0)
                    paths = weibo.mgetFriendsPath(new Paging(page.intValue()));
                else
                    paths = weibo.mgetFriendsPath(new Paging(last_id, page.intValue()));
                for (MPath path : paths)
                {
                    tempDataModel.add(path);
                }
                // The paths are in the model before any portrait is fetched, so progress reaches
                // 50 ahead of the image work.
                publishProgress(50);
                
                // Collect portrait urls, from the network or the cache only
                for (MPath path : paths)
                {
                    // With potraitLevel above zero a URL can be queued in tempUrls for download;
                    // the cache-only call isn't given tempUrls, so it queues nothing to download.
                    if (potraitLevel > 0)
                        BitmapUtil.addImgeUrl(path.getUser()
                                .getProfileImageURL(), cacheDir, tempUrls, cacheImageUrls);
                    else
                        BitmapUtil.addImgeUrlFromCache(path.getUser()
                                .getProfileImageURL(), cacheDir, cacheImageUrls);
                }
                try
                {
                    // Load potraits
                    if (tempUrls != null)
                    {
                        Bitmap bitmap = null;
                        // Each downloaded bitmap is stored on its own entry; the first IOException
                        // ends the loop, and later entries keep no bitmap.
                        for (int i = 0; i < tempUrls.size(); i++)
                        {
                            bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
                            tempUrls.get(i).bitmap = bitmap;
                        }
                    }
                    Log.d("picture thread", "Loading User Icon finished");
                }
                catch (IOException e)
                {
                    Log.d("picture thread", e.getStackTrace().toString());
                    // The items already added to tempDataModel stay there even though 0 is
                    // returned.
                    return 0;
                }
            }
            catch (WeiboException e)
            {
                // A failed paths request returns 0 before any item or URL is collected.
                Log.d("picture thread", e.getStackTrace().toString());
                return 0;
            }

            return 1;
        }
    }
}
