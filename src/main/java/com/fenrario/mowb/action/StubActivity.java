/*
 * Opens the desktop activity by its intent action, bringing it to the front, and closes itself at
 * once.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StubActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnToDesktop();
    }

    private void returnToDesktop() {
    	Intent i=new Intent("mowb.action.WeiboDesktop");
    	i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    	startActivity(i);
    	// Finishing right away leaves no stub screen on the back stack.
    	finish();
    }
}
