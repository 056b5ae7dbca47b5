/*
 * Styles text views from JSON assets. initialize fills one shared instance with typefaces, the
 * parsed style tree, density scales and screen defaults. applyStyles then walks a view tree and,
 * for each non-group TextView whose textStyles tag names a style, reads that style's language
 * entry and sets typeface, color, size and, on tagged EditTexts, hint color. Text size comes
 * either from a per-screen table picked by screenQualifier or from a unit string such as "12pt",
 * converted with the density scales and scalingFactor. loadScreenDefaults reads the styleJson and
 * assets fields that loadTextStyles sets, so initialize runs them in that order. Most failures are
 * caught and printed, leaving earlier or default values in place.
 */
package app.ui.style;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextStyler {
    /**
     * With a null default face, a style that has no "face" value sets no typeface. With a null
     * default color, a style that has no usable color leaves the view's current color.
     */
    private static final String defaultFace = null;
    private static final String defaultColor = null;
    /**
     * Created eagerly. initialize works on this field directly rather than through getInstance.
     */
    private static TextStyler instance = new TextStyler();
    /**
     * Root style tree keyed by style tag, where each entry holds per-language objects. It stays
     * null until loadTextStyles parses the asset.
     */
    private JSONObject styleJson = null;
    /**
     * Fallback density and screen size for styles that set none. loadScreenDefaults takes them
     * from the tree's top-level "density" and "screenSize", or else from the device map asset.
     */
    private String defaultDensity = null;
    private double defaultScreenSize = 1.0;
    /**
     * Maps each lowercased FontFace name to its loaded Typeface. A null map means nothing has been
     * loaded yet.
     */
    private Map<String, Typeface> typefaces = null;
    private AssetManager assets = null;
    /**
     * Key into a style's "size" table. loadScreenInfo sets it to "s", "n", "l", "xl", "un" or "na"
     * from the device's screen-size bucket.
     */
    private String screenQualifier = "un";
    /**
     * Numerator of the size multiplier in toPixels, parsed from a string resource in
     * loadScreenInfo. It stays 1.0 until that step succeeds.
     */
    private double scalingFactor = 1.0;
    /**
     * Maps a density name to the scale given in the map asset's "densityScalingFactor". px and pt
     * sizes are divided by the scale of the style's density.
     */
    private Map<String, Double> densityScales = new HashMap<>();

    // Accepts plain numbers as well as fractions like "3/2".
    private double parseValue(String value, double defaultValue) {
        double valueAsDouble = defaultValue;
        try {
            // Only the first two pieces of the split are used, so "6/4/2" yields 1.5. A zero
            // divisor gives Infinity rather than an exception, because this is double division.
            if (value.contains("/")) {
                String[] split = value.split("/");
                valueAsDouble = Double.parseDouble(split[0]) / Double.parseDouble(split[1]);
            } else {
                valueAsDouble = Double.parseDouble(value);
            }
        } catch (NumberFormatException exception) {
            // For unparseable text such as "" or "abc", the trace is printed and defaultValue is
            // returned.
            exception.printStackTrace();
        }
        return valueAsDouble;
    }

    /**
     * Returns the key's parsed number, keeping defaultScale when the key is absent or the value
     * parses to 0. Text that fails to parse yields 1, not defaultScale, because parseScale falls
     * back to 1.
     */
    private double readDouble(String key, JSONObject json, double defaultScale) {
        double scale = defaultScale;
        if (json.has(key)) {
            double scaleValue = parseScale(json.optString(key));
            scale = scaleValue == 0 ? scale : scaleValue;
        }
        return scale;
    }

    /**
     * Splits size into a number and a unit suffix, using sp when no suffix is found. It turns pt
     * into px at 4/3 and divides px and pt values by the density's scale when densityScales has
     * one. It then multiplies by scalingFactor / inches and rounds up. Example: "12pt" with
     * density scale 1.5, scalingFactor 1 and inches 1 gives 16 * (1/1.5) = 10.67, which rounds up
     * to 11. A null or unparseable number gives 0.
     */
    private float toPixels(String size, String density, double inches) {
        if (size == null) {
            return 0;
        }
        float pixels = 0;
        Unit unit = Unit.sp;
        Number actualSize = 0;
        // Every unit name found in the text is stripped. When several appear, the last one in
        // declaration order decides the unit.
        for (Unit item : Unit.values()) {
            String name = item.name();
            if (size.contains(name)) {
                unit = item;
                size = size.replace(name, "");
            }
        }
        try {
            actualSize = Double.parseDouble(size);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // With scalingFactor 5 and inches 5, the multiplier is 1.
        double baseInches = scalingFactor / inches;
        double baseDensity = 1;
        switch (unit) {
            case pt:
                // 1pt = 4/3 px
                actualSize = actualSize.doubleValue() * (4.0 / 3.0);
                if (densityScales.containsKey(density)) {
                    baseDensity *= 1 / densityScales.get(density);
                }
                break;
            case px:
                if (densityScales.containsKey(density)) {
                    baseDensity *= 1 / densityScales.get(density);
                }
                break;
        }
        pixels = (float) Math.ceil(actualSize.doubleValue() * baseDensity * baseInches);
        return pixels;
    }

    /**
     * Builds a new instance only if the field has become null.
     */
    public static TextStyler getInstance() {
        if (instance == null) {
            instance = new TextStyler();
        }
        return instance;
    }

    /**
     * Returns the "size" value as a JSONObject when it is an object, meaning a per-screen table.
     * Otherwise it returns a String, with a number such as 14 coerced to "14", or null when the
     * key is absent.
     */
    private Object getSize(JSONObject json) {
        JSONObject size = json.optJSONObject("size");
        if (size == null) {
            return json.optString("size", null);
        }
        return size;
    }

    /**
     * Blank or whitespace-only values count as absent and fall back to defaultValue.
     */
    private String readString(String key, JSONObject json, String defaultValue) {
        String value = defaultValue;
        if (json.has(key)) {
            String optString = json.optString(key);
            if (optString != null && optString.trim().length() != 0)
                value = optString;
        }
        return value;
    }

    /**
     * latter wins whenever it has the key. prior is consulted only when latter lacks the key
     * entirely, so a blank value in latter yields defaultValue rather than prior's value.
     */
    private String readStringFromEither(String key, JSONObject prior, JSONObject latter, String defaultValue) {
        String value = defaultValue;
        if (latter.has(key)) {
            String optString = latter.optString(key);
            if (optString != null && optString.trim().length() != 0)
                value = optString;
        } else if (prior.has(key)) {
            String optString = prior.optString(key);
            if (optString != null && optString.trim().length() != 0)
                value = optString;
        }
        return value;
    }

    /**
     * Returns null for any text that isn't a JSON object, which lets applyStyles tell a plain
     * style name from a JSON tag.
     */
    private JSONObject parseJson(String string) {
        JSONObject object = null;
        try {
            object = new JSONObject(string);
        } catch (JSONException exception) {
        }
        return object;
    }

    /**
     * Needs assets and styleJson to be set already. If either is null, or the map lacks a required
     * key, the exception is caught before loadScreenInfo runs, so screenQualifier and
     * scalingFactor keep their earlier values.
     */
    private void loadScreenDefaults(Context context) {
        try {
            String defaultsJsonString = AssetReader.readAsset(assets, "style/device_density_screen_size_map.json");
            JSONObject defaults = new JSONObject(defaultsJsonString);
            String defaultDensity = defaults.getString("defaultScreenDensity");
            String defaultScreenSize = defaults.getString("defaultScreenSize");
            // Top-level "density" and "screenSize" in the style tree override the map's defaults.
            // The this. prefix is needed because same-named locals shadow the fields.
            this.defaultDensity = styleJson.optString("density", defaultDensity);
            this.defaultScreenSize = Double.parseDouble(styleJson.optString("screenSize", defaultScreenSize));
            JSONObject densityScales = defaults.optJSONObject("densityScalingFactor");
            // Each density's scale passes through parseScale, so a fraction such as "4/3" is
            // accepted and an unreadable value becomes 1.
            Iterator<String> keys = densityScales.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                double scale = parseScale(densityScales.optString(key));
                this.densityScales.put(key, scale);
            }
            loadScreenInfo(context);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Uses the "en" language entry.
     */
    private void applyStyle(Context context, TextView view, String styleTag) throws JSONException {
        applyStyle(context, view, styleTag, "en");
    }

    /**
     * getJSONObject throws JSONException when the tag or the language entry is missing or isn't an
     * object. applyStyles catches it, so the view keeps its current look.
     */
    private void applyStyle(Context context, TextView view, String styleTag, String lang) throws JSONException {
        JSONObject jsonObject = styleJson.getJSONObject(styleTag);
        if (jsonObject == null) {
            return;
        }
        JSONObject styleForLang = jsonObject.getJSONObject(lang);
        if (styleForLang == null) {
            return;
        }
        Object size = getSize(styleForLang);
        // The language entry's color takes precedence over the style entry's. Density and screen
        // size below are read only from the style entry.
        String color = readStringFromEither("color", jsonObject, styleForLang, defaultColor);
        int style = styleForLang.optInt("style", Typeface.NORMAL);
        String density = readString("density", jsonObject, defaultDensity);
        double screenSize = readDouble("screenSize", jsonObject, defaultScreenSize);
        float textSize = 0;
        // A size table picks the value for this screen's qualifier: {"n":14,"l":18} gives 14 on a
        // normal screen. A missing qualifier gives 0, so the size is left unchanged.
        if (size instanceof JSONObject) {
            textSize = ((JSONObject) size).optInt(screenQualifier, 0);
        } else if (size instanceof String) {
            textSize = toPixels(size.toString(), density, screenSize);
        }
        String face = styleForLang.optString("face", defaultFace);
        setTextAttributes(view, face, textSize, color, "", style, true);
        // Any non-null editTextHint tag on an EditText turns on hint coloring. Without a
        // hintColor, the hint takes the text color.
        if (view instanceof EditText) {
            if (view.getTag(ViewIds.editTextHint) != null) {
                String hintColor = readStringFromEither("hintColor", jsonObject, styleForLang, defaultColor);
                if (hintColor == null || hintColor.equals(defaultColor)) {
                    hintColor = color;
                }
                view.setHintTextColor(Color.parseColor(hintColor));
            }
        }
    }

    /**
     * Replaces the map with a fresh one, so afterwards it holds at most the single face named by
     * typeface (matched ignoring case). Faces loaded before are dropped.
     */
    private void loadTypeface(Context context, String typeface) {
        if (typefaces == null || !typefaces.containsKey(typeface.toLowerCase())) {
            typefaces = new HashMap<>();
            for (FontFace face : FontFace.values()) {
                if (typeface.equalsIgnoreCase(face.name())) {
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + face.fontFile);
                    typefaces.put(face.name().toLowerCase(), tf);
                    break;
                }
            }
        }
    }

    /**
     * Loads a face lazily only when no map exists yet. Typeface, color and size are set in that
     * order inside one try, so an unparseable color also skips the size.
     */
    private void setTextAttributes(TextView textView, String typeface, float size, String color, String alignment, int style, boolean allCaps) {
        if (typefaces == null) {
            loadTypeface(textView.getContext(), typeface);
        }
        try {
            if (typeface != null) {
                // Face names match FontFace constants ignoring case, so "english_bold" finds
                // English_Bold.
                textView.setTypeface(typefaces.get(typeface.toLowerCase()), style);
            }
            if (color != null) {
                textView.setTextColor(Color.parseColor(color));
            }
            // A size of 0 means none was found, and the view's current size is kept. Other values
            // go to setTextSize(float), which treats them as sp.
            if (size != 0) {
                textView.setTextSize(size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private double parseScale(String scale) {
        return parseValue(scale, 1);
    }

    /**
     * Loads every FontFace file from fonts/ once. Later calls return early while the map exists.
     */
    private void loadTypefaces(Context context) {
        if (typefaces != null) {
            return;
        }
        Typeface tf;
        typefaces = new HashMap<>();
        for (FontFace face : FontFace.values()) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + face.fontFile);
            typefaces.put(face.name().toLowerCase(), tf);
        }
    }

    /**
     * The screen-size bucket picks the key used for per-screen size tables. Values outside the
     * listed buckets become "na".
     */
    private void loadScreenInfo(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenQualifier = "l";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenQualifier = "n";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenQualifier = "s";
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                screenQualifier = "un";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenQualifier = "xl";
                break;
            default:
                screenQualifier = "na";
        }
        int densityId = context.getResources().getDisplayMetrics().densityDpi;
        // The resource text is parsed like any scale, so "3/2" gives 1.5 and unreadable text gives
        // 1. If the lookup throws, loadScreenDefaults catches it and scalingFactor keeps its old
        // value.
        String scalingFactorText = context.getResources().getString(StringIds.scaling_factor);
        scalingFactor = parseValue(scalingFactorText, 1);
    }

    private void loadTextStyles(Context context) {
        // assets is stored before reading because loadScreenDefaults uses it next, even when
        // parsing the styles fails.
        assets = context.getAssets();
        String textStylesFile = "style/text_style.json";
        String textStyles = null;
        try {
            textStyles = AssetReader.readAsset(assets, textStylesFile);
            // AssetReader returns "" when the asset can't be read, which makes this constructor
            // throw. styleJson then keeps its previous value, which is null on first use.
            styleJson = new JSONObject(textStyles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on the shared instance and returns it. Each call reparses styles and screen defaults,
     * while loadTypefaces returns early once its map exists.
     */
    public static TextStyler initialize(Context context) {
        TextStyler styler = instance;
        styler.loadTypefaces(context);
        styler.loadTextStyles(context);
        styler.loadScreenDefaults(context);
        return styler;
    }

    /**
     * Recurses into every child of a ViewGroup and styles only non-group views. Each call has its
     * own try, so one failing child doesn't stop its siblings. With applyToEveryView false, no
     * view in the tree is styled.
     */
    public void applyStyles(Context context, View view, boolean applyToEveryView) {
        try {
            JSONObject styles = styleJson;
            // An absent or empty style tree triggers a full initialize before styling.
            if (styles == null || styles.length() == 0) {
                TextStyler.initialize(context);
            }
            if (view instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) view;
                for (int viewIndex = 0; viewIndex < container.getChildCount(); viewIndex++) {
                    applyStyles(context, container.getChildAt(viewIndex), applyToEveryView);
                }
            } else {
                Object tag = view.getTag(ViewIds.textStyles);
                if (tag == null) {
                    return;
                }
                // A tag that isn't a String throws ClassCastException here; the catch below
                // handles it and the view is skipped.
                String stringTag = (String) tag;
                // A JSON tag names its style under "text_style_tag"; any other tag is the style name itself.
                String styleTag = stringTag;
                JSONObject json = parseJson(stringTag);
                // {"text_style_tag":"title"} selects "title". A JSON tag without that key gives
                // null, and the view is skipped.
                if (json != null) {
                    styleTag = json.optString("text_style_tag", null);
                }
                boolean applyStyle = styleTag != null && applyToEveryView;
                if (!applyStyle) {
                    return;
                }
                // Tagged views that aren't TextViews are left untouched; EditText passes because
                // it is a TextView.
                if (view instanceof TextView) {
                    applyStyle(context, (TextView) view, styleTag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toPixels checks these names in declaration order, and sp is the unit when no name appears.
     */
    private enum Unit {
        px, pt, sp
    }

    /**
     * The constant names, lowercased, are the keys of the typeface map. A style's "face" value
     * must match one of them, ignoring case.
     */
    private enum FontFace {
        // path to file: "fonts/" + face.fontFile

        English_Bold("Lato-Bold.ttf"),
        English_Regular("Lato-Regular.ttf");

        private final String fontFile;

        FontFace(String fontFile) {
            this.fontFile = fontFile;
        }
    }
}
