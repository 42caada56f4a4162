// Stand-in for the operator's server: stream playlists (HLS, one DASH manifest), checked against
// the secure streaming token; and the ad break (VMAP/VAST).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

class Media {

    static final int SEGMENT = 6;

    static void stream(Server s, Server.Req r) throws Exception {
        String[] seg = r.path.substring(1).split("/");
        String file = seg[seg.length - 1];
        if (seg[0].equals("ads")) { hls(r, 0, 2, true, ""); return; }
        Store.Session session = s.store.byStreamingToken(r.query.get("token"));
        if (session == null) { deny(r, "Invalid or expired streaming token"); return; }
        String tok = "?token=" + r.query.get("token");
        if (seg[0].equals("stream")) {
            Map<String, Object> ch = s.store.channel(Store.num(seg[1]));
            if (ch == null) { Server.send(r.ex, 404, "text/plain", new byte[0]); return; }
            if (Store.num(ch.get("available")) != 1) { deny(r, "Channel not available in your package"); return; }
            if (file.endsWith(".mpd")) { dash(r, true); return; }
            long now = System.currentTimeMillis() / 1000;
            if (file.startsWith("catchup")) {
                long delay = Store.num(r.query.get("delay"));
                hls(r, (now - delay) / SEGMENT, 20, true, tok);
            } else if ((file.equals("index.m3u8") || file.startsWith("sub_")) && ch.get("audio") != null) {
                master(r, (List<Object>) ch.get("audio"), tok);
            } else hls(r, now / SEGMENT - 3, 4, false, tok);
            return;
        }
        // /vod/<id>/movie.m3u8, /vod/<id>/preview.m3u8, /vod/npvr/<npvrId>/manifest.mpd
        if (seg[1].equals("npvr")) {
            Store.Reminder rec = s.api.recording(s.store.user(session), Store.num(seg[2]));
            if (rec == null) { Server.send(r.ex, 404, "text/plain", new byte[0]); return; }
            if (file.endsWith(".mpd")) dash(r, false); else hls(r, 0, 20, true, tok);
            return;
        }
        int id = (int) Store.num(seg[1]);
        Map<String, Object> video = s.api.vod.video(id);
        if (video == null) { Server.send(r.ex, 404, "text/plain", new byte[0]); return; }
        if (file.startsWith("movie") && !s.api.vod.available(s.store.user(session), id)) {
            deny(r, "Content not purchased");
            return;
        }
        hls(r, 0, file.startsWith("preview") ? 5 : 30, true, tok);
    }

    private static void deny(Server.Req r, String why) throws Exception {
        Server.send(r.ex, 403, "text/plain; charset=utf-8", why.getBytes(StandardCharsets.UTF_8));
    }

    /** A live channel (with or without subtitles) in several audio languages: a master playlist naming each audio rendition and the video. */
    private static void master(Server.Req r, List<Object> languages, String tok) throws Exception {
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        for (Object lang : languages)
            b.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"").append(lang).append("\",NAME=\"").append(lang)
                    .append("\",URI=\"audio_").append(lang).append(".m3u8").append(tok).append("\"\n");
        b.append("#EXT-X-STREAM-INF:BANDWIDTH=1500000,AUDIO=\"audio\"\nlive.m3u8").append(tok).append('\n');
        Server.send(r.ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void hls(Server.Req r, long first, int count, boolean ended, String tok) throws Exception {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT + "\n");
        b.append("#EXT-X-MEDIA-SEQUENCE:").append(Math.max(0, first)).append('\n');
        if (ended) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = Math.max(0, first); n < Math.max(0, first) + count; n++)
            b.append("#EXTINF:").append(SEGMENT).append(".0,\nseg").append(n).append(".ts").append(tok).append('\n');
        if (ended) b.append("#EXT-X-ENDLIST\n");
        Server.send(r.ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void dash(Server.Req r, boolean live) throws Exception {
        String mpd = "<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
                + " type=\"static\" minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT" + (live ? 3600 : 600) + "S\">\n"
                + "<Period><AdaptationSet mimeType=\"video/mp4\" segmentAlignment=\"true\">\n"
                + "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"/>\n"
                + "<SegmentTemplate media=\"seg$Number$.m4s\" initialization=\"init.mp4\" duration=\"" + SEGMENT + "\" startNumber=\"1\"/>\n"
                + "<Representation id=\"v1\" bandwidth=\"1500000\" width=\"1280\" height=\"720\" codecs=\"avc1.4d401f\"/>\n"
                + "</AdaptationSet></Period></MPD>\n";
        Server.send(r.ex, 200, "application/dash+xml", mpd.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * VMAP with one pre-roll (app's getVMAPUrl) and the VAST it points at; for a channel with "ads" in
     * channels.json the VMAP carries that VAST inline.
     */
    static void ads(Server s, Server.Req r) throws Exception {
        String xml;
        Map<String, Object> ch = r.query.get("channel_id") == null ? null : s.store.channel(Store.num(r.query.get("channel_id")));
        if (r.path.startsWith("/ads/vmap") && ch != null && Store.num(ch.get("ads")) == 1) {
            xml = "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
                    + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"preroll\">"
                    + "<vmap:AdSource id=\"preroll-1\" allowMultipleAds=\"false\" followRedirects=\"true\"><vmap:VASTAdData>"
                    + vast(s) + "</vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>";
        } else if (r.path.startsWith("/ads/vmap")) {
            xml = "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
                    + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"preroll\">"
                    + "<vmap:AdSource id=\"preroll-1\" allowMultipleAds=\"false\" followRedirects=\"true\">"
                    + "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[" + s.base + "ads/vast.xml]]></vmap:AdTagURI>"
                    + "</vmap:AdSource></vmap:AdBreak></vmap:VMAP>";
        } else {
            xml = vast(s);
        }
        Server.sendXml(r.ex, 200, xml);
    }

    private static String vast(Server s) {
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>HomeTV</AdSystem><AdTitle>Najava</AdTitle>"
                    + "<Impression><![CDATA[" + s.base + "ads/impression]]></Impression><Creatives><Creative><Linear>"
                    + "<Duration>00:00:12</Duration><MediaFiles><MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\""
                    + " width=\"1280\" height=\"720\"><![CDATA[" + s.base + "ads/media/spot.m3u8]]></MediaFile></MediaFiles>"
                    + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }
}
