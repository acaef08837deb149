package com.talleza.app.leitner_box.util.web;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talleza.app.leitner_box.core.CardSync;
import com.talleza.app.leitner_box.database.LeitnerDatabase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The daily automatic sync (G.checkNewDay): runs a whole sync with the server and succeeds once
 * it has ended. A sync that startSync refuses never calls back, so the wait ends after ten minutes.
 */
public class AutoSyncWorker extends Worker {
    public AutoSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        CountDownLatch done = new CountDownLatch(1);
        // The callback counts the latch down when the sync has ended.
        CardSync.startSync(new LeitnerDatabase(getApplicationContext()), done::countDown);
        try {
            // Success is returned whether the sync ended or the ten minutes ran out.
            done.await(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // Only an interrupted wait reports failure.
            return Result.failure();
        }
        return Result.success();
    }
}
