/*
 * Offers static entry points for analytics reports. Each method looks up ReportProviderService
 * through ServiceManager on its own call and forwards the arguments unchanged. When the lookup
 * returns null, the report is dropped without an error or return value. No state is kept between
 * calls, so callers may use these methods in any order.
 */
package com.ixriza.sdk.core.provider;

import app.router.api.service.launcher.ServiceManager;

import com.ixriza.sdk.service.provider.ReportProviderService;

import java.util.Map;

public class ReportProvider {
    /**
     * sdk 在线上报
     */
    public static void reportOnline() {
        // The service is fetched anew on every call rather than being stored in a field. The other
        // report methods follow the same pattern.
        ReportProviderService service = ServiceManager.getInstance().getService(ReportProviderService.class);
        if(service!=null){
            service.reportOnline();
        }
    }

    /**
     * 登录上报
     */
    public static void reportLogin() {
        ReportProviderService service = ServiceManager.getInstance().getService(ReportProviderService.class);
        if(service!=null){
            service.reportLogin();
        }
    }

    /**
     * 注册上报
     */
    public static void reportRegister() {
        ReportProviderService service = ServiceManager.getInstance().getService(ReportProviderService.class);
        if(service!=null){
            service.reportRegister();
        }

    }

    /**
     * 分享上报
     */
    public static void reportShare() {
        ReportProviderService service = ServiceManager.getInstance().getService(ReportProviderService.class);
        if(service!=null){
            service.reportShare();
        }

    }

    /**
     * 指定类型kafka上报
     */
    public static void reportBusinessDataToKafka(String partner, String tableName, Map<String, Object> data) {
        // Unlike reportBusinessData, the caller names the partner and table. All arguments are
        // passed to the service as given, without checks.
        ReportProviderService service = ServiceManager.getInstance().getService(ReportProviderService.class);
        if(service!=null){
            service.reportBusinessDataToKafka(partner, tableName, data);
        }
    }

    /**
     * 指定事件key的上报
     */
    public static void reportBusinessData(String eventKey, Map<String, Object> data) {
        // eventKey and data are passed through as given. A null key or map is not checked here.
        ReportProviderService service = ServiceManager.getInstance().getService(ReportProviderService.class);
        if(service!=null){
            service.reportBusinessData(eventKey, data);
        }
    }
}
