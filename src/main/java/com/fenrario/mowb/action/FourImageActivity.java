/*
 * Builds a picture post from a downloaded template and four short texts, then uploads it through
 * the shared Weibo client in StaticInfo. The template button picks a saved template, and the write
 * button round-trips the happy, plan, news and mood texts through FourImageEditActivity in a
 * Bundle. On each edit result the template and the texts are drawn onto a 320x380 bitmap shown in
 * the ImageView. FetchDataTask reads a JSON list of template URLs and names, downloads the images
 * and saves them into cacheDir. PostWeiboTask uploads what the ImageView shows, with the happy
 * text as the status, and the isEmpty flag keeps the two tasks from overlapping.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;
import com.fenrario.mowb.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import weibo4j.Weibo;
import weibo4j.WeiboImage;
import weibo4j.http.ImageItem;

public class FourImageActivity extends TitleActivity
{
    /**
     * Request codes let onActivityResult tell a template pick (1) from an edit result (2).
     */
    private static final int CHOOSE_AN_IMAGE_REQUEST = 1;
    private static final int EDIT_REQUEST = 2;
    private ImageView imageView;
    /**
     * bitmap holds the chosen template as decoded; newb is the composed picture, rebuilt from
     * scratch on every edit result.
     */
    private Bitmap bitmap, newb;
    private String cacheDir;
    /**
     * The four texts start empty and are replaced by whatever the edit screen returns; happy also
     * becomes the status text of the post.
     */
    private String happy = "";
    private String plan = "";
    private String news = "";
    private String mood = "";
    private Bundle bundle;
    /**
     * Idle flag shared by both tasks. A task's background work runs only while it is true.
     * FetchDataTask sets it to false when it starts, and both tasks set it back to true in
     * onPostExecute.
     */
    private boolean isEmpty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fourimage);
        initTitileBar(getString(R.string.four_note), false);

        // Used by FetchDataTask, whose onPostExecute saves downloaded templates into this
        // directory.
        cacheDir = MyCacheManager.getFourImageDir(getBaseContext());

        ((Button) findViewById(R.id.btnClose))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        FourImageActivity.this.finish();

                    }
                });

        // 模板
        ((Button) findViewById(R.id.btnTemplate))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // This local shadows the field and is looked up again with the activity
                        // itself as context.
                        String cacheDir = MyCacheManager
                                .getFourImageDir(FourImageActivity.this);
                        // Adds a bucketId query parameter computed by BitmapUtil from the cache
                        // directory, so the pick request names the folder where downloaded
                        // templates are saved.
                        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                .buildUpon()
                                .appendQueryParameter("bucketId",
                                        BitmapUtil.getBucketId(cacheDir))
                                .build();
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(uri);

                        // 打开图片选择界面，并等待返回选中的图片
                        startActivityForResult(intent,
                                CHOOSE_AN_IMAGE_REQUEST);

                    }
                });

        // 下载模板
        ((Button) findViewById(R.id.btnDownload))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // 读入数据
                        new FetchDataTask().execute(0);

                    }
                });

        // 写字
        ((Button) findViewById(R.id.btnWrite))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Started by action string; the current texts go along so the edit screen
                        // opens prefilled with them.
                        Intent intent = new Intent(
                                "mowb.action.FourImageEditActivity");
                        Bundle bundle = new Bundle();
                        bundle.putString("happy", happy);
                        bundle.putString("plan", plan);
                        bundle.putString("news", news);
                        bundle.putString("mood", mood);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, EDIT_REQUEST);
                    }
                });

        // 提交
        ((Button) findViewById(R.id.btnSend))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // 发布微博
                        new PostWeiboTask().execute(happy);

                    }
                });

        imageView = (ImageView) findViewById(R.id.ItemImage);

        happy = "";
        plan = "";
        news = "";
        mood = "";
    }

    /**
     * 处理选择模板图片与编辑文字后的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 就去看看是哪个
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == CHOOSE_AN_IMAGE_REQUEST)
            {
                try
                {
                    // 获得这个图片的URI
                    Uri chosenImageUri = data.getData();
                    Log.i("url", chosenImageUri.toString());
                    ContentResolver cr = this.getContentResolver();
                    // 用这个 URI 来创建bitmap对象
                    bitmap = BitmapUtil.getPicFromBytes(
                            FileUtil.readStream(cr.openInputStream(Uri
                                    .parse(chosenImageUri.toString()))), null);
                    imageView.setImageBitmap(bitmap);
                }
                catch (Exception e)
                {

                    System.out.println(e.getMessage());
                }
            }
            // 开始写字
            else if (requestCode == EDIT_REQUEST)
            {
                // An edit result replaces all four texts at once, so a later post and a later edit
                // start from these values.
                bundle = data.getExtras();
                happy = bundle.getString("happy");
                plan = bundle.getString("plan");
                news = bundle.getString("news");
                mood = bundle.getString("mood");
                // The layout fits inside 320x380: a date strip of 300x48 at (60,10), then a 2x2
                // grid of 150x150 boxes with columns at x=6 and x=165 and rows at y=66 and y=225.
                // The right column spans 165 to 315 and the bottom row spans 225 to 375.
                int iSize = 380;
                Paint myPaint = new Paint();
                myPaint.setStyle(Paint.Style.FILL);

                newb = Bitmap
                        .createBitmap(320, iSize, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(newb);
                // The template is drawn unscaled at the origin, so any part beyond 320x380 is
                // clipped. Without a template the text is drawn over a transparent background.
                if (bitmap != null)
                    cv.drawBitmap(bitmap, 0, 0, myPaint);

                myPaint.setColor(Color.BLACK);
                myPaint.setTextSize(20);

                // 绘制日期
                cv.drawBitmap(BitmapUtil.text2Bitmap(getBaseContext(),
                        getString(R.string.date) + getHeadInfo(), 300, 48), 60,
                        10, myPaint);

                // Each box holds its hint label, a line break and the user's text, rendered to a
                // bitmap by BitmapUtil.text2Bitmap.
                cv.drawBitmap(BitmapUtil.text2Bitmap(getBaseContext(),
                        getString(R.string.happy_text_hint)
                                + "\n"
                                + bundle.getString("happy"), 150, 150), 6, 66,
                        myPaint);
                cv.drawBitmap(BitmapUtil.text2Bitmap(getBaseContext(),
                        getString(R.string.plan_text_hint) + "\n"
                                + bundle.getString("plan"), 150, 150), 165, 66,
                        myPaint);
                cv.drawBitmap(BitmapUtil.text2Bitmap(getBaseContext(),
                        getString(R.string.news_text_hint) + "\n"
                                + bundle.getString("news"), 150, 150), 6, 225,
                        myPaint);
                cv.drawBitmap(BitmapUtil.text2Bitmap(getBaseContext(),
                        getString(R.string.mood_text_hint) + "\n"
                                + bundle.getString("mood"), 150, 150), 165,
                        225, myPaint);
                imageView.setImageBitmap(newb);
            }

        }
    }

    /**
     * Formats the current local time as year-month-day and 24-hour hours:minutes:seconds for the
     * date strip.
     */
    private String getHeadInfo()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    private class PostWeiboTask extends AsyncTask<String, Integer, Integer>
    {
        /**
         * The dialog is created with the task, so each post needs a new PostWeiboTask, as execute
         * allows only one run per task anyway.
         */
        private ProgressDialog dialog = new ProgressDialog(FourImageActivity.this);

        // 获得图像文件的二进制值
        private Bitmap InfoBitmap = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.title_publish) + "...");
            dialog.show();

            // The upload is taken from the view's drawing cache, here on the UI thread. It is
            // therefore what the ImageView currently renders at its on-screen size, not newb itself.
            imageView.setDrawingCacheEnabled(true);

            // If the view yields no drawing cache, InfoBitmap stays null and compress in
            // doInBackground throws, which the catch turns into 0.
            InfoBitmap = imageView.getDrawingCache();
        }

        @Override
        protected void onPostExecute(Integer result)
        {

            super.onPostExecute(result);
            dialog.dismiss();

            // On 1 the activity closes after the success toast; on 0 it stays open so the user can
            // post again.
            if (result != 0)
            {
                Toast.makeText(FourImageActivity.this,
                        getString(R.string.succeed_in_sending_report_info),
                        Toast.LENGTH_LONG).show();
                FourImageActivity.this.finish();
            }
            else
            {
                Toast.makeText(FourImageActivity.this,
                        getString(R.string.fail_to_send_report_info),
                        Toast.LENGTH_LONG).show();
            }

            // 重置标记
            isEmpty = true;
        }

        @Override
        protected Integer doInBackground(String... text)
        {
            // While a download is running the flag is false, so a post started then returns 0 and
            // shows the failure toast without uploading.
            if (isEmpty)
            {
                String statusContent = text[0];
                try
                {
                    Weibo weibo = StaticInfo.weibo;

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // PNG is lossless, so the quality value 100 has no effect on the bytes.
                    InfoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                    byte[] bytes = baos.toByteArray();

                    // The image goes into the upload under the part name "pic".
                    ImageItem item = new ImageItem("pic", bytes);

                    // The status text is URL-encoded as UTF-8 before the upload; any exception in
                    // this block makes the task report 0.
                    weibo4j.Status status = weibo.uploadStatus(
                            URLEncoder.encode(statusContent, "UTF-8"), item);
                    System.out.println(status.getId() + " : "
                            + status.getText() + "  " + status.getCreatedAt());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return 0;
                }
                return 1;
            }
            else
                return 0;
        }
    }

    /**
     * 下载模板图像并存入缓存
     */
    protected class FetchDataTask extends AsyncTask<Integer, Integer, Integer>
    {
        /**
         * Base address answered with a JSON array of objects, each carrying a URL-encoded fileurl
         * and a filename.
         */
        private static final String MOWB_FOURIMAGE_URL = "http://images.example/fourimage/";
        private ProgressDialog dialog = new ProgressDialog(
                FourImageActivity.this);

        /**
         * Both lists are filled by BitmapUtil.addImgeUrlWithName; only the entries in tempUrls are
         * downloaded and saved by this task.
         */
        private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
        private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();

        public FetchDataTask()
        {
        }

        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();
            dialog.setMessage(getString(R.string.download) + "...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            dialog.dismiss();

            // 图像加载任务
            if (result != 0)
            {
                // Each downloaded image is saved into cacheDir under its JSON filename with the
                // current time; entries whose download gave null are skipped.
                for (WeiboImage info : tempUrls)
                {
                    if (info.bitmap != null)
                    {
                        MyCacheManager.saveFourImage(getContentResolver(),
                                System.currentTimeMillis(), cacheDir, info.name,
                                info.bitmap);
                    }
                }

            }
            else
            {
                // A failed download shows the same failure message as a failed post.
                Toast.makeText(FourImageActivity.this,
                        getString(R.string.fail_to_send_report_info),
                        Toast.LENGTH_LONG).show();
            }

            // 重置标记
            isEmpty = true;
        }

        /**
         * Nothing is shown here beyond the superclass call, so publishProgress(50) has no visible
         * effect.
         */
        @Override
        protected void onProgressUpdate(Integer... values)
        {

            super.onProgressUpdate(values);

        }

        @Override
        protected Integer doInBackground(Integer... i)
        {

            if (isEmpty)
            {
                // The flag is cleared before any network work, so a post or another download
                // started meanwhile returns 0 until onPostExecute sets it back.
                isEmpty = false;
                // 从服务器读取模板列表（JSON），再下载其中的图像
                try
                {

                    tempUrls.clear();
                    byte[] json = BitmapUtil.getHttpFile(MOWB_FOURIMAGE_URL);

                    // A null response skips parsing, yet the task still returns 1 with an empty
                    // list, so nothing is saved and no message appears.
                    if (json != null)
                    {
                        JSONArray jsonObjs = new JSONArray(new String(json,
                                "utf-8"));

                        for (int index = 0; index < jsonObjs.length(); index++)
                        {
                            JSONObject jsonObj = jsonObjs.getJSONObject(index);
                            // 获得JSON数据中图像的地址
                            BitmapUtil.addImgeUrlWithName(URLDecoder
                                    .decode(jsonObj.getString("fileurl")),
                                    cacheDir, tempUrls, cacheImageUrls,
                                    jsonObj.getString("filename"));

                        }

                        publishProgress(50);

                        try
                        {
                            // 网络中取图像
                            if (tempUrls != null)
                            {
                                // Images are fetched one after another. An IOException ends the
                                // loop with 0, and onPostExecute then saves none of the images
                                // already fetched.
                                for (int index = 0; index < tempUrls.size(); index++)
                                {
                                    Bitmap bm = BitmapUtil.getBitmap(tempUrls
                                            .get(index).url);

                                    tempUrls.get(index).bitmap = bm;
                                }
                            }
                            Log.d("picture thread", "Loading User Icon finished");
                        }
                        catch (IOException e)
                        {
                            Log.d("picture thread", e.getStackTrace()
                                    .toString());
                            return 0;
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.d("picture thread", e.getStackTrace().toString());
                    return 0;
                }
                return 1;
            }
            else
                return 0;
        }
    }
}
