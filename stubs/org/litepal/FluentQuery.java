// Stand-in for LitePal (org.litepal.guolindev:core, not served): the chained query of
// LitePal.where(...).order(...).limit(...).find(Class), run on SQLite with bound parameters.
package org.litepal;

import org.litepal.crud.DataStore;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private String where;
    private String[] args;
    private String order;
    private Integer limit;
    private Integer offset;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    private String limitClause() {
        if (limit == null && offset == null) {
            return null;
        }
        int l = limit == null ? -1 : limit;
        return offset == null ? String.valueOf(l) : offset + "," + l;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return DataStore.get().query(modelClass, where, args, order, limitClause(), isEager);
    }

    public <T> T findFirst(Class<T> modelClass) {
        return findFirst(modelClass, false);
    }

    public <T> T findFirst(Class<T> modelClass, boolean isEager) {
        Integer saved = limit;
        limit = 1;
        List<T> list = find(modelClass, isEager);
        limit = saved;
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findLast(Class<T> modelClass) {
        return findLast(modelClass, false);
    }

    public <T> T findLast(Class<T> modelClass, boolean isEager) {
        // Loads all matching rows and keeps the last. LitePal instead reverses the order (or uses
        // id desc) and fetches one row when no limit or offset is set.
        List<T> list = find(modelClass, isEager);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        return DataStore.get().count(modelClass, where, args);
    }
}
