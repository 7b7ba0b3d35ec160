/*
 * Looks up entities in a list by their uid using linear scans, with no index or map.
 */
package de.qualadex.qualadex.util;

import de.qualadex.qualadex.model.doellken.entities.AbstractDoellkenEntity;

import java.util.ArrayList;
import java.util.List;

public class BaseModelHelper {

    /**
     * Results follow the order of ids, not of the full list. Ids with no match are skipped
     * silently, and an id given twice yields the entity twice. Each id rescans the full list.
     */
    public static <E extends AbstractDoellkenEntity> List<E> getEntitiesByIds(List<E> fullEntityList, List<Integer> ids) {
        List<E> resultList = new ArrayList<>();

        for(Integer id : ids) {
            E entity = getEntityById(fullEntityList, id);

            if(entity != null) {
                resultList.add(entity);
            }
        }

        return resultList;
    }

    /**
     * Returns the first entity whose uid matches, or null when none does.
     */
    public static <E extends AbstractDoellkenEntity> E getEntityById(List<E> fullEntityList, int id) {
        for (E entity : fullEntityList) {
            if (entity.getUid() == id) {
                return entity;
            }
        }

        return null;
    }

}
