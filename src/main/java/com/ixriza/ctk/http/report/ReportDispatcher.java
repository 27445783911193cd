package com.ixriza.ctk.http.report;

import com.ixriza.ctk.config.EventConfigManager;
import com.ixriza.ctk.db.EventDbManager;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.utils.LogUtil;

import java.util.ArrayList;

/**
 * Routes cached log rows to per-category endpoints through a chain of handlers.
 */
public class ReportDispatcher {

    private ReportHandler handlerChain ;

    public ReportDispatcher() {
        handlerChain = createHandlerChain();
    }

    private ReportHandler createHandlerChain() {
        ReportHandler launchHandl = new LaunchReportHandler();
        ReportHandler startupHandlr = new AppStartReportHandler();
        ReportHandler loginHandlr = new LoginReportHandler();
        ReportHandler onlineHandlr = new OnlineReportHandler();
        ReportHandler guideHandlr = new GuideReportHandler();
        ReportHandler evtHandlr = new EventReportHandler();
        ReportHandler sdkHadlr = new SdkReportHandler();
        ReportHandler errorHandler = new ErrorReportHandler();
        
        launchHandl.next = startupHandlr;
        startupHandlr.next = loginHandlr;
        loginHandlr.next = onlineHandlr;
        onlineHandlr.next = guideHandlr;
        guideHandlr.next = evtHandlr;
        evtHandlr.next = sdkHadlr;
        sdkHadlr.next = errorHandler;
        // Only the head is kept. Every event enters here and is passed along the chain in this
        // order.
        return launchHandl;
    }

    public void reportCachedEvents() {
        try {
            int maxSize = EventConfigManager.getInstance().getMaxSize();
            // At most maxSize rows are read per pass.
            final ArrayList<EventModel> mCtkCacheList = EventDbManager.getInstance().queryLogs(maxSize);
            if (mCtkCacheList == null || mCtkCacheList.size() == 0) {
                LogUtil.log("数据库Log中无可上报的数据");
                // When nothing is cached, report() is never called.
                return;
            }
            for (EventModel event : mCtkCacheList) {
                String what = event.getWhatName();
                handlerChain.handle(what, event);
            }
            // report() is called once, after every row has been offered to the chain.
            handlerChain.report();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
