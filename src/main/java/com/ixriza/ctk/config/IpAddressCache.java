/*
 * Keeps an in-memory index of server IP addresses grouped by domain. The index is rebuilt from the
 * database and refreshed by a network request, whose results are saved to the database before the
 * index is rebuilt from it. A reverse map lets a lookup by either IP or domain name find the
 * domain, then its list. One lock object guards both maps, and every read and rebuild takes it, so
 * readers never see them half rebuilt.
 */
package com.ixriza.ctk.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.ctk.db.DbManager;
import com.ixriza.ctk.http.HttpCallback;
import com.ixriza.ctk.http.HttpManager;
import com.ixriza.ctk.http.HttpRequest;
import com.ixriza.ctk.http.HttpResult;
import com.ixriza.ctk.http.report.CtkErrorReporter;
import com.ixriza.ctk.http.report.ReportApi;
import com.ixriza.ctk.http.report.RequestBodyFactory;
import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.util.CtkLog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维护一个内存中的SLB IP列表缓存。
 * 该类提供了方便的接口，用户根据上报主机的主机名或者域名来查询对应IP列表。
 */
public class IpAddressCache {

    /**
     * 保存ip的锁。
     */
    private final byte[] lock = new byte[0];

    /**
     * 按照域名分类的ip地址集合。
     */
    private final HashMap<String, ArrayList<AddressModel>> ipsByDomain = new HashMap<>();

    /**
     * IP或域名到域名的反查表。
     */
    private final HashMap<String, String> domainByHost = new HashMap<>();

    /**
     * 私有构造函数。
     */
    private IpAddressCache() {

    }

    /**
     * 从数据库中读取缓存并重建索引结构。
     */
    private void rebuildIndex() {
        // The database read happens inside the lock, so lookups wait for it to finish.
        synchronized (lock) {
            ArrayList<AddressModel> ips = DbManager.getInstance().getAddresses();

            // An empty or null result returns before clearing, so the existing index is kept
            // rather than emptied.
            if (ips == null || ips.size() <= 0) {
                return;
            }

            ipsByDomain.clear();
            domainByHost.clear();

            for (AddressModel model : ips) {
                ArrayList<AddressModel> ipAddressList = ipsByDomain.get(model.getDomain());
                if (ipAddressList == null) {
                    ipAddressList = new ArrayList<>();
                    ipsByDomain.put(model.getDomain(), ipAddressList);
                }

                ipAddressList.add(model);

                // Each IP maps to its domain and each domain maps to itself, so both kinds of host
                // resolve. For rows {ip1, d} and {ip2, d}, ipsByDomain holds d -> [ip1 row, ip2
                // row] and domainByHost holds ip1 -> d, ip2 -> d, d -> d.
                domainByHost.put(model.getIp(), model.getDomain());
                if (!domainByHost.containsKey(model.getDomain())) {
                    domainByHost.put(model.getDomain(), model.getDomain());
                }

            }
            CtkLog.debug("内存中的SLB IP列表为：" + ipsByDomain + "\n反查表为：" + domainByHost);

        }
    }

    /**
     * IP地址管理器的单例访问器。
     * @return 管理器的单例实例。
     */
    public static IpAddressCache getInstance() {
        return IpAddressCacheHolder.get();
    }

    /**
     * 从数据库重建缓存，并异步从接口更新IP地址列表。
     */
    public void syncAddresses() {
        // Rebuilding from the database first gives lookups the stored addresses before the network
        // request answers.
        rebuildIndex();
        HttpManager.getInstance().execute(new IpSyncRequest(), new IpSyncCallback());
    }

    /**
     * 根据主机名或IP获取对应域名的IP列表。
     *
     * @return 返回对应的IP列表，找不到对应域名时返回空列表。
     */
    public ArrayList<AddressModel> getAddressesByHost(String requestHost) {
        synchronized (lock) {
            ArrayList<AddressModel> ipAddressList = new ArrayList<>();
            // An unknown or null host finds no domain and returns a new empty list. A known host
            // returns the indexed list itself, not a copy, so changes made by the caller alter the
            // cache.
            String domain = domainByHost.get(requestHost);
            if (!TextUtils.isEmpty(domain)) {
                ipAddressList = ipsByDomain.get(domain);
            }
            return ipAddressList;
        }
    }

    /**
     * 根据域名获取IP列表。
     *
     * @return 返回对应的IP列表，返回值可能为null，需要自行判断。
     */
    public ArrayList<AddressModel> getAddressesByDomain(String domain) {
        synchronized (lock) {
            return ipsByDomain.get(domain);
        }
    }


    /**
     * IP同步回调接口。
     */
    public class IpSyncCallback extends HttpCallback {

        private IpSyncCallback() {

        }

        @Override
        public void onSuccess(String data) {
            if (data == null) {
                return;
            }
            try {
                // Parse secondary json response;
                JSONObject response = new JSONObject(data);
                // A missing "ip_list" makes getJSONArray throw, which the catch prints; an empty
                // list is ignored. Neither case touches the database or the index.
                JSONArray ipList = response.getJSONArray("ip_list");
                if (ipList != null && ipList.length() > 0) {
                    Gson gson = new Gson();
                    ArrayList<AddressModel> ips = gson.fromJson(ipList.toString(),
                            new TypeToken<ArrayList<AddressModel>>() {
                            }.getType());
                    if (ips != null && ips.size() > 0) {
                        CtkLog.debug("从接口中获取到的SLB IP列表为：" + ips);
                        // After saving, the index is rebuilt from what the database holds, not
                        // from the parsed list directly.
                        DbManager.getInstance().saveAddresses(ips);
                        rebuildIndex();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Throwable e) {
            // On failure the cached index stays as it was.
            CtkErrorReporter.logFatalError(CtkErrorReporter.IP_SYNC_ERROR_TAG, e);
        }
    }

    /**
     * IP同步的请求类。
     */
    public class IpSyncRequest extends HttpRequest {

        private IpSyncRequest() {

        }

        @Override
        public Observable<HttpResult> createObservable(ReportApi api) {
            return api.syncIpList(RequestBodyFactory.buildSignedBody(null, null));
        }

        @Override
        public Map<String, Object> getParams() {
            return null;
        }
    }


    /**
     * {@link #getInstance() 单例访问器}。
     */
    public static class IpAddressCacheHolder {

        /**
         * 懒加载管理器实例。
         */
        private static final IpAddressCache instance = new IpAddressCache();

        /**
         * don't new me.
         */
        private IpAddressCacheHolder() {

        }

        /**
         * IP同步管理器的单例访问器。
         * @return 单例。
         */
        public static IpAddressCache get() {
            // Created once by the JVM when this holder class is first initialized.
            return instance;
        }
    }
}
