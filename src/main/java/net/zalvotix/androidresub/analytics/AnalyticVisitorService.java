/*
 * Reports screen visits to the backend. Each of the three methods builds a VisitorRequestRo for
 * one screen and posts it through VisitorApi without waiting for it. The request runs on the
 * injected scheduler. Completion is ignored and errors go only to the RxLogger handler, so callers
 * get no result and a failed post is not retried.
 */
package net.zalvotix.androidresub.analytics;

import io.reactivex.Scheduler;

import net.zalvotix.androidresub.util.RxLogger;

public interface AnalyticVisitorService {

    void onSweepCenterVisited();

    void onSpintowinVisited();

    void onMatch16Visited();

    class Impl implements AnalyticVisitorService {

        private final VisitorApi visitorApi;
        private final Scheduler io;

        public Impl(VisitorApi visitorApi, Scheduler io) {
            this.visitorApi = visitorApi;
            this.io = io;
        }

        @Override
        public void onSweepCenterVisited() {
            VisitorRequestRo sweepCenter = VisitorRequestRo.createSweepCenter();
            // The Disposable from subscribe is dropped, so a started request cannot be cancelled.
            visitorApi.visit(sweepCenter)
                    .subscribeOn(io)
                    .observeOn(io)
                    .subscribe(RxLogger.empty(), RxLogger.throwable());
        }

        @Override
        public void onSpintowinVisited() {
            VisitorRequestRo spintowin = VisitorRequestRo.createSpintowin();
            visitorApi.visit(spintowin)
                    .subscribeOn(io)
                    .observeOn(io)
                    .subscribe(RxLogger.empty(), RxLogger.throwable());
        }

        @Override
        public void onMatch16Visited() {
            VisitorRequestRo match16 = VisitorRequestRo.createMatch16();
            visitorApi.visit(match16)
                    .subscribeOn(io)
                    .observeOn(io)
                    .subscribe(RxLogger.empty(), RxLogger.throwable());
        }
    }
}
