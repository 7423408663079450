// Stand-in for LitePal (org.litepal.guolindev:core, not served): the static entry points the app
// calls (initialize, find*, deleteAll, saveAll, where(...).find ...), storing objects for real in
// SQLite through Android's SQLiteDatabase (org.litepal.crud.DataStore). Conditions are LitePal's:
// the first string is the WHERE clause with ? marks, the rest are its values (bound as parameters).
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.DataStore;
import org.litepal.crud.LitePalSupport;

import java.util.Collection;
import java.util.List;

public class LitePal {

    private LitePal() {
    }

    /** Points the store at the app's database (name from assets/litepal.xml, else "litepal"). */
    public static void initialize(Context context) {
        DataStore.initialize(context);
    }

    public static Context getContext() {
        return DataStore.context();
    }

    /**
     * LitePal's getDatabase creates every table listed in the mapping of litepal.xml, but here the
     * database starts empty and a model's table appears only once that class is first saved,
     * queried, counted or deleted.
     */
    public static SQLiteDatabase getDatabase() {
        return DataStore.get().database();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }

    public static FluentQuery offset(int value) {
        return new FluentQuery().offset(value);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return find(modelClass, id, false);
    }

    public static <T> T find(Class<T> modelClass, long id, boolean isEager) {
        return DataStore.get().findById(modelClass, id, isEager);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return findFirst(modelClass, false);
    }

    public static <T> T findFirst(Class<T> modelClass, boolean isEager) {
        List<T> list = DataStore.get().query(modelClass, null, null, "id asc", "1", isEager);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findLast(Class<T> modelClass) {
        return findLast(modelClass, false);
    }

    public static <T> T findLast(Class<T> modelClass, boolean isEager) {
        List<T> list = DataStore.get().query(modelClass, null, null, "id desc", "1", isEager);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        return findAll(modelClass, false, ids);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager, long... ids) {
        return DataStore.get().findAll(modelClass, isEager, ids);
    }

    public static int delete(Class<?> modelClass, long id) {
        return DataStore.get().deleteById(modelClass, id);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return DataStore.get().deleteAll(modelClass, conditions);
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return new FluentQuery().where(conditions).count(modelClass) > 0;
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        try {
            DataStore.get().saveAll(collection);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
