/*
 * Describes one permission request: title and caution text, two display flags, and an
 * insertion-ordered map from permission name to NXPPermission, all set through the nested Builder.
 * toArrayRequestPermissions and toArrayRequestPermissionResults flatten that map into an array of
 * names and an array of grant results, both in the map's insertion order. The constructor keeps
 * the builder's map object itself rather than a copy. As a result, permissions added to the
 * builder after build() also show up in the built info.
 */
package kr.co.callalin.mdev.android.permission;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Set;

public class NXPRequestPermissionInfo {
    private String title;
    private String cautionText;
    private boolean visiblePrefix;
    private boolean visibleImage;
    private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap;

    @Override
    public String toString() {
        return "title: " + title + ", cautionText: " + cautionText + ", visibleImage: " + visibleImage + ", visiblePrefix: " + visiblePrefix + ", permissions: " + requestPermissionsHashMap.toString();
    }

    public NXPRequestPermissionInfo(NXPRequestPermissionInfo.Builder builder) {
        this.title = builder.title;
        this.cautionText = builder.cautionText;
        this.visiblePrefix = builder.visiblePrefix;
        this.visibleImage = builder.visibleImage;
        // The same map instance as the builder's, shared by reference.
        this.requestPermissionsHashMap = builder.requestPermissionsHashMap;
    }

    public String getTitle() {
        return title;
    }

    public String getCautionText() {
        return cautionText;
    }

    public boolean getVisiblePrefix() {
        return visiblePrefix;
    }

    public boolean getVisibleImage() {
        return visibleImage;
    }

    public LinkedHashMap<String, NXPPermission> getRequestPermissionsHashMap() {
        return requestPermissionsHashMap;
    }

    /**
     * maps to String[] for requesting
     *
     * @return String Array
     */
    public String[] toArrayRequestPermissions() {

        // A null or empty map gives a zero-length array, never null.
        if (requestPermissionsHashMap == null) {
            return new String[0];
        }

        if (requestPermissionsHashMap.isEmpty()) {
            return new String[0];
        }

        // Keys come out in insertion order, so adding "A" then "B" yields ["A", "B"].
        Set<String> set = requestPermissionsHashMap.keySet();
        return set.toArray(new String[set.size()]);

    }

    /**
     * maps to int[] for requesting
     *
     * @return int Array
     */
    public int[] toArrayRequestPermissionResults() {

        if (requestPermissionsHashMap == null) {
            return new int[0];
        }

        if (requestPermissionsHashMap.isEmpty()) {
            return new int[0];
        }

        // The array is sized to the whole map, and a null value is skipped without advancing
        // index. For example, {a→x, b→null, c→y} gives [x's result, y's result, 0].
        int[] result = new int[requestPermissionsHashMap.size()];

        int index = 0;

        for (NXPPermission requestPermission : requestPermissionsHashMap.values()) {
            if (requestPermission == null) {
                continue;
            }

            // Results follow the same insertion order as the names from toArrayRequestPermissions.
            result[index++] = requestPermission.getGrantResult();
        }

        return result;
    }

    /**
     * Defaults: title and caution text null, both visibility flags true, and an empty ordered map.
     */
    public static class Builder {

        private String title;
        private String cautionText;

        private boolean visiblePrefix = true;
        private boolean visibleImage = true;
        private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap = new LinkedHashMap<>();

        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        public Builder setCautionText(@Nullable String cautionText) {
            this.cautionText = cautionText;
            return this;
        }

        public Builder setVisiblePrefix(boolean visiblePrefix) {
            this.visiblePrefix = visiblePrefix;
            return this;
        }

        public Builder setVisibleImage(boolean visibleImage) {
            this.visibleImage = visibleImage;
            return this;
        }

        /**
         * Adding a name that is already present replaces its NXPPermission but keeps its original
         * position in the order.
         */
        public Builder addPermission(@NonNull String requestPermission) {
            if (requestPermissionsHashMap != null) {
                this.requestPermissionsHashMap.put(requestPermission, new NXPPermission(requestPermission));
            }

            return this;
        }

        public Builder addPermission(@NonNull String requestPermission, int priority) {
            if (requestPermissionsHashMap != null) {
                this.requestPermissionsHashMap.put(requestPermission, new NXPPermission(requestPermission, priority));
            }

            return this;
        }

        /**
         * The three overloads differ only in which NXPPermission constructor builds the entry.
         */
        public Builder addPermission(@NonNull String requestPermission, int priority, String message) {
            if (requestPermissionsHashMap != null) {
                this.requestPermissionsHashMap.put(requestPermission, new NXPPermission(requestPermission, priority, message));
            }

            return this;
        }

        /**
         * Every build() shares this builder's map with the info it returns.
         */
        public NXPRequestPermissionInfo build() {
            return new NXPRequestPermissionInfo(this);
        }
    }
}
