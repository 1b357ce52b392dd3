/*
 * Derives app-level launch, start, stop and finish hooks from activity callbacks. It uses static
 * counters, shared by every instance in the process, that track how many activities exist, are
 * started and are resumed. The hooks are empty here, and subclasses override them. They fire only
 * when the counts show the whole app crossing a boundary.
 */
package com.raltalor.purple.android.app.purple;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.raltalor.purple.android.app.purple.splash.SplashActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TrackingAppCompatActivity extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger(TrackingAppCompatActivity.class);

    /**
     * createCount follows onCreate and onDestroy, startCount follows onStart and onStop, and
     * resumeCount follows onResume and onPause.
     */
    private static final AtomicInteger createCount = new AtomicInteger(0);
    private static final AtomicInteger resumeCount = new AtomicInteger(0);
    private static final AtomicInteger startCount = new AtomicInteger(0);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackFirstCreate();
    }

    @Override
    protected void onStart() {
        trackStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        incrementResumed();
    }

    @Override
    protected void onPause() {
        decrementResumed();
        super.onPause();
    }

    @Override
    protected void onStop() {
        trackStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        logger.debug("onDestroy of {}", getClass().getSimpleName());
        trackDestroy();
        super.onDestroy();
    }

    public void trackAppLaunch() {
    }

    public void trackAppStart() {
    }

    public void trackAppStop() {
    }

    public void trackAppFinish() {
    }

    private void trackFirstCreate() {
        final int creates = createCount.getAndIncrement();
        if (creates == 0) {
            trackAppLaunch();
        }
    }

    private void trackStart() {
        final int creates = createCount.get();
        final int previousStarts = startCount.getAndIncrement(); // increment start counter
        final int resumes = resumeCount.get();
        final boolean isSplash = getClass().equals(SplashActivity.class);

        // Going from A to B, B starts before A stops, so previousStarts is 1 and nothing fires.
        // Returning from home, the single activity sees 0 starts and 0 resumes and reports a
        // start.
        if (creates >= 1 && previousStarts == 0 && resumes == 0 && !isSplash) {
            trackAppStart();
        }

    }

    private void incrementResumed() {
        resumeCount.incrementAndGet();
    }

    private void decrementResumed() {
        resumeCount.decrementAndGet();
    }

    private void trackStop() {
        final int creates = createCount.get();
        final int resumes = resumeCount.get();
        startCount.decrementAndGet(); // decrease start counter
        // Pressing home on a single activity: onPause has made resumes 0, so this fires. Going
        // from A to B, B has already resumed, so resumes is 1 and nothing fires.
        if (resumes == 0 && !isFinishing() && creates > 0) {
            trackAppStop();
        }
    }

    private void trackDestroy() {
        final int creates = createCount.decrementAndGet();
        // On rotation, isChangingConfigurations is true, so the last activity being recreated is
        // not reported as an app finish.
        if ((creates == 0) && isFinishing() && !isChangingConfigurations()) {
            trackAppFinish();
        }
    }
}
