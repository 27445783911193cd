/*
 * Uploads cached log records through a linked chain of eight report handlers, one for each type
 * name. The constructor builds the chain once and keeps only its head. reportCachedEvents reads
 * the log rows, passes each row to the head together with its type name, and then calls report on
 * the head a single time.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.config.EventConfigManager;
import com.ixriza.ctk.db.EventDbManager;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.utils.LogUtil;

import java.util.ArrayList;

public class ReportDispatcher {

    private ReportHandler handlerChain ;

    public ReportDispatcher() {
        handlerChain = createHandlerChain();
    }

    /**
     * The links run launch, startup, login, online, guide, event, sdk, error; each handler's next
     * field points to the one after it, and error ends the chain.
     */
    private ReportHandler createHandlerChain() {
        ReportHandler launchHandler = new LaunchReportHandler();
        ReportHandler startupHandler = new StartupReportHandler();
        ReportHandler loginHandler = new LoginReportHandler();
        ReportHandler onlineHandler = new OnlineReportHandler();
        ReportHandler guideHandler = new GuideReportHandler();
        ReportHandler eventHandler = new EventReportHandler();
        ReportHandler sdkHandler = new SdkReportHandler();
        ReportHandler errorHandler = new ErrorReportHandler();
        
        launchHandler.next = startupHandler;
        startupHandler.next = loginHandler;
        loginHandler.next = onlineHandler;
        onlineHandler.next = guideHandler;
        guideHandler.next = eventHandler;
        eventHandler.next = sdkHandler;
        sdkHandler.next = errorHandler;
        return launchHandler;
    }

    public void reportCachedEvents() {
        try {
            int maxSize = EventConfigManager.getInstance().getMaxSize();
            // Reads from the log table with queryLogs, unlike EventReporter, which uses
            // queryEvents; null or empty ends the call without touching the chain.
            final ArrayList<EventModel> cachedEvents = EventDbManager.getInstance().queryLogs(maxSize);
            if (cachedEvents == null || cachedEvents.size() == 0) {
                LogUtil.log("数据库Log中无可上报的数据");
                return;
            }
            for (EventModel event : cachedEvents) {
                String what = event.getWhatName();
                handlerChain.handle(what, event);
            }
            // report runs once, after every cached row has been passed to handle.
            handlerChain.report();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
