/*
 * Static helpers. Two methods sort Scheda lists in place, by indice or by distanza, and then
 * renumber indice from 0 to match the new order. The others check for an active network, compute a
 * great-circle distance between two coordinates, and round a double to a number of decimal places.
 */
package com.drake.visit4you.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drake.visit4you.model.Scheda;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utils {

    /**
     * Sorts in place and returns the same list. Indices are then made contiguous: values 3, 3, 7
     * become 0, 1, 2. Collections.sort is stable, so ties keep their earlier order.
     */
    public static List<Scheda> ordinaPerIndice(List<Scheda> source) {
        Collections.sort(source, new Comparator<Scheda>() {
            @Override
            public int compare(Scheda o1, Scheda o2) {
                return o1.compareTo(o2);
            }
        });
        // The array only drives the loop; setIndice changes the same objects that the list holds.
        Object[] schede = source.toArray();
        for (int i = 0; i < schede.length; i++) {
            Scheda scheda = (Scheda) schede[i];
            scheda.setIndice(i);
        }
        return source;
    }

    /**
     * Overwrites indice with each item's distance rank, so the earlier index order is lost, and a
     * later ordinaPerIndice keeps the distance order.
     */
    public static List<Scheda> ordinaPerDistanza(List<Scheda> source) {
        Collections.sort(source, new Comparator<Scheda>() {
            @Override
            public int compare(Scheda o1, Scheda o2) {
                return o1.compareDistanza(o2);
            }
        });
        Object[] schede = source.toArray();
        for (int i = 0; i < schede.length; i++) {
            Scheda scheda = (Scheda) schede[i];
            scheda.setIndice(i);
        }
        return source;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; a connection that is still being set up counts as
        // available.
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Uses the spherical law of cosines on degree inputs, with statute miles as the base unit. 'K'
     * converts to kilometres, 'N' to nautical miles, and any other char leaves miles. For example,
     * points one degree of latitude apart give 1 × 60 × 1.1515 ≈ 69.09 miles, or about 111.19 km.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2,
            char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        // rounding can put the sum just above 1 for the same point, where acos has no value
        dist = Math.acos(Math.min(dist, 1));
        // Converts the arc to degrees; one degree of arc is 60 nautical miles, and the factor
        // 1.1515 converts that to statute miles.
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Negative places throws. new BigDecimal(double) keeps the exact binary value, so round(2.675,
     * 2) gives 2.67, because 2.675 is stored slightly below that value.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
