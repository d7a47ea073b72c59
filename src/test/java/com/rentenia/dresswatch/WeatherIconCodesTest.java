/*
 * Checks that Utils maps OpenWeatherMap and Yahoo weather condition codes to the icon strings the
 * face shows. Each case pairs a code with an index into the icons array, and unknown codes give an
 * empty string.
 */
package com.rentenia.dresswatch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeatherIconCodesTest {

    @Test
    public void openWeatherMapConditionRangesGiveTheirIcons() {
        // Both ends of each OpenWeatherMap group are tried, for example 200 and 232 for thunder.
        // 800 alone gives the sun and 801 to 804 give the cloud.
        int[][] cases = {
                {200, 0}, {232, 0}, {300, 1}, {321, 1}, {500, 2}, {531, 2}, {600, 3}, {622, 3},
                {701, 4}, {781, 4}, {800, 5}, {801, 7}, {804, 7}};
        String[] icons = {Utils.ICON_THUNDER, Utils.ICON_DRIZZLE, Utils.ICON_RAIN, Utils.ICON_SNOW,
                Utils.ICON_FOG, Utils.ICON_SUN, Utils.ICON_MOON, Utils.ICON_CLOUD};
        for (int[] c : cases) {
            assertEquals("code " + c[0], icons[c[1]], Utils.convertOpenWeatherToCode(c[0]));
        }
    }

    @Test
    public void yahooConditionCodesGiveTheirIcons() {
        // Yahoo codes are scattered rather than ranged, for example 5 is snow and 35 is rain, and
        // 31 and 33 give the moon.
        int[][] cases = {
                {0, 0}, {4, 0}, {47, 0}, {9, 1}, {11, 2}, {35, 2}, {16, 3}, {5, 3}, {46, 3},
                {20, 4}, {24, 4}, {32, 5}, {36, 5}, {31, 6}, {33, 6}, {26, 7}, {44, 7}};
        String[] icons = {Utils.ICON_THUNDER, Utils.ICON_DRIZZLE, Utils.ICON_RAIN, Utils.ICON_SNOW,
                Utils.ICON_FOG, Utils.ICON_SUN, Utils.ICON_MOON, Utils.ICON_CLOUD};
        for (int[] c : cases) {
            assertEquals("code " + c[0], icons[c[1]], Utils.convertYahooWeatherToCode(c[0]));
        }
    }

    @Test
    public void noDayAndUnknownCodesShowNoIcon() {
        // -1, 0 and codes between or beyond the groups such as 450 or 900 give no icon, as do
        // Yahoo 48 and 3200.
        for (int code : new int[]{-1, 0, 100, 450, 900}) {
            assertEquals("code " + code, "", Utils.convertOpenWeatherToCode(code));
        }
        for (int code : new int[]{-1, 48, 3200}) {
            assertEquals("code " + code, "", Utils.convertYahooWeatherToCode(code));
        }
    }
}
