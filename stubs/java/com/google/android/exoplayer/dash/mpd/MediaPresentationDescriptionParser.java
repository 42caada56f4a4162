// Stand-in for ExoPlayer v1: parses a DASH MPD (XML) into a MediaPresentationDescription: type,
// duration, and the first period's adaptation sets and representations. Not the library's code.
package com.google.android.exoplayer.dash.mpd;

import android.util.Xml;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPresentationDescriptionParser implements UriLoadable.Parser<MediaPresentationDescription> {

  /**
   * Years, months and a leading minus are rejected here with an IOException; the library's
   * xs:duration parsing accepts them.
   */
  private static final Pattern DURATION =
      Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?");

  @Override
  public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException {
    try {
      XmlPullParser xpp = Xml.newPullParser();
      xpp.setInput(inputStream, null);
      if (xpp.nextTag() != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
        throw new IOException("Not a DASH manifest (no MPD element): " + connectionUrl);
      }
      boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
      long durationMs = parseDurationMs(xpp.getAttributeValue(null, "mediaPresentationDuration"));
      List<MediaPresentationDescription.AdaptationSet> adaptationSets = new ArrayList<>();
      int periods = 0;
      // Adaptation set being read: its content type, mime type, protection and representations.
      String contentType = null;
      String setMimeType = null;
      List<Format> representations = null;
      String firstRepresentationMimeType = null;
      for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
        String name = xpp.getName();
        if (event == XmlPullParser.START_TAG) {
          if ("Period".equals(name)) {
            periods++;
          } else if (periods == 1 && "AdaptationSet".equals(name)) {
            contentType = xpp.getAttributeValue(null, "contentType");
            setMimeType = xpp.getAttributeValue(null, "mimeType");
            representations = new ArrayList<>();
            firstRepresentationMimeType = null;
          } else if (representations != null && "Representation".equals(name)) {
            if (firstRepresentationMimeType == null) {
              firstRepresentationMimeType = xpp.getAttributeValue(null, "mimeType");
            }
            representations.add(new Format(xpp.getAttributeValue(null, "id"),
                parseInt(xpp.getAttributeValue(null, "width")), parseInt(xpp.getAttributeValue(null, "height")),
                parseInt(xpp.getAttributeValue(null, "bandwidth")), xpp.getAttributeValue(null, "codecs"),
                xpp.getAttributeValue(null, "lang")));
          }
        } else if (event == XmlPullParser.END_TAG && representations != null && "AdaptationSet".equals(name)) {
          String type = contentType != null ? contentType : setMimeType != null ? setMimeType : firstRepresentationMimeType;
          adaptationSets.add(new MediaPresentationDescription.AdaptationSet(typeOf(type), representations));
          representations = null;
        }
      }
      return new MediaPresentationDescription(dynamic, durationMs, adaptationSets);
    } catch (XmlPullParserException e) {
      // The library wraps XML errors in ParserException, a subclass of IOException; here callers
      // get a plain IOException.
      throw new IOException("Bad DASH manifest: " + connectionUrl, e);
    }
  }

  private static int typeOf(String contentOrMimeType) {
    if (contentOrMimeType == null) {
      return MediaPresentationDescription.AdaptationSet.TYPE_UNKNOWN;
    } else if (contentOrMimeType.startsWith("video")) {
      return MediaPresentationDescription.AdaptationSet.TYPE_VIDEO;
    } else if (contentOrMimeType.startsWith("audio")) {
      return MediaPresentationDescription.AdaptationSet.TYPE_AUDIO;
    } else if (contentOrMimeType.startsWith("text") || contentOrMimeType.startsWith("application/ttml")) {
      return MediaPresentationDescription.AdaptationSet.TYPE_TEXT;
    }
    return MediaPresentationDescription.AdaptationSet.TYPE_UNKNOWN;
  }

  private static int parseInt(String value) throws IOException {
    if (value == null) {
      return Format.NO_VALUE;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new IOException("Bad number in DASH manifest: " + value, e);
    }
  }

  /** An xs:duration such as PT1H2M3.5S, in milliseconds; -1 when absent. */
  private static long parseDurationMs(String value) throws IOException {
    if (value == null) {
      return -1;
    }
    Matcher m = DURATION.matcher(value.trim());
    if (!m.matches()) {
      throw new IOException("Bad duration in DASH manifest: " + value);
    }
    double seconds = (m.group(1) != null ? Long.parseLong(m.group(1)) * 86400 : 0)
        + (m.group(2) != null ? Long.parseLong(m.group(2)) * 3600 : 0)
        + (m.group(3) != null ? Long.parseLong(m.group(3)) * 60 : 0)
        + (m.group(4) != null ? Double.parseDouble(m.group(4)) : 0);
    return (long) (seconds * 1000);
  }
}
