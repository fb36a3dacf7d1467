// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry serves: the base of a
// stored model; its @Column fields are one row of its @Table, keyed by an autoincrement Id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /** Inserts the row when the model has no id yet, otherwise updates its row. Returns the id. */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        ContentValues values = new ContentValues();
        for (Map.Entry<Field, String> entry : info.getColumns().entrySet()) {
            putValue(values, TableInfo.quote(entry.getValue()), readField(entry.getKey()));
        }
        if (mId == null) {
            long id = ActiveAndroid.getDatabase().insert(TableInfo.quote(info.getTableName()), null, values);
            mId = id == -1 ? null : id;
        } else {
            ActiveAndroid.getDatabase().update(TableInfo.quote(info.getTableName()), values,
                    TableInfo.ID_NAME + " = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    /** Deletes the model's row; a model never saved has none. */
    public final void delete() {
        if (mId == null) {
            return;
        }
        // Only the row is deleted; ActiveAndroid also removes the model from its entity cache and
        // notifies content observers of the change.
        ActiveAndroid.getDatabase().delete(TableInfo.quote(TableInfo.of(getClass()).getTableName()),
                TableInfo.ID_NAME + " = ?", new String[]{mId.toString()});
    }

    /** Fills the id and the @Column fields from the current row of the cursor. */
    public final void loadFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(TableInfo.ID_NAME);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        for (Map.Entry<Field, String> entry : TableInfo.of(getClass()).getColumns().entrySet()) {
            int index = cursor.getColumnIndex(entry.getValue());
            if (index < 0) {
                continue;
            }
            Field field = entry.getKey();
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    writeField(field, null);
                }
                continue;
            }
            Object value;
            if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == short.class || type == Short.class) {
                value = cursor.getShort(index);
            } else if (type == byte.class || type == Byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == byte[].class) {
                value = cursor.getBlob(index);
            } else if (type == String.class) {
                value = cursor.getString(index);
            } else {
                // Other field types, such as enums and referenced models, keep their current value
                // here; ActiveAndroid reads enums by name and model references by id.
                continue;
            }
            writeField(field, value);
        }
    }

    private Object readField(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeField(Field field, Object value) {
        try {
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            // Any other value is stored as its String.valueOf text; ActiveAndroid stores a
            // referenced model by its id and converts values through registered type serializers.
            values.put(column, String.valueOf(value));
        }
    }
}
