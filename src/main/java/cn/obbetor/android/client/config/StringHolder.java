package cn.obbetor.android.client.config;

import java.io.Serializable;

/**
 * Serializable string wrapper compared by value.
 */
public  class StringHolder implements Serializable {
    public String value;

    @Override
    public boolean equals(Object object) {
        // Also false for null, since instanceof is false for null.
        if (false == object instanceof StringHolder) {
            return false;
        }

        StringHolder s2 = (StringHolder) object;

        // Throws NullPointerException when this value is null; hashCode is derived from value,
        // so equal holders hash the same.
        return this.value.equals(s2.value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public StringHolder(String value) {
        this.value = value;
    }

    public StringHolder() {
    }
}
