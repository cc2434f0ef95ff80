package com.evdavex.storage;

import com.evdavex.common.store.KeyValueStore;

/**
 * 简单存储类
 *
 */
public class SimpleStore {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private final KeyValueStore store = new KeyValueStore();
    private SimpleStore(){

    }

    private static SimpleStore instance = new SimpleStore();
    public static SimpleStore getInstance(){
       return  instance;
    }

    /**
     * 保存键值对
     *
     * <p>值为null时删除对应key
     *
     * <p><b>注意</b>：不能存储 NAN, INFINITY, -INFINITY，store不会进行存储
     *
     * @param key 键
     * @param value 值
     */
    public SimpleStore put(String key, Object value){
        if (value == null){
            store.remove(key);
        } else {
            // NaN and infinite numbers are dropped without touching any value already stored under
            // the key; the call still returns this for chaining.
            if (value instanceof Number  && !isFiniteNumber(((Number) value).doubleValue())){
                return this;
            }
            store.put(key, value);
        }

        return this;
    }

    /**
     * 保存键值对
     *
     * <p>值为null时删除对应key
     *
     * <p><b>注意</b>：不能存储 NAN, INFINITY, -INFINITY，store不会进行存储<br/>
     *
     * <p>key为null时不会存储
     *
     * @param key 键
     * @param value 值
     */
    public SimpleStore putIfNotNull(String key, Object value){
        if (key == null){
            return this;
        } else {
            return put(key, value);
        }
    }

    /**
     * 获取指定键的值
     *
     * @param key 键
     * @return 值，如果不存在对应key的值，则返回""
     */
    public Object get(String key) {
        // A null key and a missing key both read as "", so a stored empty string cannot be told
        // apart from absence.
        if (key == null){
            return "";
        }

        Object ret = store.get(key);
        return ret != null ? ret : "";
    }

    /**
     * 刷新底层存储
     */
    public final void flush(){
        store.flush();
    }

    private boolean isFiniteNumber(double value) {
        return !Double.isInfinite(value) && !Double.isNaN(value);
    }

}
