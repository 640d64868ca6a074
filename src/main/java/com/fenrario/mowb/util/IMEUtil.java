package com.fenrario.mowb.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * An utility for input method.
 * 
 */
public class IMEUtil {
	 /**
     * hide keyboard.
     * @param comtext application context
     */
    public static void hideSoftKeyboard(Context comtext) {    
        //hide keyboard
        InputMethodManager imm = (InputMethodManager)comtext.getSystemService(    
                Context.INPUT_METHOD_SERVICE);    
        // toggleSoftInput flips the keyboard state, so the result depends on whether the keyboard
        // is showing now.
        if (imm.isActive()) {    
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,     
                                   InputMethodManager.HIDE_NOT_ALWAYS);    
        }    
    }  
}
