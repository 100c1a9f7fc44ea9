/*
 * Base activity that adds each instance to ActivityHelper in onCreate and removes it in onDestroy,
 * and gives subclasses shortcuts for reading extras from the launching Intent and for starting
 * other screens with one string extra.
 */
package com.smart.framework.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeActivity(this);
    }

    /**
     * Returns defValue when the launching Intent has no int under key; the String reader instead
     * returns null for a missing key.
     */
    public int getIntExtra(String key, int defValue) {
        return getIntent().getIntExtra(key, defValue);
    }

    public String getStringExtra(String key){
        return getIntent().getStringExtra(key);
    }

    public boolean getBooleanExtra(String key, boolean defValue){
        return getIntent().getBooleanExtra(key, defValue);
    }

    public void startActivityWithTitle(Class<?> clazz){
        Intent intent = new Intent(this, clazz);
        // Passes this screen's title under "acName", so the started screen can read it with
        // getStringExtra("acName").
        intent.putExtra("acName", getTitle().toString());
        startActivity(intent);
    }

    public void startActivityWithExtra(Class<?> clazz, String key, String value){
        Intent intent = new Intent(this, clazz);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    /**
     * Takes a View only so it can be bound as a click handler; the view is ignored and the screen
     * always finishes.
     */
    public void goBack(View view){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Asks for at most one running task and returns the class name of that task's top activity.
     */
    private String getTopActivityName(){
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        return componentName.getClassName();
    }
}
