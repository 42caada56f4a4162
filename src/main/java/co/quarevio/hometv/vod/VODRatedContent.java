/*
 * Holds a user's voting summary and the IDs of the videos they rated, filled by Gson from a server
 * response. collect requests the rated list asynchronously unless UserDataUpdater already reports
 * VOD data as collected. Either success callback ends in parseData, which deserializes the whole
 * JSON object into a new instance and hands it to VODData. getRatedContentsIDs starts that request
 * when its own list is absent, so callers get an empty array until a later parsed instance is
 * stored.
 */
package co.quarevio.hometv.vod;

import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class VODRatedContent {

    @SerializedName("message")
    public String message;
    @SerializedName("number_of_votes")
    public String numberOfVotes;
    @SerializedName("grade_sum")
    public String gradeSum;
    @SerializedName("grade")
    public String grade;

    @SerializedName("rated_contents")
    private ArrayList<RatedContent> ratedContents;


    public String getMessage() {
        return message.trim();
    }

    public float getNumberOfVotes() {
        return Float.valueOf(numberOfVotes.trim());
    }

    public float getGradeSum() {
        return Float.valueOf(gradeSum.trim());
    }

    /**
     * Rounds the parsed grade to the nearest whole number, so " 3.6 " gives 4, and returns -1 when
     * no grade was sent.
     */
    public int getGrade() {
        if (grade == null) {
            return -1;
        }
        else {
            return Math.round(Float.valueOf(grade.trim()));
        }
    }

    /**
     * When the list was not in the JSON this returns an empty array and starts a fetch, but the
     * fetched data goes to VODData and not to this instance.
     */
    public int[] getRatedContentsIDs() {
        if (ratedContents == null) {
            collect();
            return new int[] {};
        }
        int[] rated = new int[ratedContents.size()];
        for (int i = 0; i < ratedContents.size(); i++) {
            rated[i] = ratedContents.get(i).getId();
        }

        return rated;
    }


    public static void collect() {
        if (UserDataUpdater.isVodCollected()) {
            return;
        }
        SpectarRestClient.VOD.getRatedList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Turns a text body into JSON and passes it to the JSON overload, so both success
                // paths end in parseData.
                onSuccess(Utilities.getJsonObjectFromString(response));
            }

            @Override
            public void onSuccess(JSONObject response) {
                parseData(response);
            }

            @Override
            public void onFailure(Throwable throwable, String str) {
            }
        });
    }

    public static void parseData(JSONObject jsonObject) {
        // Null objects and objects with no keys are skipped, so an empty reply leaves the stored
        // rated contents as they were.
        if (jsonObject != null && jsonObject.names() != null && jsonObject.names().length() != 0) {
            VODData.setRatedContents(Services.getGson().fromJson(jsonObject.toString(), VODRatedContent.class));
        }

    }








    class RatedContent {

        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }

    }

}
