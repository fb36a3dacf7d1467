// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry serves: the start of
// a SELECT query, new Select().from(Model.class)...
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
