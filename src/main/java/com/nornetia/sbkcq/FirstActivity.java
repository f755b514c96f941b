/*
 * Launcher page that hands off to MainActivity. A normal launch passes the incoming Intent's data
 * URI to MainActivity in a new task and then finishes. A launch carrying
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once without starting MainActivity. mRepeatCreate
 * records that second case, and each lifecycle override only logs when it is set.
 */
package com.nornetia.sbkcq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirorix.sj.log.Log;

/**
 * 启动页：以FLAG_ACTIVITY_BROUGHT_TO_FRONT启动时直接结束，避免游戏重复初始化；否则转到MainActivity。
 *
 */
public class FirstActivity extends Activity {
    
    /**
     * Set only in onCreate, just before finish(); it stays false on the forwarding path, so the
     * lifecycle logs stay silent there.
     */
    private boolean mRepeatCreate = false;
    private String TAG = FirstActivity.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Bitwise test of the flag within the launch Intent's flags; a nonzero result means the
        // existing task was brought forward rather than started fresh.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            mRepeatCreate = true;
            finish();
            return;
        }

        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // 将启动Intent的数据传给MainActivity
        mainIntent.setData(getIntent().getData());
        startActivity(mainIntent);
        // Finishing after startActivity takes this page off the back stack, so Back from
        // MainActivity does not return here.
        finish();
    }
 
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        if (mRepeatCreate) {
            Log.i(TAG, "onNewIntent is repeat activity!");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mRepeatCreate) {
            Log.i(TAG, "onActivityResult is repeat activity!");
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mRepeatCreate) {
            Log.i(TAG, "onPause is repeat activity!");
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mRepeatCreate) {
            Log.i(TAG, "onRestart is repeat activity!");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mRepeatCreate) {
        	Log.i("onResume", "onResume is repeat activity!");
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (mRepeatCreate) {
            Log.i(TAG, "onStart is repeat activity!");
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mRepeatCreate) {
            Log.i(TAG, "onStop is repeat activity!");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRepeatCreate) {
            Log.i(TAG, "onDestroy is repeat activity!");
        }
    }
   
}
