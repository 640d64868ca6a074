/*
 * Edit screen for the four template texts: it fills four fields from the happy, plan, news and
 * mood extras and hands them back under the same keys. Save returns RESULT_OK with the current
 * texts, and cancel returns RESULT_CANCELED with an empty intent, which FourImageActivity ignores.
 */
package com.fenrario.mowb.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.fenrario.mowb.R;

public class FourImageEditActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fourimageedit);

        // 获得传入的文字
        Intent currentIntent = getIntent();
        // The screen relies on being started with these extras; without them getExtras returns
        // null and the getString calls below throw.
        Bundle bundle = currentIntent.getExtras();

        ((EditText) findViewById(R.id.happy_edit)).setText(bundle
                .getString("happy"));
        ((EditText) findViewById(R.id.plan_edit)).setText(bundle
                .getString("plan"));
        ((EditText) findViewById(R.id.news_edit)).setText(bundle
                .getString("news"));
        ((EditText) findViewById(R.id.mood_edit)).setText(bundle
                .getString("mood"));

        // 取消
        ((Button) findViewById(R.id.btnClose))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The intent carries no extras, since the caller acts only on RESULT_OK.
                        Intent intent = new Intent();
                        FourImageEditActivity.this.setResult(
                                Activity.RESULT_CANCELED, intent);
                        FourImageEditActivity.this.finish();

                    }
                });

        // 保存
        ((Button) findViewById(R.id.btnSave))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The texts are read at click time and stored as plain strings, so only
                        // the characters typed are returned.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("happy",
                                ((EditText) findViewById(R.id.happy_edit))
                                        .getText().toString());
                        bundle.putString("plan",
                                ((EditText) findViewById(R.id.plan_edit))
                                        .getText().toString());
                        bundle.putString("news",
                                ((EditText) findViewById(R.id.news_edit))
                                        .getText().toString());
                        bundle.putString("mood",
                                ((EditText) findViewById(R.id.mood_edit))
                                        .getText().toString());

                        intent.putExtras(bundle);
                        FourImageEditActivity.this.setResult(Activity.RESULT_OK,
                                intent);
                        FourImageEditActivity.this.finish();

                    }
                });

    }
}
