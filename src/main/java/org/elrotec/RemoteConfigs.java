/*
 * Named remote settings, each tied to a fixed config key and read through the OdinConfig held by
 * the OdinRuntime singleton on every call, with no caching. TimeSwitch and IntSwitch fall back to
 * their default when no runtime or config is present, and they clamp whatever they get into their
 * min–max range. FeatureSwitch reads an int and treats nonzero as on. The static fields below fix
 * each key with its range and default.
 */
package org.elrotec;

import java.util.concurrent.TimeUnit;

import unnamed.OdinRuntime;

/**
 * Remote Config
 * <p>
 * 请不要格式化此文件
 */
//@formatter:off
public class RemoteConfigs {

    /**
     * Duration setting whose min, max and default are all counted in unit. Clamping happens in
     * that unit, before getSeconds or getMillis converts the result.
     */
    public static class TimeSwitch {

        private final String key;
        private final long minValue;
        private final long maxValue;
        private final long defaultValue;
        private final TimeUnit unit;

        TimeSwitch(String key, long minValueS, long maxValueS, long defaultValueS, TimeUnit unit) {
            this.key = key;
            this.minValue = minValueS;
            this.maxValue = maxValueS;
            this.defaultValue = defaultValueS;
            this.unit = unit;
        }

        /**
         * Looks up the long value under key, passing defaultValue as the config's own fallback,
         * then limits it to minValue..maxValue. For sessionTimeout (0 to 30 minutes, default 1), a
         * configured 45 becomes 30 and a configured -3 becomes 0.
         */
        private long resolveClamped() {
            OdinRuntime client = OdinRuntime.getInstance();
            long result = defaultValue;
            // Before the runtime exists, or when it has no config, the default is used as is.
            if (client != null) {
                OdinConfig config = client.getConfig();
                if (config != null) {
                    result = config.getLongConfigVal(key, defaultValue);
                }
            }

            // The else-if is enough because a value above maxValue cannot also be below minValue
            // while min does not exceed max.
            if (result > maxValue) {
                result = maxValue;
            } else if (result < minValue) {
                result = minValue;
            }
            return result;
        }

        /**
         * Converts the clamped value with TimeUnit.toSeconds: 30 minutes gives 1800 and 8 hours
         * gives 28800.
         */
        public long getSeconds() {
            // clamp
            long result = resolveClamped();

            return unit.toSeconds(result);
        }

        /**
         * Applies the same clamp, then converts to milliseconds: sessionTimeout's 1-minute default
         * gives 60000.
         */
        public long getMillis() {
            // clamp
            long result = resolveClamped();

            return unit.toMillis(result);
        }

    }

    /**
     * Integer setting read with getIntConfigVal and clamped the same way as TimeSwitch, with no
     * unit conversion.
     */
    public static class IntSwitch {

        private final String key;
        private final int minValue;
        private final int maxValue;
        private final int defaultValue;

        IntSwitch(String key, int minValue, int maxValue, int defaultValue) {
            this.key = key;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.defaultValue = defaultValue;
        }

        /**
         * For retryLimit (1 to 10, default 2), a configured 0 returns 1 and a configured 25
         * returns 10. With no runtime or config, it returns 2.
         */
        public int getValue() {
            OdinRuntime client = OdinRuntime.getInstance();
            int result = defaultValue;
            if (client != null) {
                OdinConfig config = client.getConfig();
                if (config != null) {
                    result = config.getIntConfigVal(key, defaultValue);
                }
            }

            if (result > maxValue) {
                result = maxValue;
            } else if (result < minValue) {
                result = minValue;
            }
            return result;
        }

    }

    /**
     * On/off setting stored as an int in config. No range is applied.
     */
    public static class FeatureSwitch {

        private final String key;
        private final boolean defaultValue;

        FeatureSwitch(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean isEnabled() {
            OdinRuntime client = OdinRuntime.getInstance();
            boolean result = defaultValue;
            if (client != null) {
                OdinConfig config = client.getConfig();
                if (config != null) {
                    // The boolean default is passed as 1 or 0, so an unset key reproduces it. Any
                    // nonzero value, such as 2 or -1, reads as enabled; only 0 disables.
                    result = config.getIntConfigVal(key, defaultValue ? 1 : 0) != 0;
                }
            }
            return result;
        }

    }

    /**
     * Arguments are key, min, max, default and unit. sessionTimeout allows 0 to 30 minutes with a
     * 1-minute default; retryLimit allows 1 to 10 with a default of 2.
     */
    public static TimeSwitch sessionTimeout = new TimeSwitch("Ca1U25K", 0, 30, 1, TimeUnit.MINUTES);
    public static IntSwitch retryLimit = new IntSwitch("SNcwwo", 1, 10, 2);

    /**
     * Hour-based ranges: weeklyInterval allows 1 to 336 hours with a 168-hour default, and
     * dailyInterval allows 1 to 24 hours with a default of 8.
     */
    public static TimeSwitch weeklyInterval = new TimeSwitch("FHpvxrg", 1, 14 * 24, 7 * 24, TimeUnit.HOURS);
    public static TimeSwitch dailyInterval = new TimeSwitch("uPWuBCq", 1, 24, 8, TimeUnit.HOURS);
    /**
     * Minute-based intervals with a 30-minute floor and a 1440-minute ceiling. hourlyPoll defaults
     * to 60 minutes, which getSeconds returns as 3600.
     */
    public static TimeSwitch hourlyPoll = new TimeSwitch("kaUh2Aa", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeSwitch reportInterval = new TimeSwitch("dPPXXF0", 30, 24 * 60, 60, TimeUnit.MINUTES);
    /**
     * shortPoll may be configured down to 0 minutes, so getMillis can return 0 for it.
     */
    public static TimeSwitch shortPoll = new TimeSwitch("iHgjFJV", 0, 20, 5, TimeUnit.MINUTES);
    public static TimeSwitch dailySync = new TimeSwitch("yGQOylJ", 1, 24, 8, TimeUnit.HOURS);
    /**
     * 480 minutes is 8 hours, and the 60-minute floor keeps these at one hour or more.
     */
    public static TimeSwitch halfDayInterval = new TimeSwitch("3aACVzR", 60, 24 * 60, 480, TimeUnit.MINUTES);
    public static TimeSwitch halfDayRefresh = new TimeSwitch("vV3LCn", 60, 24 * 60, 480, TimeUnit.MINUTES);
    /**
     * Counted in seconds: 1 to 60, default 5, so getMillis returns 5000 unless configured
     * otherwise.
     */
    public static TimeSwitch secondPoll = new TimeSwitch("OGzQ1g3", 1, 60, 5, TimeUnit.SECONDS);
    public static TimeSwitch twoHourSync = new TimeSwitch("ePbbWql", 30, 24 * 60, 120, TimeUnit.MINUTES);
    public static TimeSwitch hourlyRefresh = new TimeSwitch("KPX8eR0", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeSwitch hourlyCheck = new TimeSwitch("EHTzxNZ", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeSwitch hourlyBeat = new TimeSwitch("5fMZDR", 30, 24 * 60, 60, TimeUnit.MINUTES);
    /**
     * batchLimit accepts 0 to 100 and defaults to 20.
     */
    public static IntSwitch batchLimit = new IntSwitch("9ClTjJ", 0, 100, 20);
    public static TimeSwitch halfDayBackoff = new TimeSwitch("UGO8kJS", 60, 24 * 60, 480, TimeUnit.MINUTES);
    public static TimeSwitch twoHourBackoff = new TimeSwitch("1KXvDP", 30, 24 * 60, 120, TimeUnit.MINUTES);
    public static TimeSwitch hourlyBackoff = new TimeSwitch("KGNh3LK", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeSwitch hourlyWarmup = new TimeSwitch("MgXAYu", 30, 24 * 60, 60, TimeUnit.MINUTES);
    /**
     * dayWindow ranges from 1 hour to a week with a 24-hour default; weekWindow ranges from 1 to
     * 720 hours with a default of 168.
     */
    public static TimeSwitch dayWindow = new TimeSwitch("m1N3Cn", 1, 7 * 24, 24, TimeUnit.HOURS);
    public static TimeSwitch weekWindow = new TimeSwitch("wGfToPf", 1, 30 * 24, 7 * 24, TimeUnit.HOURS);
    /**
     * Ranges from 5 seconds to one hour, with a 10-second default.
     */
    public static TimeSwitch secondsWindow = new TimeSwitch("RPgke3F", 5, 60 * 60, 10, TimeUnit.SECONDS);
    public static TimeSwitch threeMinuteWindow = new TimeSwitch("8HRL15f", 1, 60, 3, TimeUnit.MINUTES);
    public static IntSwitch tripleLimit = new IntSwitch("6HQfLlg", 1, 100, 3);
    public static TimeSwitch thirtyMinuteWindow = new TimeSwitch("CGSXdnQ", 10, 60, 30, TimeUnit.MINUTES);
    public static TimeSwitch dayGrace = new TimeSwitch("hXJOLo", 1, 24, 2, TimeUnit.HOURS);
    /**
     * The 1-hour default sits on the lower bound of the 1 to 168-hour range.
     */
    public static TimeSwitch weekGrace = new TimeSwitch("NgGpLh", 1, 7 * 24, 1, TimeUnit.HOURS);
    public static TimeSwitch weekDayGrace = new TimeSwitch("OaNJ2Em", 1, 7 * 24, 24, TimeUnit.HOURS);
    /**
     * Clamped between 100 and 1,000,000 with a default of 10,000, so a configured 50 is raised to
     * 100.
     */
    public static IntSwitch bigLimit = new IntSwitch("rPwttqU", 100, 1000 * 1000, 10 * 1000);
    public static IntSwitch smallLimit10 = new IntSwitch("BaATGH3", 0, 1000, 10);
    public static IntSwitch smallLimit100 = new IntSwitch("qPwTdml", 0, 1000, 100);
    public static IntSwitch mediumLimit = new IntSwitch("vvPhrb", 0, 1000, 100);
    public static IntSwitch tinyLimit = new IntSwitch("AGlUoXM", 0, 1000, 10);
    public static TimeSwitch eightHourSync = new TimeSwitch("ZaKrpOE", 30, 24 * 60, 480, TimeUnit.MINUTES);
    /**
     * The upper bound is 100 * 1024 = 102,400; the default is 1.
     */
    public static IntSwitch kbLimit = new IntSwitch("A52Zuj", 0, 100 * 1024, 1);
    public static IntSwitch kbLimit2 = new IntSwitch("mPQItfY", 0, 100 * 1024, 1);

    // feature switches
    public static FeatureSwitch featureAlpha = new FeatureSwitch("pHgEUKQ", true);
    /**
     * Every feature switch defaults to enabled, so each stays on until config stores 0 under its
     * key.
     */
    public static FeatureSwitch featureBeta = new FeatureSwitch("fPQVIFI", true);
    public static FeatureSwitch featureGamma = new FeatureSwitch("9wt3SF", true);
    public static FeatureSwitch featureDelta = new FeatureSwitch("zaZSjIj", true);
    public static FeatureSwitch featureEpsilon = new FeatureSwitch("badOZEH", true);
    public static FeatureSwitch featureZeta = new FeatureSwitch("fPXu7aX", true);
    public static FeatureSwitch featureEta = new FeatureSwitch("APQlxpe", true);
    public static FeatureSwitch featureTheta = new FeatureSwitch("PaqbbUA", true);
    public static FeatureSwitch featureIota = new FeatureSwitch("UHnzpfL", true);
    public static FeatureSwitch featureKappa = new FeatureSwitch("PaGpJVt", true);
    public static FeatureSwitch featureLambda = new FeatureSwitch("lHq0oYv", true);
    public static FeatureSwitch featureMu = new FeatureSwitch("TPKT9Ir", true);
    public static FeatureSwitch featureNu = new FeatureSwitch("wBkXNW", true);
    public static FeatureSwitch featureXi = new FeatureSwitch("kH0E52R", true);
    public static FeatureSwitch featureOmicron = new FeatureSwitch("KaI8efX", true);
    public static FeatureSwitch featurePi = new FeatureSwitch("zPXq8k1", true);
    public static FeatureSwitch featureRho = new FeatureSwitch("rxx43d", true);
    public static FeatureSwitch featureSigma = new FeatureSwitch("9Hg5llw", true);

}
