/*
 * Base activity that sets the main layout, creates an AdActivityController as its AdLifecycle, and
 * forwards resume, pause, destroy, new intents and back presses to it. Subclasses do their setup
 * in the two-argument onCreate, which runs only after the controller exists, so they can use it at
 * once.
 */
package org.welrario.drgd.sixl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    private AdLifecycle adLifecycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adLifecycle = new AdActivityController(this, savedInstanceState);
        onCreate(savedInstanceState, adLifecycle);
    }

    public abstract void onCreate(Bundle savedInstanceState, AdLifecycle adLifecycle);

    @Override
    protected void onResume() {
        super.onResume();
        adLifecycle.onResume();
    }

    @Override
    protected void onPause() {
        adLifecycle.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adLifecycle.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        adLifecycle.handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity only closes on back if the controller
        // closes it.
        adLifecycle.onBackPressed();
    }
}
