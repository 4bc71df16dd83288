/*
 * Looks up Android resource ids and values by their string names in the app's own package, so
 * callers can refer to resources without compile-time R constants. One shared instance holds the
 * package name and Resources taken from the first Context it is built with. Each id getter passes
 * the name plus a fixed type such as "string" or "layout" to Resources.getIdentifier, which yields
 * 0 for an unknown name. The value getters build on the id getters and catch failures, returning
 * 0, an empty string or null. The two styleable methods are static and read the generated R class
 * by reflection instead of using the instance.
 */
package com.bridanor.common.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bridanor.common.log.GLogUtil;

import java.lang.reflect.Field;

public class GResource {
    /**
     * Package name of the first Context; getIdentifier searches only this package.
     */
    private String pkg;
    private Resources resources;

    /**
     * Lazily created shared instance; once it is set, later Context arguments to getInstance are
     * ignored.
     */
    private static GResource gResource;

    public static String TAG = "GResource";

    /**
     * 获取对象
     *
     * @return
     */
    public static GResource getInstance() {
        return getInstance(null);
    }

    /**
     * 获取对象
     *
     * @return
     */
    public static GResource getInstance(Context context) {
        // The first call decides the Context: with null it falls back to GApplication's
        // application context, otherwise it keeps the one given.
        if (null == gResource) {
            if (null == context) {
                gResource = new GResource(GApplication.getInstance().getApplicationContext());
                GLogUtil.debug(TAG, "not  context");
            } else {
                GLogUtil.debug(TAG, "have  context");
                gResource = new GResource(context);
            }
        }
        return gResource;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    private GResource(Context context) {
        pkg = context.getPackageName();
        resources = context.getResources();
    }

    /**
     * Returns 0 when no anim resource has this name, as getIdentifier does; the same holds for
     * every id getter below.
     */
    public int getAnimId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "anim", pkg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return id;
    }

    /**
     * Appends a colon only to a non-empty result, e.g. a string "Name" becomes "Name:", while an
     * unknown name stays "".
     */
    public String getStringAndColon(String name) {
        String msg = getString(name);
        if (null != msg && !"".equals(msg)) {
            msg = msg + ":";
        }
        return msg;
    }

    public String getString(int id) {
        String msg = "";
        try {
            msg = resources.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * An unknown name gives id 0, Resources.getString then throws, and the catch leaves the
     * initial empty string as the result.
     */
    public String getString(String name) {
        String msg = "";
        int id = getStringId(name);
        try {
            msg = resources.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    public int getStringId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "string", pkg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return id;
    }

    public int getIntegerId(String name) {
        int id = 0;

        try {
            id = resources.getIdentifier(name, "integer", pkg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return id;
    }

    public int getBooleanId(String name) {
        int id = 0;

        try {
            id = resources.getIdentifier(name, "bool", pkg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return id;
    }


    public int getArrayId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "array", pkg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return id;
    }

    /**
     * An unknown name yields 0, the same int as fully transparent black (0x00000000).
     */
    public int getColor(String name) {
        int color = 0;
        int id = getColorId(name);
        try {
            color = resources.getColor(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return color;
    }

    public int getColorId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "color", pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public int getDimenId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "dimen", pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Failures here are caught without printing a stack trace and give null.
     */
    public Drawable getDrawable(String name) {
        Drawable drawable = null;
        try {
            int id = getDrawableId(name);
            drawable = resources.getDrawable(id);
        } catch (Exception ex) {
        }

        return drawable;
    }

    public int getDrawableId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "drawable", pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public int getLayoutId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "layout", pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public int getStyleId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "style", pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public int getViewId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "id", pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public int getMenuId(String name) {
        int id = 0;
        try {
            id = resources.getIdentifier(name, "menu", pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public int getRawId(String name) {
        int id = 0;

        try {
            id = resources.getIdentifier(name, "raw", pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Loads "<package>.R", walks its public nested classes for one whose simple name equals type,
     * and returns the static value of the public field named name; returns null when the class,
     * nested class or field is not found.
     */
    private static Object getResourceId(Context context, String name,
                                        String type) {
        String r = context.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(r);
            Class<?>[] clzArray = cls.getClasses();
            for (Class<?> innerClass : clzArray) {
                String clzSimpleName = innerClass.getSimpleName();

                if (clzSimpleName.equals(type)) {
                    for (Field field : innerClass.getFields()) {
                        String fieldName = field.getName();

                        if (fieldName.equals(name)) {
                            // The field is static, so the instance argument is null.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getStyleable(Context context, String name) {
        // An unknown name makes getResourceId return null, and unboxing it here throws
        // NullPointerException.
        return ((Integer) getResourceId(context, name, "styleable")).intValue();
    }

    public static int[] getStyleableArray(Context context, String name) {
        // Returns null for an unknown name instead of throwing.
        return (int[]) getResourceId(context, name, "styleable");
    }
}
