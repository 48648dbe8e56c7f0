/*
 * Asks the directions service for a route as XML and reads its points back: for each step its
 * start, its decoded polyline and its end. The service's host is the "sap.maps" setting, the real
 * host by default.
 */
package com.sn.SAP;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GMapV2GetRouteDirection {

    /**
     * Runs a blocking HTTP request, so on Android it must be called off the main thread.
     * Coordinates are appended as Java prints doubles, e.g. origin=12.5,77.1 for a start of (12.5,
     * 77.1).
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = System.getProperty("sap.maps", "https://maps.googleapis.com")
                + "/maps/api/directions/xml?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d("route", "no route: " + e);
            return null;
        }
    }

    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (doc == null) {
            return points;
        }
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            // Each step yields its start, its decoded polyline points and its end, so two steps of
            // three decoded points give ten points, with one step's end and the next step's start
            // both kept.
            points.add(location(step, "start_location"));
            Element polyline = (Element) step.getElementsByTagName("polyline").item(0);
            points.addAll(decodePoly(text(polyline, "points")));
            points.add(location(step, "end_location"));
        }
        return points;
    }

    /**
     * Expects each step to carry its start_location, polyline and end_location elements, each with
     * the text children read here.
     */
    private LatLng location(Element step, String tag) {
        Element location = (Element) step.getElementsByTagName(tag).item(0);
        return new LatLng(Double.parseDouble(text(location, "lat")), Double.parseDouble(text(location, "lng")));
    }

    private String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** Decodes an encoded polyline: deltas of 1e-5 degrees, in 5-bit chunks offset by 63. */
    private ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        // Each point is two varints, latitude then longitude, kept as running sums of deltas.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character minus 63 carries five bits of value; bit 0x20 set means
                    // another chunk follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Undoes the zigzag sign: result 4 gives 2, and result 3 gives ~1, which is -2.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Sums are in units of 1e-5 degrees: 3850000 becomes 38.5.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
