/*
 * Pairs a string key with a value of any type in two public, mutable fields.
 */
package cn.obbetor.android.client.module.account.data;

public class KeyValueHolder<T> {
    public String key;
    public T value;

    public KeyValueHolder(String key, T value) {
        this.key = key;
        this.value = value;
    }
}
