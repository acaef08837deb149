package com.talleza.app.leitner_box.core;

import com.talleza.app.leitner_box.util.anki.css.CssParser;
import com.talleza.app.leitner_box.util.anki.css.CssProperty;
import com.talleza.app.leitner_box.util.anki.css.CssRule;
import com.talleza.app.leitner_box.util.anki.css.CssSelector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CssNormalizer {

    /**
     * Only whole numbers parse; "12.5px" throws, and then the value is returned unchanged with its
     * unit, e.g. "12.5px".
     */
    private static String convertFontSizeToRem(Matcher matcher) {
        String res;
        String value = matcher.group(1).replaceAll("\\s", "");
        String unit = matcher.group(2);
        try {
            int number = Integer.parseInt(value);
            float result;
            if (unit.equals("px")) {
                result = pxToLength(number);
            } else {
                result = ptToLength(number);
            }
            res = result + "rem";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            res = value + unit;
        }

        return res;
    }

    public static String replaceFontSizeWithRem(Matcher matcher) {
        String entireAttr = matcher.group(0);
        String value = matcher.group(1).replaceAll("\\s", "");
        String unit = matcher.group(2);
        try {
            int number = Integer.parseInt(value);
            float result;
            if (unit.equals("px")) {
                result = pxToLength(number);
            } else {
                result = ptToLength(number);
            }
            // Replaces the number and unit text inside the whole match. For "font-size:10px;" this
            // gives "font-size:0.5rem;".
            entireAttr = entireAttr.replace(value, Float.toString(result));
            entireAttr = entireAttr.replace(unit, "rem");
            return entireAttr;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return entireAttr;
        }
    }


    private static String getRuleSelector(CssRule cssRule) {
        String res = "";
        List<CssSelector> selectors = cssRule.getSelectors();
        for (CssSelector selector : selectors) {
            if (selector.toString().equals(".card")) {
                res = ".card";
                break;
            }
            if (selector.toString().equals("@font-face")) {
                res = "@font-face";
                break;
            }
        }
        return res;
    }


    /**
     * Multiplies by 4/3 in integer division before converting. For example, 12pt gives 16px, which
     * gives 0.8.
     */
    public static float ptToLength(int number) {
        final int pxPreSp = 4;
        final int pxInPt = 3;
        return pxToLength(number * pxPreSp / pxInPt);
    }

    public static String normalizeCss(String css) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            List<CssRule> cssRules = CssParser.parse(css);

            for (CssRule cssRule : cssRules) {
                List<CssProperty> properties = cssRule.getProperties();
                String ruleSelector = getRuleSelector(cssRule);
                if (ruleSelector.equals("@font-face")) {
                    continue;
                }
                // Converted font sizes are collected and added after the loop, so the list is not
                // modified while it is being iterated.
                List<CssProperty> customProperties = new ArrayList<>();
                Iterator<CssProperty> iterator = properties.iterator();
                while (iterator.hasNext()) {
                    CssProperty property = iterator.next();
                    // In the .card rule, color properties are removed, and a removed property is
                    // not checked again.
                    if (ruleSelector.equals(".card") && property.getName().contains("color")) {
                        iterator.remove();
                        continue;
                    }
                    if (property.getName().contains("font-size")) {
                        String value = property.getValue();
                        Matcher matcher = Pattern.compile("([0-9\\.]+)(?:\\s*)(pt|px)(?:;|$)*").matcher(value);
                        if (matcher.find()) {
                            iterator.remove();
                            String res = convertFontSizeToRem(matcher);
                            customProperties.add(new CssProperty("font-size", res));
                        }
                    } else if (property.getName().contains("font-")) {
                        iterator.remove();
                    }
                }
                properties.addAll(customProperties);
                stringBuilder.append(cssRule).append(" \n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Divides by 20. For example, 10px gives 0.5.
     */
    public static float pxToLength(int px) {
        final int baseVal = 10;
        return (float) px / (baseVal * 2);
    }

}
