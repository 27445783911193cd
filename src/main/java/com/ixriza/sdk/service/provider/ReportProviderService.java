/*
 * Router provider contract, found by its path constant, that reports register, login, share and
 * online events plus business data keyed by event or sent to a partner table.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface ReportProviderService extends IProvider {
    String REPORT_PATH = "/report/report";

    void reportRegister();

    void reportLogin();

    void reportShare();

    void reportOnline();

    void reportBusinessData(String eventKey, Map<String, Object> data);

    void reportBusinessDataToKafka(String partner, String tableName, Map<String, Object> data);
}
