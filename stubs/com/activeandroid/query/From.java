// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry serves: a SELECT on
// one model's table with an optional WHERE clause and LIMIT; every value is a bound parameter.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private String mWhere;
    private final List<String> mWhereArgs = new ArrayList<>();
    private Integer mLimit;

    From(Class<? extends Model> type) {
        mType = type;
    }

    /** The clause takes its values as "?" placeholders, bound to args in order. */
    public From where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        if (args != null) {
            for (Object arg : args) {
                mWhereArgs.add(toSqlArg(arg));
            }
        }
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    public <T extends Model> List<T> execute() {
        List<T> result = new ArrayList<>();
        Cursor cursor = query("*");
        try {
            while (cursor.moveToNext()) {
                result.add(this.<T>newModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The first matching model, or null when no row matches. */
    public <T extends Model> T executeSingle() {
        Integer limit = mLimit;
        mLimit = 1;
        Cursor cursor = query("*");
        // The caller's limit is put back; ActiveAndroid's executeSingle leaves the query limited
        // to one row.
        mLimit = limit;
        try {
            return cursor.moveToFirst() ? this.<T>newModel(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public int count() {
        Integer limit = mLimit;
        mLimit = null;
        Cursor cursor = query("COUNT(*)");
        mLimit = limit;
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(String columns) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM \"")
                .append(TableInfo.of(mType).getTableName().replace("\"", "\"\"")).append('"');
        List<String> args = new ArrayList<>(mWhereArgs);
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(mLimit));
        }
        return ActiveAndroid.getDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> T newModel(Cursor cursor) {
        try {
            // Each row gets a fresh instance; ActiveAndroid reuses the instance its entity cache
            // already holds for an id it has loaded.
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.loadFromCursor(cursor);
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + mType.getName(), e);
        }
    }

    private static String toSqlArg(Object arg) {
        if (arg instanceof Boolean) {
            return (Boolean) arg ? "1" : "0";
        }
        if (arg instanceof Model) {
            return String.valueOf(((Model) arg).getId());
        }
        return String.valueOf(arg);
    }
}
