/*
 * Keeps arbitrary objects under string keys in a HashMap for sharing between parts of the app,
 * usually through the lazily created instance from getInst. Because clear sets the map to null,
 * the getters and putObject recreate it on demand, and removeObject simply returns when it is
 * absent.
 */
package com.bridanor.common.custom;

import java.util.HashMap;

/**
 * @Description 存储对象
 */

public class GStore {

    // 存储信息
    private HashMap<String, Object> gStores;

    private static GStore inst = null;

    /**
     * 获取实例
     *
     * @return
     */
    public static GStore getInst() {
        if (null == inst) {
            inst = new GStore();
        }

        return inst;
    }

    /**
     * 获取数据
     *
     * @param name
     * @return
     */
    public Object getObject(String name) {
        if (null == gStores) {
            gStores = new HashMap<String, Object>();
        }

        return gStores.get(name);
    }

    /**
     * 构造函数
     */
    public GStore() {
        gStores = new HashMap<String, Object>();
    }

    /**
     * 存储数据
     *
     * @param name
     * @param object
     */
    public void putObject(String name, Object object) {
        if (null == gStores) {
            gStores = new HashMap<String, Object>();
        }

        gStores.remove(name);
        gStores.put(name, object);
    }

    /**
     * 删除信息
     *
     * @param name
     */
    public void removeObject(String name) {
        if (null == gStores) {
            return;
        }
        gStores.remove(name);
    }

    /**
     * 返回存储的string
     *
     * @param name
     * @return
     */
    public String getString(String name) {
        // Missing keys and keys mapped to null both give ""; any other value gives its toString.
        String value = "";
        if (null == gStores) {
            gStores = new HashMap<String, Object>();
        }

        Object object = gStores.get(name);
        if (null != object) {
            value = object.toString();
        }

        return value;
    }

    /**
     * 清除
     */
    public void clear() {
        if (null == gStores) {
            return;
        }
        gStores.clear();
        // With the map dropped, the next get or put allocates a fresh one.
        gStores = null;
    }
}
