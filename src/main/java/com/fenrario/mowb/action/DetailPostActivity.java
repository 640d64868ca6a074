/*
 * Shows the detail screen for one microblog post, which arrives as a serializable MPost under
 * "status" in the launching intent. initView fills in the author, date, location, text and any
 * retweeted post, and makes links in the text clickable. FetchDataTask then collects the avatar,
 * thumbnail and emotion image URLs and fetches the bitmaps on a worker thread, so the images
 * appear later than the text. On the UI thread it stores them in the static imageModel and sets
 * the image views. FavoriteTask and DeleteTask call the Post API, each guarded by its own instance
 * flag, while the button handlers and onActivityResult start share intents or other activities for
 * the same status.
 */
package com.fenrario.mowb.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrario.mowb.R;
import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;
import com.fenrario.mowb.util.BitmapUtil;
import com.fenrario.mowb.util.TextViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.MPost;
import weibo4j.Post;
import weibo4j.WeiboImage;

/**
 * This is for microblog detail
 */
public class DetailPostActivity extends TitleActivity {
    
    /**
     * data model
     */
	public static List<MPost> dataModel = new ArrayList<MPost>();
	/**
	 * image model
	 */
	public static Map<String, WeiboImage> imageModel = new HashMap<String, WeiboImage>();
	/**
	 * top id
	 */
	public static long since_id = -1;
	/**
	 * last id
	 */
	public static long last_id = -1;
	
	/**
	 * global status information
	 */
	private MPost status;
	
	/**
	 * Directory used to save downloaded images and to load cached ones, copied from StaticInfo
	 * when the activity is created.
	 */
	private String cacheDir;
	
	/**
	 * Taken from the download_image_size preference, with a floor of 1.
	 */
	private int imageLevel = 0;
	
	/**
     * new data loading whether
     */
    private boolean isFetctData = false;
	
    /**
     * Cleared while a FavoriteTask is working, so a favorite request started in the meantime does
     * nothing and reports 0.
     */
    private boolean canFavorite = true;
    /**
     * Cleared while a DeleteTask is working, with the same effect for delete requests.
     */
    private boolean canDelete = true;
    
    
    /**
     * Steps run in a fixed order: the status must be read before initView, and initView must fill
     * the text views before FetchDataTask starts, because the task reads emotion URLs from those
     * views' text.
     */
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.detailpost);
    	this.cacheDir = StaticInfo.cacheDir;
    	// The launching intent must carry extras. Without them getExtras returns null and this
    	// line throws; a missing "status" entry fails later, when initView reads the status.
    	this.status = (MPost) this.getIntent().getExtras().getSerializable("status"); 
    	
    	initView();
    	
    	initTitileBar(getString(R.string.weibo_detail),false);
    
    	addClickListeners();
    	// The preference is stored as a string, so it is parsed here; a value that is not a number
    	// throws NumberFormatException. "1" is used when the key is absent.
    	imageLevel = Integer.parseInt(StaticInfo.sp.getString("download_image_size","1"));
    	if(imageLevel<1) imageLevel=1;
    	// The status id goes in as a string, but doInBackground only stores it and reads
    	// everything else from the status field.
    	new FetchDataTask().execute((this.status.getId()+""));
    }
    
    private void addClickListeners(){
    	 this.findViewById(R.id.tvRefresh).setOnClickListener(new View.OnClickListener(){

 			public void onClick(View v) {
 				// A refresh while a fetch is still running returns 0 at once, because
 				// doInBackground sees isFetctData set.
 				new FetchDataTask().execute((status.getId()+""));
 			}
 			   
 		});
		
    	this.findViewById(R.id.tvComment).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Opens the comment screen in editable mode, unlike ItemComment in initView, which
				// opens it with readonly set to true.
				Intent intent1 = new Intent("mowb.action.CommentTipActivity");
				Bundle bun=new Bundle();
				bun.putSerializable("status", status);
				bun.putBoolean("readonly",false);
				intent1.putExtras(bun);
				startActivity(intent1);
				
			}
			   
		});
    	
	    this.findViewById(R.id.tvForward).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {

				// Puts the post text into an SMS draft and appends the original picture URL after
				// a space when there is one. For example, text "hi" and picture "p" give "hi p".
				Intent it = new Intent(android.content.Intent.ACTION_VIEW);
				if(TextUtils.isEmpty(status.getOriginal_pic())){
					it.putExtra("sms_body", status.getText());
				}else{
					it.putExtra("sms_body", status.getText()+" "+status.getOriginal_pic());
				}
				it.setType("vnd.android-dir/mms-sms");
				startActivity(Intent.createChooser(it, getString(R.string.share)));
			}
			   
		});
	    
	    this.findViewById(R.id.tvFavorite).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The second argument selects the call in FavoriteTask: 1 adds the favorite and
				// any other value removes it.
				new FavoriteTask().execute(status.getId(),(long)1);				
			}
			   
	    });
	    
	    this.findViewById(R.id.tvMore).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				  // Shares the post text with the retweeted text appended directly, with no
				  // separator, so "a" and "b" are sent as "ab".
				  Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
		            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.weibo_share));         
		            String shareText=status.getText();
		            if(status.getRetweetDetails()!=null){
		            	shareText+=status.getRetweetDetails().getText();
		            }
		            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);                
		            intent.setType("application/octet-stream");
		            startActivity(Intent.createChooser(intent, getString(R.string.share)));  
				
			}
			   
		});		
	    
	    // Tapping the author header opens that user's profile with the User object from the
	    // status.
	    RelativeLayout infoTab=(RelativeLayout)this.findViewById(R.id.user_profile);
	    infoTab.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent("mowb.action.MUserInfoActivity");
                Bundle bun=new Bundle();
                bun.putSerializable("user", status.getUser());
                intent.putExtras(bun);
                startActivity(intent);
            }
	        
	    });
	        
	    
    }
    
    
    /**
    * 
    * 处理Activity调用结果
    */

   protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
   	super.onActivityResult(requestCode, resultCode, data);
       // Only RESULT_OK is handled; every other result code leaves the screen as it is.
       switch (resultCode) { 
      	case RESULT_OK: {
	           	// A missing "choice" gives -1, which matches no case and does nothing.
	           	int choice=data.getIntExtra("choice",-1);
	           	switch(requestCode){
	           		// Request 301 carries a menu choice. A RESULT_OK for any other request code
	           		// closes this screen.
	           		case 301:
			           	switch(choice){
			           		case 1:
								// Choice 1 builds the same SMS draft as the forward button.
								Intent sms = new Intent(android.content.Intent.ACTION_VIEW);
								if(TextUtils.isEmpty(status.getOriginal_pic())){
									sms.putExtra("sms_body", status.getText());
								}else{
									sms.putExtra("sms_body", status.getText()+" "+status.getOriginal_pic());
								} 
								sms.setType("vnd.android-dir/mms-sms");
								startActivity(Intent.createChooser(sms, getString(R.string.share)));
			           			break;
			           		case 2:
			           			// Choice 2 deletes the post. Only the success toast follows; the
			           			// screen stays open afterwards.
			           			new DeleteTask().execute(status.getId());
			           			break;
			           		case 4:
								// Choice 4 opens a direct message to the post's author.
								Intent intent2 = new Intent("mowb.action.SendMessageActivity");
								Bundle bun2=new Bundle();
								bun2.putSerializable("user", status.getUser());
								intent2.putExtras(bun2);
								startActivity(intent2);
								break;
			           		case 5:
		          				// Choice 5 passes 2, so FavoriteTask removes the favorite instead
		          				// of adding it.
		          				new FavoriteTask().execute(status.getId(),(long)2);
			           			break;	
			           		case 6:
								// Choice 6 sends the retweeted post's text and picture when there
								// is a retweet, and the post itself when there is not.
								Intent retweetSms = new Intent(android.content.Intent.ACTION_VIEW);
								if(status.getRetweetDetails()!=null){
									if(TextUtils.isEmpty(status.getRetweetDetails().getOriginal_pic())){
										retweetSms.putExtra("sms_body", status.getRetweetDetails().getText());
									}else{
										retweetSms.putExtra("sms_body", status.getRetweetDetails().getText()+" "+status.getRetweetDetails().getOriginal_pic());
									} 
								}else{
									if(TextUtils.isEmpty(status.getOriginal_pic())){
										retweetSms.putExtra("sms_body", status.getText());
									}else{
										retweetSms.putExtra("sms_body", status.getText()+" "+status.getOriginal_pic());
									}
								}
								retweetSms.setType("vnd.android-dir/mms-sms");
								startActivity(Intent.createChooser(retweetSms, getString(R.string.share)));
			           			break;
			           		case 7:
								  // Choice 7 repeats the share intent of the more button.
								  Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
						            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.weibo_share));         
						            String shareText=status.getText();
						            if(status.getRetweetDetails()!=null){
						            	shareText+=status.getRetweetDetails().getText();
						            }
						            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);                
						            intent.setType("application/octet-stream");
						            startActivity(Intent.createChooser(intent, getString(R.string.share)));  
			           			break;
			           		default:
			           			break;	
			          	}          		
	               		break;	           		
	           		default:
	           			// Any request code other than 301 closes the activity.
	           			finish();
	           			break;
	           	}
	           
            break; 
        } 
    }	    
   }

	
   /**
    * Returns 1 when the delete call finishes without an exception, and 0 when it fails or is
    * skipped because canDelete is false.
    */
   protected class DeleteTask extends AsyncTask<Long, Integer, Integer>{
       @Override
       protected void onPostExecute(Integer result) {
           super.onPostExecute(result);

           // The success toast uses the report-info string; failures show nothing.
           if(result != 0)
               Toast.makeText(DetailPostActivity.this, 
                       getString(R.string.succeed_in_sending_report_info), Toast.LENGTH_LONG).show();
           
           // Runs on the UI thread after every execution, so the next delete request can proceed.
           canDelete = true;
       }

       @Override
       protected Integer doInBackground(Long... params) {
           int result = 0;
           // Check and set make a second request return 0 while this one is in progress.
           if(canDelete){
               canDelete = false;
               Long status_id = params[0];
               
               try {
                   Post weibo = new Post("", "");
                   MPost st = weibo.mdestroyStatus(status_id);
                   // Logs the id returned by the server next to the requested id.
                   Log.d("Favorite", st.getId() + " : " + status_id + "  " + st.getCreatedAt());
               } catch (Exception e) {
                   e.printStackTrace();
                   // On any exception result is still 0, and onPostExecute shows no toast.
                   return result;
               }
               result = 1;
           }
           return result;
       }
	    
	    
   }	
	   
   /**
    * Expects two parameters: params[0] is the status id and params[1] chooses the action, 1 to add
    * a favorite and any other value to remove it. Returns 1 on success, 0 otherwise.
    */
   protected class FavoriteTask extends AsyncTask<Long, Integer, Integer>{
       @Override
       protected void onPostExecute(Integer result) {
           super.onPostExecute(result);

           if(result != 0)
               Toast.makeText(DetailPostActivity.this, 
                       getString(R.string.succeed_in_sending_report_info), Toast.LENGTH_LONG).show();
           
           canFavorite = true;
       }

       @Override
       protected Integer doInBackground(Long... params) {
           int result = 0;
           // Same guard as DeleteTask, using canFavorite.
           if(canFavorite){
               canFavorite = false;
               Long status_id = params[0];
               Long func=params[1];
               
               try {
                   Post weibo = new Post("", "");
                   // func is a Long, so it is unboxed to compare with 1; a null second argument
                   // would throw here and be caught below.
                   if(func==1){
                	   MPost st = weibo.mcreateFavorite(status_id);
                	   Log.d("Favorite", st.getId() + " : " + status_id + "  " + st.getCreatedAt());
                   }else{
                	   MPost st = weibo.mdestroyFavorite(status_id);
                	   Log.d("Favorite", st.getId() + " : " + status_id + "  " + st.getCreatedAt());
                   }
               } catch (Exception e) {
                   e.printStackTrace();
                   // Any failure in either API call ends up here and returns 0.
                   return result;
               }
               result = 1;
           }
           return result;
       }
	    
	    
   }
  
   /**
    * Fills the static parts of the screen from the status. The text views are set with
    * BufferType.SPANNABLE, which is what makes the later casts of getText() to Spannable valid.
    */
   private void initView(){
       ((TextView)this.findViewById(R.id.ItemUname)).setText(this.status.getUser().getName());
       ((TextView)this.findViewById(R.id.ItemCreatedDate))
           .setText(String.format(getString(R.string.create_date), DateFormat.format("MM-dd kk:mm", this.status.getCreatedAt())));
       ((TextView)this.findViewById(R.id.ItemProvince)).setText(status.getUser().getLocation());
       // -1.0 in both coordinates means the post has no location. Stored values are divided by
       // 1e6, so a latitude of 31230000 is shown as 31.23.
       if(status.getLatitude()!=-1.0&&status.getLongitude()!=-1.0){
    	   ((TextView)this.findViewById(R.id.ItemText)).setText(status.getText()+"\n"+getString(R.string.display_map)+" geo:"+
    			   status.getLatitude()/1e6+","+ status.getLongitude()/1e6, TextView.BufferType.SPANNABLE);
       }else{
    	   ((TextView)this.findViewById(R.id.ItemText)).setText(status.getText(), TextView.BufferType.SPANNABLE);
       }
       ((TextView)this.findViewById(R.id.ItemText)).setMovementMethod(LinkMovementMethod.getInstance()); 
       // Marks clickable content in the post text; LinkMovementMethod, set just above, is what
       // makes those spans respond to taps.
       TextViewUtil.highlightContentClickable(this, (Spannable)((TextView)this.findViewById(R.id.ItemText)).getText());
       
       if(status.getThumbnail_pic()!=null){

    	   
       }
       
       // INVISIBLE hides the verified badge but keeps its space in the layout.
       if(status.getUser().isVerified()){
            this.findViewById(R.id.ItemVerify).setVisibility(View.VISIBLE);
       }else{
            this.findViewById(R.id.ItemVerify).setVisibility(View.INVISIBLE);   	   
       }
       
       if(status.getThumbnail_pic()!=null && status.getThumbnail_pic().equals("")){

       }

		// The retweet block is shown only when there is a retweeted post; GONE removes it from the
		// layout completely.
		if (status.getRetweetDetails() != null) {
			((LinearLayout) this.findViewById(R.id.ItemReteet))
					.setVisibility(View.VISIBLE);
			// Same -1.0 location check, applied to the retweeted post and prefixed with "@" and
			// the original author's name.
			if (status.getRetweetDetails().getLatitude() != -1.0
					&& status.getRetweetDetails().getLongitude() != -1.0) {
				((TextView) this.findViewById(R.id.ItemRetweetText))
						.setText(
								"@" + status.getRetweetDetails().getUser().getName()
										+ "\n"
										+ status.getRetweetDetails().getText()+"\n"+getString(R.string.display_map)+" geo:"+
										status.getRetweetDetails().getLatitude()/1e6+","+status.getRetweetDetails().getLongitude()/1e6, TextView.BufferType.SPANNABLE);
			} else {
				((TextView) this.findViewById(R.id.ItemRetweetText))
						.setText(
								"@" + status.getRetweetDetails().getUser().getName()
										+ "\n"
										+ status.getRetweetDetails().getText(), TextView.BufferType.SPANNABLE);
			}

			((TextView) this.findViewById(R.id.ItemRetweetText))
					.setMovementMethod(LinkMovementMethod.getInstance());
			// Same clickable marking as for the main text, applied to the retweet text.
			TextViewUtil
					.highlightContentClickable(
							this,
							(Spannable) ((TextView) this.findViewById(R.id.ItemRetweetText))
									.getText());
		} else {
			((LinearLayout) this.findViewById(R.id.ItemReteet)).setVisibility(View.GONE);
		}
		
		// Tapping the comment count opens the comment list read-only.
		this.findViewById(R.id.ItemComment).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent("mowb.action.TipCommentActivity");
				Bundle bun=new Bundle();
				bun.putSerializable("status", status);
				bun.putBoolean("readonly",true);
				intent.putExtras(bun);
				startActivity(intent);
			}
			   
		});
   }
   
    
	/**
	 * Downloads or loads from the cache every image the screen needs and then updates the views.
	 * isFetctData, which is shared with the activity, keeps a second fetch from overlapping a
	 * running one.
	 */
	protected class FetchDataTask extends AsyncTask<String, Integer, Integer> {
	    
	    public FetchDataTask() {}
	    
		/**
		 * Takes params[0]; the fetch itself does not use it.
		 */
		private String statusId = "";
        /**
         * Cleared at the start of each fetch; its first and last entries feed the static since_id
         * and last_id.
         */
        private List<MPost> tempDataModel = new ArrayList<MPost>();
        /**
         * Images the URL helper puts here are downloaded in doInBackground and then saved to
         * cacheDir.
         */
        private List<WeiboImage> tempUrls = new ArrayList<WeiboImage>();
        /**
         * Images the URL helper puts here are read from cacheDir in onPostExecute instead of being
         * downloaded.
         */
        private List<WeiboImage> cacheImageUrls = new ArrayList<WeiboImage>();
		
		   @Override
		   protected void onPostExecute(Integer result) {
		       super.onPostExecute(result);
		   
		       // Views are updated only after a successful fetch; a failed or skipped run changes
		       // nothing.
		       if (result != 0) {
			        if (tempDataModel.size() > 0) {
			            // since_id is set once, while it is still negative, but last_id is
			            // overwritten on every fetch. Both are static, so the values carry over
			            // across instances.
			            if (since_id < 0) {
			                since_id = tempDataModel.get(0).getId();
			            }
			            last_id = tempDataModel.get(tempDataModel.size() - 1).getId();
		
			        }
			        // An image whose download gave no bitmap is neither stored nor cached.
			        for (WeiboImage weiboImage : tempUrls) {
			            if (weiboImage.bitmap != null) {
			                imageModel.put(weiboImage.url, weiboImage);
			                MyCacheManager.saveCacheFile(cacheDir, weiboImage);
			            }
			        }
			        // Cached images are read from disk here on the UI thread and stored without a
			        // null check.
			        for (WeiboImage weiboImage : cacheImageUrls) {
			            WeiboImage img = MyCacheManager.loadCacheFile(cacheDir, weiboImage);
			            imageModel.put(weiboImage.url, img);
			        }
			     
			        // dataModel is static, so entries build up over repeated fetches.
			        dataModel.addAll(tempDataModel);
			        ((TextView)findViewById(R.id.ItemForward)).setText(getString(R.string.support)+"["+status.getSupports()+"]");
			        ((TextView)findViewById(R.id.ItemComment)).setText(getString(R.string.comment));
			        // An image whose download gave no bitmap is not in imageModel, so its view is left
			        // as it is.
			        if(imageModel.get(status.getUser().getProfileImageURL())!=null){
				        ((ImageView)findViewById(R.id.ItemUicon)).setImageBitmap(imageModel.get(status.getUser().getProfileImageURL()).bitmap);
			        }
			        // The thumbnail is set and made clickable only when its URL is non-empty, and
			        // the click opens the original picture, not the thumbnail.
			        if(status.getThumbnail_pic()!=null&& !status.getThumbnail_pic().equals("")){
				        if(imageModel.get(status.getThumbnail_pic())!=null){
					        ((ImageView)findViewById(R.id.ItemThumbnail)).setImageBitmap(imageModel.get(status.getThumbnail_pic()).bitmap);
				        }
				        addPictureClickHandle((ImageView)findViewById(R.id.ItemThumbnail),status.getOriginal_pic());
			        }
			        if(status.getRetweetDetails()!=null && status.getRetweetDetails().getThumbnail_pic()!=null&&
			        		!status.getRetweetDetails().getThumbnail_pic().equals("")){
			        	if(imageModel.get(status.getRetweetDetails().getThumbnail_pic())!=null){
			        		((ImageView)findViewById(R.id.ItemReThumbnail)).setImageBitmap(imageModel.get(status.getRetweetDetails().getThumbnail_pic()).bitmap);
			        	}
		                addPictureClickHandle((ImageView)findViewById(R.id.ItemReThumbnail),status.getRetweetDetails().getOriginal_pic());        	
			        }
			        // Emotion spans are redrawn after imageModel holds the new images; the retweet
			        // view is updated even when it is hidden.
			        TextViewUtil.updateContentEmotions(DetailPostActivity.this, (Spannable)((TextView) DetailPostActivity.this.findViewById(R.id.ItemText)).getText());
			        TextViewUtil.updateContentEmotions(DetailPostActivity.this, (Spannable)((TextView) DetailPostActivity.this.findViewById(R.id.ItemRetweetText)).getText());        
		       }

		    // Cleared after every run, whether it succeeded or not, so the refresh button can
		    // start a new fetch.
		    isFetctData = false;
		   }
		   
		   /**
		    * On tap, fetches the full picture on a new thread, saves it under cacheDir and opens
		    * the saved file in an image viewer.
		    */
		   private void addPictureClickHandle(ImageView imageview,final String url){
		       imageview.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                Toast.makeText(DetailPostActivity.this, getString(R.string.download_picture)+"...", 1000).show();
		                new Thread(){
		                    public void run(){
		                        try {
		                            Bitmap bitmap = BitmapUtil.getBitmap(url);
		                            WeiboImage weiboImage = new WeiboImage(url);
		                            weiboImage.bitmap = bitmap;
		                            // The returned file name is used to build the file Uri handed
		                            // to the viewer.
		                            String fname = MyCacheManager.saveCacheFile(cacheDir, weiboImage);
		                            Intent intent = new Intent();  
		                            intent.setAction(Intent.ACTION_VIEW);   
		                            intent.setDataAndType(Uri.fromFile(new File(fname)), "image/*");  
		                            startActivity(intent); 
		                        } catch (IOException e) {
		                            // Only an IOException is caught, and no message is shown to
		                            // the user after the initial toast.
		                            e.printStackTrace();
		                        }
		                    }
		                }.start();
		            }
		        });
		   }
		
		   /**
		    * Returns 1 when all images download without error, and 0 when a fetch is already
		    * running or any step throws.
		    */
		   @Override
		   protected Integer doInBackground(String... params) {
		       
		       int result = 0; // return false
		       // Another fetch is running, so this one returns 0 without touching the lists.
		       if (isFetctData) { 
		           return result; 
		       } else {
		           isFetctData = true; 
		           statusId = params[0];
		           
		           try {
		               tempDataModel.clear();
		               tempUrls.clear();
		               // Avatar, post thumbnail and, when there is one, the retweet thumbnail are
		               // each passed to the helper, which puts the URL into tempUrls or
		               // cacheImageUrls.
		               BitmapUtil.addImgeUrl(status.getUser().getProfileImageURL(), cacheDir, tempUrls, cacheImageUrls);
		               BitmapUtil.addImgeUrl(status.getThumbnail_pic(), cacheDir, tempUrls, cacheImageUrls);
		               if(status.getRetweetDetails()!=null){
		            	   BitmapUtil.addImgeUrl(status.getRetweetDetails().getThumbnail_pic(), cacheDir, tempUrls, cacheImageUrls);
		               }
		               // Emotion image URLs are read from the spans of the text views that
		               // initView filled.
		               List<String> faceUrls=TextViewUtil.getContentEmotions((Spannable)((TextView) findViewById(R.id.ItemText)).getText());
		               for(String url:faceUrls){
		            	   BitmapUtil.addImgeUrl(url, cacheDir, tempUrls, cacheImageUrls);
		               }
	               
		               faceUrls=TextViewUtil.getContentEmotions((Spannable)((TextView) findViewById(R.id.ItemRetweetText)).getText());
		               for(String url:faceUrls){
		            	   BitmapUtil.addImgeUrl(url, cacheDir, tempUrls, cacheImageUrls);
		               }
		               
		               // Downloads one image at a time, in list order. An IOException stops the
		               // loop and returns 0, and bitmaps already fetched are then left unused.
		               try {
		                   if (tempUrls != null) {
		                       for (int i = 0; i < tempUrls.size(); i++) {
		                           Bitmap bitmap = BitmapUtil.getBitmap(tempUrls.get(i).url);
		                           tempUrls.get(i).bitmap = bitmap;
		                       }
		                   }
		                   Log.d("picture thread", "Loading User Icon finished");
		               } catch (IOException e) {
		                   Log.d("picture thread", e.getStackTrace().toString());
		                   return result;
		               }
		            } catch (Exception e) {
		                Log.d("picture thread", e.getStackTrace().toString());
                        return result;
		            }
		           // Reached only when every step above finished without an exception.
		           result = 1;
		       }
		
		       return result;
		   }
		   
		}
}
