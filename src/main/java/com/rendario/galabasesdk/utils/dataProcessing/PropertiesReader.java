/*
 * Wraps a Properties object for string lookups that trim surrounding whitespace, so a stored " abc
 * " comes back as "abc".
 */
package com.rendario.galabasesdk.utils.dataProcessing;

import java.util.Properties;

/**
 * 配置文件读取，缺少的键返回 ""
 */
public class PropertiesReader {

    private final Properties properties;

    public PropertiesReader(Properties properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        String value = properties.getProperty(key);
        return value == null ? "" : value.trim();
    }
}
