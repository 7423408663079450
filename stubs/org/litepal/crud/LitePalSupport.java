// Stand-in for LitePal (org.litepal.guolindev:core, not served): the base class of a stored model,
// written from the app's callers. save() writes the object's fields to its table in SQLite
// (DataStore), delete() removes its row. The id is transient so that Gson leaves it out of JSON.
package org.litepal.crud;

import org.litepal.exceptions.LitePalSupportException;

import java.util.Collection;

public class LitePalSupport {
    transient long baseObjId;

    /** The row id of this object, 0 while it is not saved. */
    public long getBaseObjId() {
        return baseObjId;
    }

    protected void assignBaseObjId(long id) {
        baseObjId = id;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public void clearSavedState() {
        baseObjId = 0;
    }

    /** Inserts (or, when already saved, updates) this object; false when the store refuses it. */
    public boolean save() {
        try {
            saveThrows();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void saveThrows() {
        DataStore.get().save(this);
    }

    /** Updates the rows matching the conditions with this object's values, or saves it when none match. */
    public boolean saveOrUpdate(String... conditions) {
        try {
            DataStore.get().saveOrUpdate(this, conditions);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Deletes this object's row (and the rows that belong to it); the number of rows deleted. */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int count = DataStore.get().deleteById(getClass(), baseObjId);
        clearSavedState();
        return count;
    }

    /** Writes this object's non-null fields into row id. */
    public int update(long id) {
        return DataStore.get().update(this, id);
    }

    /** Writes this object's non-null fields into every row matching the conditions. */
    public int updateAll(String... conditions) {
        return DataStore.get().updateAll(this, conditions);
    }

    static void checkSaved(LitePalSupport model) {
        if (!model.isSaved()) {
            throw new LitePalSupportException(model.getClass().getName() + " is not saved");
        }
    }

    public static <T extends LitePalSupport> void saveAllModels(Collection<T> models) {
        DataStore.get().saveAll(models);
    }
}
