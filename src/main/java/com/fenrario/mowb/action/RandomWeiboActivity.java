/*
 * Shows the public timeline in the StatusActivity list by swapping in its own fetch task. Each
 * fetch loads the public timeline, limited to statuses after since_id once that is set, and hands
 * the statuses on. It then collects profile and thumbnail image URLs according to potraitLevel and
 * imageLevel, and downloads bitmaps for the URLs gathered in tempUrls.
 */
package com.fenrario.mowb.action;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenrario.mowb.R;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

import weibo4j.Status;
import weibo4j.Weibo;
import weibo4j.WeiboException;

public class RandomWeiboActivity extends StatusActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initTitileBar(getString(R.string.link_lookaround),true);


	}

	@Override
	protected AsyncTask getFetchDataTask()
	{
		// Replaces the base task so every fetch runs MyFetchDataTask.
		return new MyFetchDataTask();

	}

	protected class MyFetchDataTask extends FetchDataTask
	{

		@Override
		protected Integer getData()
		{
			try
			{
				// Both buffers are emptied so each run holds only this fetch's statuses and URLs.
				tempDataModel.clear();

				tempUrls.clear();
				Weibo weibo = StaticInfo.weibo;
				List<weibo4j.Status> statuses;
				Log.i("since_id", since_id + "");
				// A since_id below zero means none has been recorded yet, so the whole current
				// public timeline is fetched.
				if (since_id < 0)
				{
					statuses = weibo.getPublicTimeline();
				}
				else
				{
					statuses = weibo.getPublicTimeline(since_id);
				}
				for (weibo4j.Status status : statuses)
				{
					tempDataModel.add(status);
				}
				// Statuses go to onProgressUpdate on the UI thread before any image work, so they
				// can appear while images load.
				publishProgress(50);

				for (weibo4j.Status status : statuses)
				{

					// Only addImgeUrl is given tempUrls, whose entries are downloaded below; the
					// FromCache variant receives only the cache list.
					if (potraitLevel > 0)
					{
						BitmapUtil.addImgeUrl(status.getUser()
								.getProfileImageURL(), cacheDir, tempUrls,
								cacheImageUrls);
					}
					else
					{
						BitmapUtil.addImgeUrlFromCache(status.getUser()
								.getProfileImageURL(), cacheDir, cacheImageUrls);
					}
					if (imageLevel > 0)
					{
						BitmapUtil.addImgeUrl(status.getThumbnail_pic(),
								cacheDir, tempUrls, cacheImageUrls);
						if (status.getRetweetDetails() != null)
						{
							BitmapUtil.addImgeUrl(status.getRetweetDetails()
									.getThumbnail_pic(), cacheDir, tempUrls,
									cacheImageUrls);
						}
					}

					else
					{
						BitmapUtil.addImgeUrlFromCache(status.getUser()
								.getProfileImageURL(), cacheDir, cacheImageUrls);
					}
				}
				try
				{
					if (tempUrls != null)
					{
						for (int i = 0; i < tempUrls.size(); i++)
						{
							Bitmap bmp = BitmapUtil.getBitmap(tempUrls
									.get(i).url);
							// Each bitmap is stored back on its tempUrls entry; one IOException
							// stops the loop and returns 0, although the statuses were already
							// published.
							tempUrls.get(i).bitmap = bmp;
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
				// A failed timeline request returns 0 before anything is published.
				return 0;
			}

			return 1;
		}

	}
}
