// Stand-in for ExoPlayer v1: parses m3u8 text into an HlsMasterPlaylist or an HlsMediaPlaylist.
// Not the library's code.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {

  private static final String TAG_HEADER = "#EXTM3U";
  private static final String TAG_STREAM_INF = "#EXT-X-STREAM-INF:";
  private static final String TAG_MEDIA = "#EXT-X-MEDIA:";
  private static final String TAG_TARGET_DURATION = "#EXT-X-TARGETDURATION:";
  private static final String TAG_MEDIA_SEQUENCE = "#EXT-X-MEDIA-SEQUENCE:";
  private static final String TAG_MEDIA_DURATION = "#EXTINF:";
  private static final String TAG_ENDLIST = "#EXT-X-ENDLIST";

  private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

  @Override
  public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
    List<String> lines = new ArrayList<>();
    String line;
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (!line.isEmpty()) {
        lines.add(line);
      }
    }
    if (lines.isEmpty() || !lines.get(0).startsWith(TAG_HEADER)) {
      throw new IOException("Not an HLS playlist (no " + TAG_HEADER + "): " + connectionUrl);
    }
    for (String l : lines) {
      if (l.startsWith(TAG_STREAM_INF) || l.startsWith(TAG_MEDIA)) {
        return parseMaster(connectionUrl, lines);
      }
    }
    return parseMedia(connectionUrl, lines);
  }

  private static HlsMasterPlaylist parseMaster(String baseUri, List<String> lines) throws IOException {
    List<Variant> variants = new ArrayList<>();
    List<Variant> audios = new ArrayList<>();
    Map<String, String> streamInf = null;
    for (String line : lines) {
      if (line.startsWith(TAG_STREAM_INF)) {
        streamInf = attributes(line.substring(TAG_STREAM_INF.length()));
      } else if (line.startsWith(TAG_MEDIA)) {
        Map<String, String> media = attributes(line.substring(TAG_MEDIA.length()));
        // Subtitle renditions and the language of muxed audio are dropped here; the library's
        // parser keeps both.
        if ("AUDIO".equals(media.get("TYPE")) && media.containsKey("URI")) {
          Format format = new Format(media.get("NAME"), Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null,
              media.get("LANGUAGE"));
          audios.add(new Variant(resolve(baseUri, media.get("URI")), format));
        }
      } else if (!line.startsWith("#") && streamInf != null) {
        int width = Format.NO_VALUE;
        int height = Format.NO_VALUE;
        String resolution = streamInf.get("RESOLUTION");
        if (resolution != null) {
          String[] size = resolution.split("x");
          width = parseInt(size[0], line);
          height = size.length > 1 ? parseInt(size[1], line) : Format.NO_VALUE;
        }
        String bandwidth = streamInf.get("BANDWIDTH");
        int bitrate = bandwidth != null ? parseInt(bandwidth, line) : Format.NO_VALUE;
        Format format = new Format(Integer.toString(variants.size()), width, height, bitrate, streamInf.get("CODECS"), null);
        variants.add(new Variant(resolve(baseUri, line), format));
        streamInf = null;
      }
    }
    return new HlsMasterPlaylist(baseUri, variants, audios);
  }

  private static HlsMediaPlaylist parseMedia(String baseUri, List<String> lines) throws IOException {
    int mediaSequence = 0;
    int targetDurationSecs = 0;
    boolean live = true;
    List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
    double segmentDurationSecs = -1;
    long startTimeUs = 0;
    for (String line : lines) {
      if (line.startsWith(TAG_TARGET_DURATION)) {
        targetDurationSecs = parseInt(line.substring(TAG_TARGET_DURATION.length()), line);
      } else if (line.startsWith(TAG_MEDIA_SEQUENCE)) {
        mediaSequence = parseInt(line.substring(TAG_MEDIA_SEQUENCE.length()), line);
      } else if (line.startsWith(TAG_MEDIA_DURATION)) {
        String value = line.substring(TAG_MEDIA_DURATION.length());
        int comma = value.indexOf(',');
        try {
          segmentDurationSecs = Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
        } catch (NumberFormatException e) {
          throw new IOException("Bad segment duration: " + line, e);
        }
      } else if (line.startsWith(TAG_ENDLIST)) {
        live = false;
      } else if (!line.startsWith("#") && segmentDurationSecs >= 0) {
        segments.add(new HlsMediaPlaylist.Segment(resolve(baseUri, line), segmentDurationSecs, startTimeUs));
        startTimeUs += (long) (segmentDurationSecs * 1000000);
        segmentDurationSecs = -1;
      }
    }
    return new HlsMediaPlaylist(baseUri, mediaSequence, targetDurationSecs, live, segments);
  }

  private static Map<String, String> attributes(String list) {
    Map<String, String> attributes = new HashMap<>();
    Matcher matcher = ATTRIBUTE.matcher(list);
    while (matcher.find()) {
      String value = matcher.group(2);
      if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
        value = value.substring(1, value.length() - 1);
      }
      attributes.put(matcher.group(1), value);
    }
    return attributes;
  }

  private static int parseInt(String value, String line) throws IOException {
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new IOException("Bad number in playlist line: " + line, e);
    }
  }

  private static String resolve(String baseUri, String uri) throws IOException {
    try {
      return URI.create(baseUri).resolve(uri).toString();
    } catch (IllegalArgumentException e) {
      throw new IOException("Bad URI in playlist: " + uri, e);
    }
  }
}
