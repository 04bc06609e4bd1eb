/*
 * Pairs each upstream error with a counter starting at 1 and resubscribes after waiting 2^counter
 * seconds; newInstance allows 5 retries.
 */
package net.zalvotix.androidresub.billing;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

/**
 * Retries the upstream with exponential backoff; gives up at once on UnknownHostException
 * or after retryCount attempts.
 */
public class RxCompletableRetry implements CompletableTransformer {

   static public RxCompletableRetry newInstance() {
      return new RxCompletableRetry(5);
   }

   final private int retryCount;

   RxCompletableRetry(final int retryCount) {
      this.retryCount = retryCount;
   }

    @Override
    public CompletableSource apply(final Completable upstream) {

         // With 5 retries the waits are 2, 4, 8, 16 and 32 seconds; the sixth error, or any
         // UnknownHostException, makes the zip function throw a new UnknownHostException, which
         // ends retrying with that error instead of the upstream one.
         Completable result = upstream.retryWhen(attempts -> attempts.zipWith(
                 Flowable.range(1, retryCount + 1), (t,  i) -> {
                    if (t instanceof UnknownHostException || i > retryCount) {
                       throw new UnknownHostException();
                    }
                    return i;
                 })
                 .flatMap(i -> {
                    return Flowable.timer((long) Math.pow(2, i), TimeUnit.SECONDS);
                 })
         );
        return result;
    }
}
