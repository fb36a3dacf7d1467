// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry serves: the column
// annotation of a model field.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    String name() default "";

    boolean notNull() default false;

    /** Column groups that must be unique together; the group name is only a key. */
    String[] uniqueGroups() default {};

    /** Conflict action of each group in uniqueGroups, by position. */
    ConflictAction[] onUniqueConflicts() default {};
}
