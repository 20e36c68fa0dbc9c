/*
 * A screen with no layout file: onCreate shows one centered label built in code, and start() opens
 * the screen from any kind of context.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The membership screen.
 */
public class VipAppActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, VipAppActivity.class);
        // Starting an activity from a context that isn't an activity, such as the application
        // context, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("开通会员");
        setContentView(textView);
    }
}
