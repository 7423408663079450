// Stand-in for LitePal (org.litepal.guolindev:core, not served): the store behind LitePal and
// LitePalSupport. One table per model class (its simple name), one column per field of a basic type
// (found by reflection), an "id" primary key. A field holding another LitePalSupport is kept as the
// column <field>_id; a list of LitePalSupport objects as the column <table>_<field>_id in the
// element's table; a list of basic values in the table <table>_<field>. Saving cascades to
// associated objects not yet saved; an eager find loads the associations one level deep. All values
// go to SQLite as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.exceptions.LitePalSupportException;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DataStore {
    private static DataStore instance;
    private static Context appContext;

    private final SQLiteOpenHelper helper;
    private final Set<String> ensured = new HashSet<>();
    private final Map<Class<?>, Model> models = new HashMap<>();

    private DataStore(Context context, String name) {
        // The schema version is fixed at 1 and both callbacks do nothing, so the version in
        // litepal.xml has no effect. Tables and columns are instead added on demand by ensureTable
        // and ensureColumn, which never drop or change a column. LitePal, by contrast, upgrades
        // its tables when that version rises.
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance != null) {
            instance.helper.close();
        }
        appContext = app;
        instance = new DataStore(app, databaseName(app));
    }

    public static synchronized Context context() {
        return appContext;
    }

    public static synchronized DataStore get() {
        if (instance == null) {
            throw new LitePalSupportException("LitePal.initialize(context) has not been called");
        }
        return instance;
    }

    /** The database file name: <dbname value="..."/> of assets/litepal.xml, else litepal.db. */
    private static String databaseName(Context context) {
        String name = "litepal";
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                // Only the dbname tag is read here. LitePal also takes the version, the list of
                // mapped classes and the storage setting from this file.
                if (e == XmlPullParser.START_TAG && "dbname".equalsIgnoreCase(parser.getName())) {
                    String value = parser.getAttributeValue(null, "value");
                    if (value != null && !value.trim().isEmpty()) {
                        name = value.trim();
                    }
                }
            }
        } catch (Exception ignored) {
            // no litepal.xml: the default name
        }
        return name.endsWith(".db") ? name : name + ".db";
    }

    public synchronized SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }

    // ---------------------------------------------------------------- model description

    private static final class Model {
        Class<?> type;
        String table;
        final List<Field> columns = new ArrayList<>();
        final List<Field> oneToOne = new ArrayList<>();
        final List<Field> oneToMany = new ArrayList<>();
        final List<Field> generic = new ArrayList<>();
        final Map<Field, Class<?>> elementType = new HashMap<>();
        Field idField;
    }

    private synchronized Model model(Class<?> type) {
        Model m = models.get(type);
        if (m != null) {
            return m;
        }
        m = new Model();
        m.type = type;
        m.table = type.getSimpleName().toLowerCase(Locale.ROOT);
        for (Class<?> c = type; c != null && c != Object.class && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Every non-static, non-transient field of a basic type becomes a column, with no
                // mapping list. LitePal's @Column annotations (ignore, unique, nullable,
                // defaultValue) are not honoured.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.getName().contains("$")) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (f.getName().equalsIgnoreCase("id") && isIntegral(t)) {
                    m.idField = f;
                } else if (isBasic(t)) {
                    m.columns.add(f);
                } else if (LitePalSupport.class.isAssignableFrom(t)) {
                    m.oneToOne.add(f);
                } else if (Collection.class.isAssignableFrom(t)) {
                    Class<?> element = elementClass(f.getGenericType());
                    if (element == null) {
                        continue;
                    }
                    if (LitePalSupport.class.isAssignableFrom(element)) {
                        // A list of models is always stored as a foreign-key column in the
                        // element's table. LitePal instead turns lists on both sides of a relation
                        // into many-to-many with a join table, which this store never creates.
                        m.oneToMany.add(f);
                        m.elementType.put(f, element);
                    } else if (isBasic(element)) {
                        m.generic.add(f);
                        m.elementType.put(f, element);
                    }
                }
            }
        }
        models.put(type, m);
        return m;
    }

    private static Class<?> elementClass(Type type) {
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (arg instanceof WildcardType) {
            arg = ((WildcardType) arg).getUpperBounds()[0];
        }
        if (arg instanceof ParameterizedType) {
            arg = ((ParameterizedType) arg).getRawType();
        }
        return arg instanceof Class ? (Class<?>) arg : null;
    }

    private static boolean isIntegral(Class<?> t) {
        return t == long.class || t == Long.class || t == int.class || t == Integer.class;
    }

    private static boolean isBasic(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Short.class
                || t == Byte.class || t == Boolean.class || t == Float.class || t == Double.class
                || t == Character.class || t == Date.class || t == byte[].class;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    private static String column(Field f) {
        return f.getName();
    }

    private static String oneToOneColumn(Field f) {
        return f.getName() + "_id";
    }

    private static String oneToManyColumn(Model owner, Field f) {
        return owner.table + "_" + f.getName() + "_id";
    }

    private static String genericTable(Model owner, Field f) {
        return owner.table + "_" + f.getName().toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- schema

    private void ensureTable(Model m) {
        if (ensured.contains(m.table)) {
            return;
        }
        ensured.add(m.table);
        SQLiteDatabase db = database();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(m.table)
                .append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : m.columns) {
            sql.append(", \"").append(column(f)).append("\" ").append(sqlType(f.getType()));
        }
        for (Field f : m.oneToOne) {
            sql.append(", \"").append(oneToOneColumn(f)).append("\" INTEGER");
        }
        sql.append(')');
        db.execSQL(sql.toString());
        for (Field f : m.columns) {
            ensureColumn(m.table, column(f), sqlType(f.getType()));
        }
        for (Field f : m.oneToOne) {
            ensureColumn(m.table, oneToOneColumn(f), "INTEGER");
            ensureTable(model(f.getType()));
        }
        for (Field f : m.oneToMany) {
            Model child = model(m.elementType.get(f));
            ensureTable(child);
            ensureColumn(child.table, oneToManyColumn(m, f), "INTEGER");
        }
        for (Field f : m.generic) {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"" + genericTable(m, f) + "\" (owner_id INTEGER, value "
                    + sqlType(m.elementType.get(f)) + ")");
        }
    }

    private void ensureColumn(String table, String column, String type) {
        SQLiteDatabase db = database();
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(nameIndex))) {
                    return;
                }
            }
        }
        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\" " + type);
    }

    // ---------------------------------------------------------------- values

    private static void put(ContentValues cv, String key, Object v) {
        if (v == null) {
            cv.putNull(key);
        } else if (v instanceof Integer) {
            cv.put(key, (Integer) v);
        } else if (v instanceof Long) {
            cv.put(key, (Long) v);
        } else if (v instanceof Short) {
            cv.put(key, (Short) v);
        } else if (v instanceof Byte) {
            cv.put(key, (Byte) v);
        } else if (v instanceof Boolean) {
            cv.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Float) {
            cv.put(key, (Float) v);
        } else if (v instanceof Double) {
            cv.put(key, (Double) v);
        } else if (v instanceof Character) {
            cv.put(key, v.toString());
        } else if (v instanceof Date) {
            cv.put(key, ((Date) v).getTime());
        } else if (v instanceof byte[]) {
            cv.put(key, (byte[]) v);
        } else {
            cv.put(key, v.toString());
        }
    }

    private static boolean isDefault(Object v) {
        if (v == null) {
            return true;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() == 0;
        }
        if (v instanceof Boolean) {
            return !((Boolean) v);
        }
        return v instanceof Character && (Character) v == 0;
    }

    private static Object read(Cursor c, int index, Class<?> t) {
        if (index < 0 || c.isNull(index)) {
            return null;
        }
        if (t == int.class || t == Integer.class) {
            return c.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(index);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(index);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(index) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(index);
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(index);
            return s.isEmpty() ? null : s.charAt(0);
        } else if (t == Date.class) {
            return new Date(c.getLong(index));
        } else if (t == byte[].class) {
            return c.getBlob(index);
        }
        return c.getString(index);
    }

    private static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new LitePalSupportException("cannot read " + f, e);
        }
    }

    private static void set(Field f, Object obj, Object value) {
        if (value == null && f.getType().isPrimitive()) {
            return;
        }
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new LitePalSupportException("cannot write " + f, e);
        }
    }

    private ContentValues values(Model m, Object obj, boolean changedOnly) {
        ContentValues cv = new ContentValues();
        for (Field f : m.columns) {
            Object v = get(f, obj);
            if (changedOnly && isDefault(v)) {
                continue;
            }
            put(cv, column(f), v);
        }
        return cv;
    }

    // ---------------------------------------------------------------- save

    public synchronized void save(LitePalSupport obj) {
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            saveInner(obj, Collections.newSetFromMap(new IdentityHashMap<>()));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized <T extends LitePalSupport> void saveAll(Collection<T> objects) {
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            for (T obj : objects) {
                if (obj != null) {
                    saveInner(obj, visited);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void saveInner(LitePalSupport obj, Set<Object> visited) {
        if (!visited.add(obj)) {
            return;
        }
        Model m = model(obj.getClass());
        ensureTable(m);
        SQLiteDatabase db = database();
        ContentValues cv = values(m, obj, false);
        for (Field f : m.oneToOne) {
            LitePalSupport associated = (LitePalSupport) get(f, obj);
            if (associated != null && !associated.isSaved()) {
                saveInner(associated, visited);
            }
            if (associated != null && associated.isSaved()) {
                cv.put(oneToOneColumn(f), associated.baseObjId);
            } else {
                cv.putNull(oneToOneColumn(f));
            }
        }
        if (obj.isSaved()) {
            int updated = db.update("\"" + m.table + "\"", cv, "id = ?", new String[]{String.valueOf(obj.baseObjId)});
            if (updated == 0) {
                cv.put("id", obj.baseObjId);
                db.insertOrThrow("\"" + m.table + "\"", null, cv);
            }
        } else {
            if (cv.size() == 0) {
                cv.putNull("id");
            }
            obj.baseObjId = db.insertOrThrow("\"" + m.table + "\"", null, cv);
        }
        if (m.idField != null) {
            set(m.idField, obj, m.idField.getType() == int.class || m.idField.getType() == Integer.class
                    ? (Object) (int) obj.baseObjId : (Object) obj.baseObjId);
        }
        for (Field f : m.oneToMany) {
            Collection<?> children = (Collection<?>) get(f, obj);
            if (children == null) {
                continue;
            }
            Model child = model(m.elementType.get(f));
            for (Object o : children) {
                if (!(o instanceof LitePalSupport)) {
                    continue;
                }
                LitePalSupport c = (LitePalSupport) o;
                if (!c.isSaved()) {
                    saveInner(c, visited);
                }
                ContentValues fk = new ContentValues();
                fk.put(oneToManyColumn(m, f), obj.baseObjId);
                db.update("\"" + child.table + "\"", fk, "id = ?", new String[]{String.valueOf(c.baseObjId)});
            }
        }
        for (Field f : m.generic) {
            String table = "\"" + genericTable(m, f) + "\"";
            db.delete(table, "owner_id = ?", new String[]{String.valueOf(obj.baseObjId)});
            Collection<?> items = (Collection<?>) get(f, obj);
            if (items == null) {
                continue;
            }
            for (Object item : items) {
                ContentValues row = new ContentValues();
                row.put("owner_id", obj.baseObjId);
                put(row, "value", item);
                db.insertOrThrow(table, null, row);
            }
        }
    }

    public synchronized void saveOrUpdate(LitePalSupport obj, String... conditions) {
        if (conditions == null || conditions.length == 0) {
            save(obj);
            return;
        }
        Model m = model(obj.getClass());
        ensureTable(m);
        List<Long> ids = ids(m, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
        if (ids.isEmpty()) {
            obj.baseObjId = 0;
            save(obj);
            return;
        }
        obj.baseObjId = ids.get(0);
        save(obj);
        ContentValues cv = values(m, obj, false);
        for (Long id : ids.subList(1, ids.size())) {
            database().update("\"" + m.table + "\"", cv, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public synchronized int update(LitePalSupport obj, long id) {
        Model m = model(obj.getClass());
        ensureTable(m);
        ContentValues cv = values(m, obj, true);
        if (cv.size() == 0) {
            return 0;
        }
        return database().update("\"" + m.table + "\"", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized int updateAll(LitePalSupport obj, String... conditions) {
        Model m = model(obj.getClass());
        ensureTable(m);
        ContentValues cv = values(m, obj, true);
        if (cv.size() == 0) {
            return 0;
        }
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = where == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        return database().update("\"" + m.table + "\"", cv, where, args);
    }

    // ---------------------------------------------------------------- find

    private List<Long> ids(Model m, String where, String[] args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = database().query("\"" + m.table + "\"", new String[]{"id"}, where, args, null, null, "id asc")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    public synchronized <T> List<T> query(Class<T> type, String where, String[] args, String order, String limit,
                                          boolean eager) {
        Model m = model(type);
        ensureTable(m);
        List<T> result = new ArrayList<>();
        try (Cursor c = database().query("\"" + m.table + "\"", null, where, args, null, null, order, limit)) {
            while (c.moveToNext()) {
                result.add(type.cast(load(m, c, eager)));
            }
        }
        return result;
    }

    public synchronized <T> T findById(Class<T> type, long id, boolean eager) {
        List<T> list = query(type, "id = ?", new String[]{String.valueOf(id)}, null, null, eager);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized <T> List<T> findAll(Class<T> type, boolean eager, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(type, null, null, "id asc", null, eager);
        }
        StringBuilder where = new StringBuilder("id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(ids[i]);
        }
        where.append(')');
        return query(type, where.toString(), args, "id asc", null, eager);
    }

    public synchronized int count(Class<?> type, String where, String[] args) {
        Model m = model(type);
        ensureTable(m);
        try (Cursor c = database().query("\"" + m.table + "\"", new String[]{"COUNT(*)"}, where, args, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private Object load(Model m, Cursor c, boolean eager) {
        Object obj = newInstance(m.type);
        for (Field f : m.columns) {
            set(f, obj, read(c, c.getColumnIndex(column(f)), f.getType()));
        }
        long id = c.getLong(c.getColumnIndex("id"));
        if (obj instanceof LitePalSupport) {
            ((LitePalSupport) obj).baseObjId = id;
        }
        if (m.idField != null) {
            set(m.idField, obj, read(c, c.getColumnIndex("id"), m.idField.getType()));
        }
        for (Field f : m.generic) {
            Collection<Object> items = newCollection(f.getType());
            Class<?> element = m.elementType.get(f);
            try (Cursor g = database().query("\"" + genericTable(m, f) + "\"", new String[]{"value"}, "owner_id = ?",
                    new String[]{String.valueOf(id)}, null, null, "rowid asc")) {
                while (g.moveToNext()) {
                    items.add(read(g, 0, element));
                }
            }
            set(f, obj, items);
        }
        if (eager) {
            for (Field f : m.oneToOne) {
                Object fk = read(c, c.getColumnIndex(oneToOneColumn(f)), Long.class);
                if (fk != null) {
                    set(f, obj, findById(f.getType(), (Long) fk, false));
                }
            }
            for (Field f : m.oneToMany) {
                Class<?> element = m.elementType.get(f);
                Collection<Object> children = newCollection(f.getType());
                children.addAll(query(element, "\"" + oneToManyColumn(m, f) + "\" = ?", new String[]{String.valueOf(id)},
                        "id asc", null, false));
                set(f, obj, children);
            }
        }
        return obj;
    }

    private static Collection<Object> newCollection(Class<?> type) {
        return Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new LitePalSupportException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    // ---------------------------------------------------------------- delete

    public synchronized int deleteById(Class<?> type, long id) {
        return deleteAll(type, "id = ?", String.valueOf(id));
    }

    public synchronized int deleteAll(Class<?> type, String... conditions) {
        Model m = model(type);
        ensureTable(m);
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = where == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            int count = 0;
            for (Long id : ids(m, where, args)) {
                count += deleteRow(m, id);
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes one row with the rows that belong to it (its one-to-one partner, its list elements). */
    private int deleteRow(Model m, long id) {
        SQLiteDatabase db = database();
        String[] idArg = {String.valueOf(id)};
        int count = 0;
        if (!m.oneToOne.isEmpty()) {
            List<long[]> partners = new ArrayList<>();
            try (Cursor c = db.query("\"" + m.table + "\"", null, "id = ?", idArg, null, null, null)) {
                if (c.moveToFirst()) {
                    for (int i = 0; i < m.oneToOne.size(); i++) {
                        Object fk = read(c, c.getColumnIndex(oneToOneColumn(m.oneToOne.get(i))), Long.class);
                        if (fk != null) {
                            partners.add(new long[]{i, (Long) fk});
                        }
                    }
                }
            }
            for (long[] p : partners) {
                Model partner = model(m.oneToOne.get((int) p[0]).getType());
                if (partner != m) {
                    count += deleteRow(partner, p[1]);
                }
            }
        }
        for (Field f : m.oneToMany) {
            Model child = model(m.elementType.get(f));
            for (Long childId : ids(child, "\"" + oneToManyColumn(m, f) + "\" = ?", idArg)) {
                count += deleteRow(child, childId);
            }
        }
        for (Field f : m.generic) {
            db.delete("\"" + genericTable(m, f) + "\"", "owner_id = ?", idArg);
        }
        return count + db.delete("\"" + m.table + "\"", "id = ?", idArg);
    }
}
