package com.welranor.dynedplus.component;

import android.content.Context;
import android.graphics.Color;

import com.welranor.dynedplus.R;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Picks material colours from the app's colour resources by name, e.g. "red_50", and gives the
 * darker shade of the same hue ("red_500") as its contrast colour.
 */
public class MaterialColor {
    private static final Random RANDOM = new Random();
    // Kept from the last random() call so getContrastColor can read resources by name.
    private static Context context;

    /**
     * Returns a random colour whose resource name matches the pattern, as name and ARGB value;
     * "\\D*_50$" gives one of the lightest shades. The pattern must match at least one name.
     */
    public static Map.Entry<String, Integer> random(Context ctx, String regex) {
        // The application context is kept, not the activity, so the static field holds on to no
        // screen.
        context = ctx.getApplicationContext();
        List<String> names = new ArrayList<>();
        for (Field field : R.color.class.getFields()) {
            if (field.getName().matches(regex)) {
                names.add(field.getName());
            }
        }
        // A pattern matching no name makes nextInt(0) throw IllegalArgumentException.
        String name = names.get(RANDOM.nextInt(names.size()));
        return new AbstractMap.SimpleEntry<>(name, getColor(name));
    }

    public static String getColorName(Map.Entry<String, Integer> entry) {
        return entry.getKey();
    }

    /**
     * "red_50" gives the colour "red_500". A hue without a 500 shade gets black or white,
     * whichever reads better on the colour itself.
     */
    public static int getContrastColor(String colorName) {
        // Only a trailing "_digits" is replaced, e.g. "blue_grey_100" becomes "blue_grey_500"; a
        // name without one stays as is.
        String contrastName = colorName.replaceAll("_\\d+$", "_500");
        try {
            return getColor(contrastName);
        } catch (IllegalArgumentException e) {
            int color = getColor(colorName);
            // Weighted brightness from 0 to 255, e.g. pure red gives 255 * 299 / 1000 = 76, so
            // white is returned.
            int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
            return brightness > 128 ? Color.BLACK : Color.WHITE;
        }
    }

    /**
     * Reads a colour through its R.color field; throws IllegalArgumentException when there is no
     * colour of that name.
     */
    private static int getColor(String name) {
        try {
            int id = R.color.class.getField(name).getInt(null);
            // random() must have run first, since context is set only there.
            return context.getResources().getColor(id);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("No colour named " + name, e);
        }
    }
}
