package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android-maps-utils' KmlLayer (the library's map classes need Google Play services,
 * which no host here has), with the z-index argument the app passes. It reads the placemarks of a
 * KML document: each LineString becomes a line at the given z-index and each Point a marker
 * titled with the placemark's name. Other geometries and styles are not read.
 */
public class KmlLayer {

    private static final String TAG_PLACEMARK = "Placemark";
    private static final String TAG_NAME = "name";
    private static final String TAG_LINE_STRING = "LineString";
    private static final String TAG_POINT = "Point";
    private static final String TAG_COORDINATES = "coordinates";

    private final GoogleMap mMap;
    private final List<PolylineOptions> mLines = new ArrayList<>();
    private final List<MarkerOptions> mPoints = new ArrayList<>();

    /**
     * Reads the whole document from the stream; the caller closes it.
     *
     * @param context unused here: no KML images are loaded
     * @param zIndex  z-index of the lines
     */
    public KmlLayer(GoogleMap map, InputStream stream, Context context, int zIndex)
            throws XmlPullParserException, IOException {
        mMap = map;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        readPlacemarks(parser, zIndex);
    }

    /**
     * A placemark's name is taken from its name element, which KML writes before the geometry.
     */
    private void readPlacemarks(XmlPullParser parser, int zIndex) throws XmlPullParserException, IOException {
        String name = null;
        String geometry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if (TAG_PLACEMARK.equals(tag)) {
                    name = null;
                } else if (TAG_NAME.equals(tag)) {
                    name = parser.nextText().trim();
                } else if (TAG_LINE_STRING.equals(tag) || TAG_POINT.equals(tag)) {
                    geometry = tag;
                } else if (TAG_COORDINATES.equals(tag) && geometry != null) {
                    List<LatLng> coordinates = readCoordinates(parser.nextText());
                    if (TAG_LINE_STRING.equals(geometry)) {
                        mLines.add(new PolylineOptions().addAll(coordinates).zIndex(zIndex));
                    } else {
                        mPoints.add(new MarkerOptions().position(coordinates.get(0)).title(name));
                    }
                }
            } else if (event == XmlPullParser.END_TAG && tag.equals(geometry)) {
                geometry = null;
            }
        }
    }

    /**
     * @param text KML coordinates: "longitude,latitude[,altitude]" tuples separated by white space
     */
    private static List<LatLng> readCoordinates(String text) {
        List<LatLng> coordinates = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            String[] values = tuple.split(",");
            if (values.length >= 2) {
                coordinates.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
            }
        }
        return coordinates;
    }

    /**
     * Puts the lines and markers read on the map.
     */
    public void addLayerToMap() {
        for (PolylineOptions line : mLines) {
            mMap.addPolyline(line);
        }
        for (MarkerOptions point : mPoints) {
            mMap.addMarker(point);
        }
    }
}
