/*
 * Keyed store for texts, colors, icons and component styles, all held in one map shared by every
 * value kind. A missing key gives null, and the getters cast, so reading a key as the wrong kind
 * throws ClassCastException.
 */
package torn.gui.customize;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.Icon;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.gui.ComponentStyle;

public class UIPreferences {

    protected HashMap resources;


    public UIPreferences() {
        this.resources = new HashMap();
    }


    public String getText(String key) {
        return (String)resources.get(key);
    }


    public void setText(String key, String value) {
        resources.put(key, value);
    }


    public Color getColor(String key) {
        return (Color)resources.get(key);
    }


    public void setColor(String key, Color color) {
        resources.put(key, color);
    }


    public void setIcon(String key, Icon icon) {
        resources.put(key, icon);
    }


    public Icon getIcon(String key) {
        return (Icon)resources.get(key);
    }


    /**
     * A stored Factory is built on the first lookup and its product replaces it in the map, so
     * later lookups return that same instance instead of creating a new one.
     */
    public ComponentStyle getComponentStyle(String key) {
        Object object = resources.get(key);
        if (object instanceof Factory) {
            object = ((Factory)object).createObject();
            resources.put(key, object);
        }
        return (ComponentStyle)object;
    }


    public void setComponentStyle(String key, ComponentStyle style) {
        resources.put(key, style);
    }


    /**
     * Registers the style by name, to be created on first lookup through getComponentStyle.
     */
    public void setLazyComponentStyle(String key, String name) {
        resources.put(key, Dynamic.factory(name, ComponentStyle.class));
    }
}
