/*
 * Static helpers that release Android resources and accept null: recycling a bitmap only if it is
 * not yet recycled, recycling a message, and testing or cancelling an AsyncTask.
 */
package com.fenrario.mowb.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

/**
 * clean memory:
 * 1. bitmap recycle
 * 2. message recycle
 * 
 */
public class CleanUtil {
	
	public static void recycleBitmap(Bitmap bitmap){
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
		}	
	}
	
	public static void recycleMessage(Message msg){
		if(msg!=null)
			msg.recycle();
	}
	
	public static boolean isAsynctaskFinished(AsyncTask task){
		return task==null || task.getStatus() == AsyncTask.Status.FINISHED;
	}
	
	
	public static boolean cancelTask(AsyncTask task){
		// A null or finished task returns false without cancel being called.
		return !isAsynctaskFinished(task)&&task.cancel(true);
	}
}
