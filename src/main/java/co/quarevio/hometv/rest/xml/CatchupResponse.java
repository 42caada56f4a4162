/*
 * Parses a catchup response whose single nested catchup element carries a title, a description, a
 * streaming URL, and start, stop, channel and programme attributes. The start and stop values are
 * text in "yyyy-MM-dd HH:mm:ss" form; the getters convert them to Date objects or to epoch
 * seconds.
 */
package co.quarevio.hometv.rest.xml;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CatchupResponse {
    @Element(name = "catchup", required = false)
    public Catchup catchup;

    /**
     * Returns null when either the catchup element or its streaming_url is absent.
     */
    public String getStreamingUrl() {
        return (((this.catchup != null) && (this.catchup.streamingUrl != null)) ? this.catchup.streamingUrl : null);
    }

    public static class Catchup {
        @Element(name = "title", required = false)
        public String title;

        @Element(name = "description", required = false)
        public String description;

        @Element(name = "streaming_url", required = false)
        public String streamingUrl;

        /**
         * Unlike the elements, the four attributes default to required, so deserialization fails
         * if any of them is missing.
         */
        @Attribute(name = "start")
        public String start;

        @Attribute(name = "stop")
        public String stop;
		
		@Attribute(name = "channel_id")
		public String channel_id;
				
		@Attribute(name = "epg_program_id")
		public String epg_program_id;

        /**
         * A null start gives null. An unparsable start logs its stack trace and also returns null.
         */
        public Date getStartTime() {
            if (this.start == null) {
				return null;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
	        try {
	            return sdf.parse(start);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            return null;
	        }			
		}
		
		public long getStartLong() {
			return getUTCTime(start);
		}
		
		public long getStopLong() {
			return getUTCTime(stop);
		}
		
		/**
		 * Parses in the device's default time zone and returns epoch seconds, not milliseconds.
		 * For example, "1970-01-01 00:01:00" in a UTC zone gives 60. A ParseException gives -1.
		 */
		protected long getUTCTime(String s) {
	    	DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	long returnStart = -1;
	    	try
	    	{
	    		Date d = f.parse(s);
				returnStart = d.getTime() / 1000;
	    	}
	    	catch (ParseException e)
	    	{
				return -1;
	    	}
			return returnStart;
		}
				
		public Date getStopTime() {
            if (this.stop == null) {
				return null;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
	        try {
	            return sdf.parse(stop);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            return null;
	        }
		}	

    }
}
