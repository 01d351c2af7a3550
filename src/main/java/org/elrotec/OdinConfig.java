package org.elrotec;

/**
 * Sdk 配置类
 */
public interface OdinConfig {

    /**
     * 是否启用 Https 域名
     * @return enable https url
     */
    boolean enableHttpsUrl();

    /**
     * 是否启用 Https 测试域名
     * @return enable https test url
     */
    boolean enableHttpsTest();

    /**
     * 渠道号
     * @return channel
     */
    String getChannel();

    /**
     * ClientID
     * @return client id
     */
    String getClientID();

    /**
     * 动态设备 URL
     * @return dynamic device url
     */
    String getDeviceDynamicUrl();

    /**
     * 稳态设备 URL
     * @return stable device url
     */
    String getDeviceStableUrl();

    /**
     * 获取 int 类型的配置
     * @param name name
     * @param def def
     * @return int 类型配置
     */
    int getIntConfigVal(String name, int def);

    /**
     * 日志抽样
     * @return 抽样比例
     */
    int getLogSample();

    /**
     * 获取 long 类型的配置
     * @param name name
     * @param def def
     * @return long 类型配置
     */
    long getLongConfigVal(String name, long def);

    /**
     * 旧的 ClientID
     * @return old client id
     */
    String getOldClientID();

    /**
     * 获取 String 类型的配置
     * @param name name
     * @param def def
     * @return String 类型配置
     */
    String getStringConfigVal(String name, String def);

    /**
     * 获取用户信息地址
     * @return userinfo url
     */
    String getUserInfoUrl();

    /**
     * version code
     * @return version code
     */
    int getVersionCode();

    /**
     * version name
     * @return version name
     */
    String getVersionName();

    /**
     * 是否是 A 品牌
     * @return true: A 品牌
     */
    boolean isABrand();
}
