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

        // Throws NullPointerException when this value is null; hashCode is not overridden, so
        // equal holders may hash differently.
        return this.value.equals(s2.value);
    }

    public StringHolder(String value) {
        this.value = value;
    }

    public StringHolder() {
    }
}
