/*
 * Decorates a Spannable in place: @mentions and geo: coordinates become click spans that start
 * activities by action string, and bracketed emotion phrases show a cached image, or blue text
 * when none loads. The three regexes are compiled on first use into static fields and then reused.
 * highlightContentClickable runs the mention pass, then the map pass, then updateContentEmotions;
 * getContentEmotions reuses the emotion regex to list image keys without changing the text.
 */
package com.fenrario.mowb.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Toast;

import com.fenrario.mowb.cache.MyCacheManager;
import com.fenrario.mowb.dto.StaticInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewUtil {
    /**
     * Compiled patterns, null until their getters first build them.
     */
    private static Pattern atpattern;
    private static Pattern mappattern;
    private static Pattern motionpattern;

    /**
     * punctuation characters that end an @name
     * @return
     */
    private static String getPunctuation(){
        return "`~!@#\\$%\\^&*()-=+\\[\\]{}\\|/\\?<>,\\.\\u00D7\\u00B7\\u2014-\\u2026\\u3001-\\u3011\\uFE30-\\uFFE5";
    }

    private static Pattern getMotionPattern(){
        if(motionpattern == null){
            // Non-greedy .+? makes [a][b] two matches instead of one; group 1 keeps the brackets
            // and is the phrase looked up by findImageUrlbyPhrase.
            motionpattern = Pattern.compile("(\\[(.+?)\\])");
        }
        return motionpattern;
    }
    
    /**
     * get at pattern: @name
     * @return
     */
    public static Pattern getAtPattern() {
        if(atpattern==null){
        	// Builds a class of 1 to 20 characters that are not @, whitespace or listed
        	// punctuation, with digits admitted too; in 'hi @bob, ok' the comma stops the match at
        	// @bob.
        	String s = getPunctuation();
            //the character after @ is not space and not in punctuation such as $
            atpattern = Pattern.compile(String.format("@[[^@\\s%s]0-9]{1,20}",s)); 
        }
        return atpattern;
    }

    public static Pattern getMapPattern(){
        if(mappattern == null){
            // Group 1 is latitude and group 3 longitude, each digits with an optional fraction, as
            // in geo:39.9,116.4; no sign is allowed, so negative coordinates do not match.
            mappattern = Pattern.compile("geo:(\\d+(\\.\\d+)?)\\,(\\d+(\\.\\d+)?)");
        }
        return mappattern;
    }
    
    /**
     * Makes @names and geo: links clickable and replaces emotion phrases with images.
     * @param context
     * @param spannable
     */
    public static void highlightContentClickable(final Context context, Spannable spannable) {
        //add link
        final Pattern atp = getAtPattern();
        Matcher matcher = atp.matcher(spannable);
        while (matcher.find()) {
            // start() + 1 drops the @, so @bob yields the nickname bob.
            final String nickName = spannable.subSequence(matcher.start() + 1, matcher.end()).toString();
            //goto userInfo activity.
            ClickableSpan atclicker = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Toast.makeText(context, nickName, 1000).show();
                    Intent intent = new Intent(
                            "mowb.action.UserInfoActivity");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("nickname", nickName);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            };
            // Exclusive on both ends, so text inserted at the match edges does not become
            // clickable.
            spannable.setSpan(atclicker, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        matcher = getMapPattern().matcher(spannable);
        while (matcher.find()) {
            final String lantitude = matcher.group(1);
            final String longitude = matcher.group(3);

            ClickableSpan mapclicker = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent("mowb.action.MapActivity");
                    Bundle bundle = new Bundle();
                    // The regex guarantees parseDouble succeeds; scaling by 1E6 and truncating
                    // gives integers, e.g. 39.5 becomes 39500000.
                    bundle.putInt("lantitude", (int)(Double.parseDouble(lantitude)*1E6));
                    bundle.putInt("longitude", (int)(Double.parseDouble(longitude)*1E6));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            };
            spannable.setSpan(mapclicker, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //regex for emotions
        updateContentEmotions(context, spannable);
    }
    
	public static List<String> getContentEmotions(Spannable spannable) {
		List<String> images = new ArrayList<String>();
        Matcher matcher = getMotionPattern().matcher(spannable);
        while (matcher.find()) {
            // Phrases without a mapped URL are skipped, so the list can be shorter than the match
            // count; repeats are kept.
            String key = StaticInfo.findImageUrlbyPhrase(matcher.group(1));
            if (key != null) {
            	images.add(key);
            }
        }
		return images;
	}

    public static void updateContentEmotions(final Context context,
            final Spannable spannable) {
        //regex for emotions
        Matcher matcher = getMotionPattern().matcher(spannable);
        while (matcher.find()) {
            Bitmap bm = MyCacheManager.loadCacheFile(StaticInfo
                    .cacheDir, StaticInfo.findImageUrlbyPhrase(matcher
                    .group(1)));
            // A loaded bitmap covers the whole bracketed phrase, brackets included.
            if (bm != null) {
                ImageSpan imagespan = new ImageSpan(context, bm);
                spannable.setSpan(imagespan, matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                //not found
                ForegroundColorSpan cForegroundColorSpan = new ForegroundColorSpan(
                        Color.BLUE);
                // Blue marks a phrase whose bitmap did not load.
                spannable.setSpan(cForegroundColorSpan, matcher.start(),
                        matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
