package com.callalin.core.requestpostman.result;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the models that are logged: their public fields as a map.
 */
public abstract class NXClassInfo {

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // getFields gives the public fields of the class and its superclasses.
        for (Field field : getClass().getFields()) {
            // Static fields are left out, so constants never show up in the map.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // A field that can't be read is left out; the map is returned without it.
                map.put(field.getName(), field.get(this));
            } catch (IllegalAccessException ignore) {
            }
        }
        return map;
    }
}
