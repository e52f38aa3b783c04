/*
 * Wraps a raw Map so it can travel as a Serializable Intent extra; the map's contents must also be
 * serializable, as getMapStr's HashMap of strings is.
 */
package com.torvenor.hrsdk.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a screen's result map in an Intent extra.
 */
public class SerializableMap implements Serializable {

    private Map map;

    public SerializableMap(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }
}
