// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry serves: the table of
// a model class, read by reflection from its @Table and @Column annotations.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    /** Name of the autoincrement key column every table gets. */
    public static final String ID_NAME = "Id";

    private static final Map<Class<?>, TableInfo> sTableInfos = new HashMap<>();

    private final String mTableName;
    /** @Column fields in declaration order, superclass fields first, with their column names. */
    private final Map<Field, String> mColumns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        Collections.reverse(hierarchy);
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                mColumns.put(field, column.name().isEmpty() ? field.getName() : column.name());
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = sTableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTableInfos.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return mTableName;
    }

    Map<Field, String> getColumns() {
        return mColumns;
    }

    /** CREATE TABLE statement built from the @Column fields (no values, only names and types). */
    String getCreateSql() {
        StringBuilder sql = new StringBuilder();
        // The key column name is fixed here; ActiveAndroid's @Table lets a model rename it through
        // its id attribute.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(quote(mTableName)).append(" (")
                .append(ID_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> uniqueGroups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<>();
        for (Map.Entry<Field, String> entry : mColumns.entrySet()) {
            Column column = entry.getKey().getAnnotation(Column.class);
            sql.append(", ").append(quote(entry.getValue())).append(' ')
                    .append(sqlType(entry.getKey().getType()));
            if (column.notNull()) {
                // A bare NOT NULL leaves SQLite's default ABORT in force; ActiveAndroid appends ON
                // CONFLICT with the column's null-conflict action, FAIL by default.
                sql.append(" NOT NULL");
            }
            String[] groups = column.uniqueGroups();
            Column.ConflictAction[] actions = column.onUniqueConflicts();
            for (int i = 0; i < groups.length; i++) {
                List<String> names = uniqueGroups.get(groups[i]);
                if (names == null) {
                    names = new ArrayList<>();
                    uniqueGroups.put(groups[i], names);
                }
                names.add(quote(entry.getValue()));
                if (i < actions.length) {
                    groupActions.put(groups[i], actions[i]);
                }
            }
        }
        for (Map.Entry<String, List<String>> group : uniqueGroups.entrySet()) {
            sql.append(", UNIQUE (").append(android.text.TextUtils.join(", ", group.getValue())).append(')');
            Column.ConflictAction action = groupActions.get(group.getKey());
            if (action != null) {
                sql.append(" ON CONFLICT ").append(action.name());
            }
        }
        sql.append(')');
        return sql.toString();
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        // Other types, model references included, fall back to TEXT; ActiveAndroid declares a
        // model reference as an INTEGER column with a foreign key.
        return "TEXT";
    }
}
