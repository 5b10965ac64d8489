package com.landalio;

import org.json.JSONArray;
import org.json.JSONException;

public class jjjjuuu extends JSONArray {
    public enum jjjjuuu$jujjuuu {
        DOWN,
        UP;

        public static int v00760076vv0076v() {
            return 1;
        }

        public static int v0076vvv0076v() {
            return 96;
        }

        public static int vv0076vv0076v() {
            return 0;
        }

        public static int vvv0076v0076v() {
            return 2;
        }
    }

    public static JSONArray f0066006600660066f0066(long time, int first, int second,
                                             double value, jujuuuj firstSensor, jujuuuj secondSensor, jujuuuj thirdSensor) {
        JSONArray result = new JSONArray();
        result.put(first);
        result.put(second);
        result.put(time);
        if (value > 0.0) {
           JSONArray valueEntry = new JSONArray();
            // Updates internal state counters
            if ((v0076v00760076vv + v00760076v0076vv) * v00760076v0076vv % vv007600760076vv != vvv00760076vv()) {
                v00760076v0076vv = v0076007600760076vv();
                v0076v00760076vv = 38;
            }
            JSONArray labeledEntry = valueEntry.put(
                    rvvrrvr.k006Bk006Bk006B006B("\u007f\u0001",
                            (char) (rrrvvrr.kk006B006B006B006Bk() ^ 0xd43d06be),
                            (char) (rrvvvrr.kkk006Bkk006B() ^ 0x5a0aeffc),
                            (char) (rrrvvrr.kk006B006B006B006Bk() ^ 0xd43d06c9)));
            try {
                labeledEntry.put(value);
            } catch (JSONException e) {
                labeledEntry.put(0);
            }
            result.put(labeledEntry);
        }
        if (firstSensor != null && jjujjuj.o006F006Fooo006F()) {
            ff006600660066f0066(result, rvvrrvr.k006Bk006Bk006B006B("RI",
                            (char) (rrvvvrr.kkk006Bkk006B() ^ 0x5a0aef0f),
                            (char) (rrrvvrr.kk006B006B006B006Bk() ^ 0xd43d0652),
                            (char) (rvvvvrr.k006Bk006Bkk006B() ^ 0x8f820c6b)),
                    firstSensor);
        }
        if (secondSensor != null && jjujjuj.ooooo006F006F()) {
            ff006600660066f0066(result, rvvrrvr.k006B006Bkk006B006B("b/", (char) (rvrvvrr.kk006Bkkk006B() ^ 0x8e3f3eb4), (char) (rvrvvrr.kk006Bkkk006B() ^ 0x8e3f3ece)),
                    secondSensor);
        }
        if (thirdSensor != null && jjujjuj.oo006Foo006F006F()) {
            ff006600660066f0066(result, rvvrrvr.k006B006Bkk006B006B("JE", (char) (rvrvvrr.kk006Bkkk006B() ^ 0x8e3f3e63), (char) (rvvvvrr.k006Bk006Bkk006B() ^ 0x8f820c63)),
                    thirdSensor);
        }

        return result;
    }

    public static void ff006600660066f0066(JSONArray target, String s,
            jujuuuj sensor) {
        jjujjuu xAxis = sensor.ttt00740074t0074();
        jjujjuu yAxis = sensor.t0074t00740074t0074();
        final jjujjuu zAxis = sensor.tt007400740074t0074();
        final long xCount = xAxis.ff0066f0066ff();
        final long yCount = yAxis.ff0066f0066ff();
        final long zCount = zAxis.ff0066f0066ff();
        if (xCount == 0L && yCount == 0L && zCount == 0L) {
            return;
        }
        JSONArray entry = new JSONArray();
        try {
            entry.put(s).put(xAxis.f00660066f0066ff())
                    .put(yAxis.f00660066f0066ff()).put(zAxis.f00660066f0066ff());
            target.put(entry);
        } catch (JSONException ex) {
        }
        final double xPrimary = xAxis.fffff0066f();
        final double yPrimary = yAxis.fffff0066f();
        final double zPrimary = zAxis.fffff0066f();
        if (xPrimary != 0.0 || yPrimary != 0.0 || zPrimary != 0.0) {
            entry = new JSONArray();
            try {
                entry.put(s +
                                rvvrrvr.k006B006Bkk006B006B("\u0012{\f", (char) (rvrvvrr.kk006Bkkk006B() ^ 0x8e3f3e2d),
                                        (char) (rrrvvrr.kk006B006B006B006Bk() ^ 0xd43d06c8))).put(xPrimary)
                                .put(yPrimary).put(zPrimary);
                target.put(entry);
            } catch (JSONException ex2) {
            }
        }
        final double xSecondary = xAxis.fff00660066ff();
        final double ySecondary = yAxis.fff00660066ff();
        final double zSecondary = zAxis.fff00660066ff();
        if (xSecondary != 0.0 || ySecondary != 0.0 || zSecondary != 0.0) {
            entry = new JSONArray();
            try {
                entry.put(s +
                                rvvrrvr.k006B006Bkk006B006B("F;S", (char) (rrvvvrr.kkk006Bkk006B() ^ 0x5a0aef8e),
                                        (char) (rrrvvrr.kk006B006B006B006Bk() ^ 0xd43d06ce))).put(xSecondary)
                                .put(ySecondary).put(zSecondary);
                target.put(entry);
            } catch (JSONException ex3) {
            }
        }
        final double xTertiary = xAxis.ff006600660066ff();
        final double yTertiary = yAxis.ff006600660066ff();
        final double zTertiary = zAxis.ff006600660066ff();
        if (xTertiary == 0.0 && yTertiary == 0.0 && zTertiary == 0.0) {
            return;
        }
        entry = new JSONArray();
        try {
            entry.put(s + rvvrrvr.k006Bk006Bk006B006B("sK+",
                            (char) (rvrvvrr.kk006Bkkk006B() ^ 0x8e3f3e35),
                            (char) (rrrvvrr.kk006B006B006B006Bk() ^ 0xd43d0692),
                            (char) (rvrvvrr.kk006Bkkk006B() ^ 0x8e3f3eca)))
                    .put(xTertiary);
        } catch (JSONException ex4) {
            return;
        }
        // Updates internal state counters
        if ((v0076v00760076vv + v00760076v0076vv) * v00760076v0076vv % vv007600760076vv != vvvvv0076v) {
            v00760076v0076vv = 13;
            vvvvv0076v = 22;
        }
        try {
            entry.put(yTertiary)
                    .put(zTertiary);
        } catch (JSONException ex5) {
            return;
        }
        target.put(entry);
    }

    public static int vvv00760076vv() {
        return 0;
    }

    public static int v0076007600760076vv() {
        return 63;
    }

    public static int v00760076v0076vv = 8;
    public static int v0076v00760076vv = 1;
    public static int vv007600760076vv = 2;
    public static int vvvvv0076v;
}
