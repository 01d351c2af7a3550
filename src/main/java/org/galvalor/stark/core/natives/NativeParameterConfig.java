package org.galvalor.stark.core.natives;

/**
 * 广告加载参数的配置类
 */

public class NativeParameterConfig {
}
