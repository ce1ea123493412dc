// Stand-in for the vendor's afinal addition net.tsz.afinal.ObjectEntity (not served by any
// registry): only the member this SDK calls.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ObjectEntity {

    /**
     * The declared fields a map-to-entity copy must skip: static (e.g. serialVersionUID) and
     * transient ones.
     */
    public static List<Field> getIgoreKeyField(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                list.add(field);
            }
        }
        return list;
    }
}
