// Stand-in for Google Analytics' HitBuilders: build the hit as a map of its fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            // Keys lack the "&" prefix that the Analytics builders give them.
            hit.put("t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder setCategory(String categoria) { hit.put("ec", categoria); return this; }
        public EventBuilder setAction(String accion) { hit.put("ea", accion); return this; }
        public EventBuilder setLabel(String etiqueta) { hit.put("el", etiqueta); return this; }
        public EventBuilder setValue(long valor) { hit.put("ev", String.valueOf(valor)); return this; }

        public Map<String, String> build() {
            hit.put("t", "event");
            return hit;
        }
    }
}
